/*
 * Handles a thrown ball item on the server, resolving on its first impact in one of three ways. If
 * the carried stack already holds a saved mob, it releases that mob at the hit point. If the stack
 * is empty and the hit is on a mob, it tries to capture the mob. Otherwise it just hands the ball
 * back. Capture writes the mob's saved data into the stack's tag and removes the mob, and release
 * rebuilds the mob from that tag, claims it through PokeBallCompanionSystem and returns a fresh
 * empty ball. Every path ends in returnBall, which puts the stack in the thrower's inventory or
 * drops it.
 */
package com.sysalix.voidscythe.v6.entity;

import com.sysalix.voidscythe.v6.item.PokeBallItem;
import com.sysalix.voidscythe.v6.registry.V6Items;
import com.sysalix.voidscythe.v6.system.PokeBallCompanionSystem;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public final class PokeBallProjectile extends ThrowableItemProjectile {
    /**
     * Guards against a second impact being handled before the projectile is removed; it isn't
     * saved to NBT.
     */
    private boolean resolved;

    public PokeBallProjectile(EntityType<? extends PokeBallProjectile> type, Level level) {
        super(type, level);
    }

    public PokeBallProjectile(EntityType<? extends PokeBallProjectile> type, LivingEntity owner, Level level) {
        super(type, owner, level);
    }

    @Override
    protected Item m_7881_() {
        return V6Items.POKE_BALL.get();
    }

    @Override
    protected void m_6532_(HitResult hit) {
        if (this.resolved || this.m_9236_().f_46443_) {
            return;
        }
        this.resolved = true;
        // Works on a one-item copy of the carried stack, so changes to its tag never touch the
        // projectile's own item.
        ItemStack ball = this.m_7846_().m_255036_(1);
        if (PokeBallItem.isFilled(ball)) {
            // Releases 0.25 blocks above the impact point, whatever was hit.
            this.release(ball, hit.m_82450_().f_82479_, hit.m_82450_().f_82480_ + 0.25D, hit.m_82450_().f_82481_);
        } else if (hit instanceof EntityHitResult entityHit && entityHit.m_82443_() instanceof Mob mob) {
            this.capture(ball, mob);
        } else {
            this.returnBall(ball);
        }
        this.m_146870_();
    }

    private void capture(ItemStack ball, Mob mob) {
        // Only a thrower that is a ServerPlayer can capture; any other owner simply gets the ball
        // back.
        if (!(this.m_19749_() instanceof ServerPlayer owner) || !this.canCapture(owner, mob)) {
            this.returnBall(ball);
            return;
        }
        // Lower remaining health gives a better catch chance, clamped to 12%..92%
        double healthRatio = mob.m_21223_() / Math.max(1.0F, mob.m_21233_());
        // With health at 50% of maximum, 0.92 - 0.5 * 0.72 = 0.56; full health gives 0.20 and zero
        // health gives 0.92. A maximum below 1 is divided as 1.
        double chance = Math.max(0.12D, Math.min(0.92D, 0.92D - healthRatio * 0.72D));
        if (PokeBallCompanionSystem.isOwnedBy(mob, owner)) {
            // A mob the thrower already owns is always caught.
            chance = 1.0D;
        }
        // The random roll lies in [0, 1), so escape happens when it is strictly above the chance.
        if (this.f_19796_.m_188500_() > chance) {
            owner.m_5661_(Component.m_237113_("The mob broke free! Weaken it first."), true);
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12018_, SoundSource.PLAYERS, 0.8F, 1.4F);
            this.returnBall(ball);
            return;
        }
        CompoundTag entityData = new CompoundTag();
        // If the mob can't be saved, the ball comes back empty and the mob stays.
        if (!mob.m_20223_(entityData)) {
            this.returnBall(ball);
            return;
        }
        // Position, motion, rotation and passengers are stripped so that release places the mob
        // only where the ball lands.
        entityData.m_128473_("Pos");
        entityData.m_128473_("Motion");
        entityData.m_128473_("Rotation");
        entityData.m_128473_("Passengers");
        ball.m_41784_().m_128365_("CapturedEntity", entityData);
        ball.m_41784_().m_128359_("CapturedName", mob.m_5446_().getString());
        // The live mob is removed only after its data is in the ball, so a failed save never loses
        // the mob.
        mob.m_146870_();
        owner.m_5661_(Component.m_237113_("Caught " + ball.m_41783_().m_128461_("CapturedName") + "!"), true);
        ((ServerLevel) this.m_9236_()).m_8767_(ParticleTypes.f_123748_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 18, 0.45D, 0.45D, 0.45D, 0.08D);
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 0.55F, 1.8F);
        this.returnBall(ball);
    }

    private boolean canCapture(ServerPlayer owner, Mob mob) {
        // Rejects dead, invulnerable, riding or ridden mobs, any mob whose maximum health is above
        // 300, and mob types that can't be serialized.
        if (!mob.m_6084_() || mob.m_20147_() || mob.m_20159_() || mob.m_20160_()
                || mob.m_21233_() > 300.0F || !mob.m_6095_().m_20584_()) {
            return false;
        }
        // A mob tamed by another player can't be captured, while one tamed by the thrower can.
        if (mob instanceof TamableAnimal tame && tame.m_21824_() && tame.m_21805_() != null && !tame.m_21805_().equals(owner.m_20148_())) {
            return false;
        }
        UUID existingOwner = PokeBallCompanionSystem.ownerOf(mob);
        // A mob with no companion owner, or one already claimed by the thrower, can be captured.
        return existingOwner == null || existingOwner.equals(owner.m_20148_());
    }

    private void release(ItemStack ball, double x, double y, double z) {
        if (!(this.m_9236_() instanceof ServerLevel server) || !(this.m_19749_() instanceof ServerPlayer owner)) {
            this.returnBall(ball);
            return;
        }
        // Copies the stored tag so loading doesn't change the ball's data before the filled ball
        // is replaced.
        CompoundTag saved = ball.m_41783_().m_128469_("CapturedEntity").m_6426_();
        Entity entity = EntityType.m_20645_(saved, server, loaded -> {
            // Places the mob at the release point facing the thrower's yaw, with zero pitch.
            loaded.m_7678_(x, y, z, owner.m_146908_(), 0.0F);
            return loaded;
        });
        // If the data doesn't load as a Mob, the filled ball is returned unchanged and nothing
        // spawns.
        if (!(entity instanceof Mob mob)) {
            this.returnBall(ball);
            return;
        }
        // The mob is claimed for the thrower before it is added to the world.
        PokeBallCompanionSystem.claim(mob, owner);
        server.m_47205_(mob);
        owner.m_5661_(Component.m_237113_("Go, " + mob.m_5446_().getString() + "! Command: Follow"), true);
        server.m_8767_(ParticleTypes.f_123759_, x, y + mob.m_20206_() * 0.5D, z, 24, 0.5D, 0.7D, 0.5D, 0.05D);
        server.m_5594_(null, this.m_20183_(), SoundEvents.f_11928_, SoundSource.PLAYERS, 0.65F, 1.5F);
        ItemStack empty = new ItemStack(V6Items.POKE_BALL.get());
        // The filled ball is used up; the thrower gets a new empty ball instead.
        this.returnBall(empty);
    }

    private void returnBall(ItemStack stack) {
        // Tries the thrower's inventory first; if there is no player thrower or the inventory is
        // full, the stack drops at the projectile with a 0.1 height offset.
        if (!(this.m_19749_() instanceof Player player) || !player.m_150109_().m_36054_(stack)) {
            this.m_5552_(stack, 0.1F);
        }
    }
}
