package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.event.LegendaryTrueDamageEvents;
import com.sysalix.voidscythe.v6.entity.TenShadowsSummonEntity;
import com.sysalix.voidscythe.v6.system.TenShadowsSystem;

import java.util.ArrayList;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Ten Shadows half of the King of Curses: shikigami summoned and dismissed through the Ten
 * Shadows system, reverse cursed technique output and the shadow item store.
 */
public final class ShikigamiSystem {
    private static final String SHADOW_STORAGE_TAG = "VoidScytheShadowStorage";
    private static final int SHADOW_STORAGE_SLOTS = 9;

    private ShikigamiSystem() {
    }

    /** A pressurised water jet along the view line; every living thing on the line is hit once. */
    public static boolean piercingWater(ServerLevel level, ServerPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        double range = 36.0D;
        double width = 0.9D;
        // Players can be targets only when this is true; see canHit.
        boolean pvp = level.m_7654_().m_129799_();
        // One particle burst per block along the line, from 1 to 36 blocks out.
        for (int i = 1; i <= (int) range; i++) {
            Vec3 point = eye.m_82549_(forward.m_82490_(i));
            level.m_8767_(ParticleTypes.f_123769_,
                    point.f_82479_, point.f_82480_, point.f_82481_, 6, 0.12D, 0.12D, 0.12D, 0.02D);
        }
        // Coarse prefilter: the player's box stretched 36 blocks forward and grown by 1.9 on every
        // side. The exact line test follows.
        AABB sweep = player.m_20191_().m_82369_(forward.m_82490_(range)).m_82400_(width + 1.0D);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, sweep, LivingEntity::m_6084_)) {
            if (!canHit(player, target, pvp)) {
                continue;
            }
            Vec3 offset = target.m_20191_().m_82399_().m_82546_(eye);
            // forward is unit length, so this is the distance in blocks along the jet. Targets
            // behind the eye or past 36 are skipped.
            double along = offset.m_82526_(forward);
            if (along <= 0.0D || along > range) {
                continue;
            }
            // Distance from the jet's axis, widened by the target's own width.
            double off = offset.m_82546_(forward.m_82490_(along)).m_82553_();
            // For example, a target 0.6 wide is hit up to 0.9 + 0.3 = 1.2 blocks off the axis.
            if (off > width + target.m_20205_() * 0.5D) {
                continue;
            }
            // Each target found in the sweep takes this once per cast.
            LegendaryTrueDamageEvents.hurt(player, target, level.m_269111_().m_269075_(player), 30.0F);
            // A push of 0.8 along the jet is added to the current motion, and the flag set next
            // gets the new motion synced to clients.
            target.m_20256_(target.m_20184_().m_82549_(forward.m_82490_(0.8D)));
            target.f_19864_ = true;
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11937_, SoundSource.PLAYERS, 1.3F, 1.6F);
        // Returns true even when nothing was hit.
        return true;
    }

    /** The Divine Dogs, summoned through the Ten Shadows. */
    public static boolean summonDivineDogs(ServerLevel level, ServerPlayer player) {
        return TenShadowsSystem.summon(player, TenShadowsSummonEntity.Variant.DIVINE_DOG_WHITE);
    }

    /** The two dogs merge into Divine Dog: Totality. */
    public static boolean summonDivineDogTotality(ServerLevel level, ServerPlayer player) {
        return TenShadowsSystem.summon(player, TenShadowsSummonEntity.Variant.DIVINE_DOG_TOTALITY);
    }

    /** "With this treasure I summon": Mahoraga. */
    public static boolean startMahoragaRitual(ServerLevel level, ServerPlayer player) {
        return TenShadowsSystem.summon(player, TenShadowsSummonEntity.Variant.MAHORAGA);
    }

    /** Merged Beast Agito, a composite of several shikigami. */
    public static boolean summonAgito(ServerLevel level, ServerPlayer player) {
        return TenShadowsSystem.summon(player, TenShadowsSummonEntity.Variant.MERGED_BEAST_AGITO);
    }

    /**
     * Reverse cursed technique output: heals the caster and every living shikigami of the caster
     * within 16 blocks, and lifts the caster's harmful effects. Fails when nothing needs it.
     */
    public static boolean rctOutput(ServerLevel level, ServerPlayer player) {
        boolean used = false;
        // Heals the caster by 24, only when below max health.
        if (player.m_21223_() < player.m_21233_()) {
            player.m_5634_(24.0F);
            used = true;
        }
        // Iterates a copy, because removing effects from the live collection while looping over it
        // would throw.
        for (MobEffectInstance effect : new ArrayList<>(player.m_21220_())) {
            // Every effect that fails the beneficial check is removed.
            if (!effect.m_19544_().m_19486_()) {
                player.m_21195_(effect.m_19544_());
                used = true;
            }
        }
        for (TenShadowsSummonEntity mob : TenShadowsSystem.owned(player)) {
            // Compares squared distance with 16 * 16 = 256, so no square root is needed. Each hurt
            // shikigami in range heals half its max health.
            if (mob.m_20280_(player) <= 16.0D * 16.0D && mob.m_21223_() < mob.m_21233_()) {
                mob.m_5634_(mob.m_21233_() * 0.5F);
                used = true;
            }
        }
        // Particles appear only when something was done.
        if (used) {
            level.m_8767_(ParticleTypes.f_123750_,
                    player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 24, 0.5D, 0.8D, 0.5D, 0.02D);
        }
        return used;
    }

    /** The Giant Nue, summoned through the Ten Shadows. */
    public static boolean summonGiantNue(ServerLevel level, ServerPlayer player) {
        return TenShadowsSystem.summon(player, TenShadowsSummonEntity.Variant.NUE);
    }

    /**
     * Sinks the held item into the caster's shadow, or, with an empty main hand, draws the last
     * stored item back out. Nine slots; fails when full, or empty and nothing is held.
     */
    public static boolean shadowStorage(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // 10 is the compound tag type; a missing key, or a list of another type, yields an empty
        // list.
        ListTag stored = data.m_128437_(SHADOW_STORAGE_TAG, 10);
        ItemStack held = player.m_21205_();
        if (!held.m_41619_()) {
            if (stored.size() >= SHADOW_STORAGE_SLOTS) {
                player.m_5661_(Component.m_237113_("The shadow is full").m_130940_(ChatFormatting.GRAY), true);
                return false;
            }
            stored.add(held.m_41739_(new CompoundTag()));
            // Put back explicitly: for a missing key, the list above is new and not yet part of
            // data.
            data.m_128365_(SHADOW_STORAGE_TAG, stored);
            // held still refers to the stack, so the message below can name it after the hand is
            // cleared.
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            player.m_5661_(Component.m_237113_("Stored in shadow: " + held.m_41786_().getString()
                    + " (" + stored.size() + "/" + SHADOW_STORAGE_SLOTS + ")").m_130940_(ChatFormatting.DARK_GRAY), true);
            return true;
        }
        if (stored.isEmpty()) {
            return false;
        }
        // Last in, first out: the most recently stored item comes back first.
        ItemStack drawn = ItemStack.m_41712_(stored.m_128728_(stored.size() - 1));
        stored.remove(stored.size() - 1);
        data.m_128365_(SHADOW_STORAGE_TAG, stored);
        // The main hand is empty on this path, so nothing is overwritten.
        player.m_21008_(InteractionHand.MAIN_HAND, drawn);
        player.m_5661_(Component.m_237113_("Drawn from shadow: " + drawn.m_41786_().getString())
                .m_130940_(ChatFormatting.DARK_GRAY), true);
        return true;
    }

    /** Returns every shikigami of the caster to the shadow. Fails when there is nothing to dismiss. */
    public static boolean dismiss(ServerLevel level, ServerPlayer player, boolean all) {
        return TenShadowsSystem.dismiss(player);
    }

    private static boolean canHit(ServerPlayer player, LivingEntity target, boolean pvp) {
        // Never the caster or a dead target; players only when pvp is on.
        return target != player && target.m_6084_() && (!(target instanceof Player) || pvp);
    }
}
