/*
 * A flying weapon that may first hold in place, then each update moves in a straight line by its
 * kind's speed, trails particles and damages living entities in a box around it. It stops on a
 * solid block, when it outlives its age limit, or after hitting enough targets. The kind sits in a
 * synced data slot so every copy of the entity agrees on it, while owner, age limit and delay are
 * plain fields saved to the tag. When f_46443_ is set, an update only re-aims the rotation;
 * damage, block cutting and removal need a ServerLevel and a ServerPlayer owner. On removal,
 * FateGateProjectileSystem is told the owner id once.
 */
package com.sysalix.voidscythe.world.entity;

import com.sysalix.voidscythe.event.LegendaryTrueDamageEvents;
import com.sysalix.voidscythe.item.FateGateProjectileSystem;
import com.sysalix.voidscythe.item.WeaponBlockRules;
import com.sysalix.voidscythe.registry.ModEntities;
import com.sysalix.voidscythe.registry.ModGameRules;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class GateWeaponProjectileEntity extends Entity {
    /**
     * Synced slot holding a GateProjectileKind id, registered once for the class and defaulted to
     * GRAM's id in m_8097_.
     */
    private static final EntityDataAccessor<Integer> PROJECTILE_TYPE =
            SynchedEntityData.m_135353_(GateWeaponProjectileEntity.class, EntityDataSerializers.f_135028_);

    /**
     * UUIDs already damaged by direct hits; each entity is struck directly at most once, and the
     * set's size is compared with pierce to decide when flight ends.
     */
    private final Set<UUID> hit = new HashSet<>();
    private UUID ownerId;
    private int maxAge;
    private int delay;
    private int homingCooldown;
    /**
     * Guards m_142687_ so onProjectileRemoved runs at most once per entity, even if the removal
     * method is entered again.
     */
    private boolean countedActive = true;

    public GateWeaponProjectileEntity(EntityType<? extends GateWeaponProjectileEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public GateWeaponProjectileEntity(Level level, ServerPlayer owner, GateProjectileKind kind, Vec3 position, Vec3 direction, int delay) {
        this(ModEntities.GATE_WEAPON_PROJECTILE.get(), level);
        this.ownerId = owner.m_20148_();
        // Negative delays are clamped to zero, which makes the projectile move on its first
        // update.
        this.delay = Math.max(0, delay);
        this.maxAge = kind.maxAge;
        setProjectileKind(kind);
        this.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
        // Direction is normalised and then scaled, so the speed is kind.speed whatever the input
        // length; DURANDAL, for example, moves 2.05 per update.
        this.m_20256_(direction.m_82541_().m_82490_(kind.speed));
        faceVelocity();
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(PROJECTILE_TYPE, GateProjectileKind.GRAM.id);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        GateProjectileKind kind = projectileKind();
        if (this.m_9236_().f_46443_) {
            faceVelocity();
            return;
        }
        // The projectile is removed at once if the level is not a ServerLevel, if ownerId is null,
        // or if the owner is not found in this level as a ServerPlayer.
        if (!(this.m_9236_() instanceof ServerLevel level) || !(owner() instanceof ServerPlayer player)) {
            this.m_146870_();
            return;
        }
        // Hold in place until the launch delay has run out
        if (delay-- > 0) {
            // f_19797_ is the counter compared with maxAge below; lowering it here keeps the
            // launch wait from counting as flight age.
            this.f_19797_--;
            this.m_20256_(Vec3.f_82478_);
            return;
        }
        // Expiring by age still calls impact, so GRAM explodes at the end of its range instead of
        // vanishing.
        if (this.f_19797_ > maxAge) {
            impact(level, player, kind);
            this.m_146870_();
            return;
        }
        // Dainsleif periodically steers toward the nearest valid target
        if (kind == GateProjectileKind.DAINSLEIF && homingCooldown-- <= 0) {
            // The cooldown starts at 0, so the first active update searches; resetting it to 5
            // means the next search happens six updates later.
            homingCooldown = 5;
            LivingEntity target = nearestTarget(level, player, this.m_20182_(), 13.0);
            if (target != null) {
                Vec3 desired = target.m_146892_().m_82546_(this.m_20182_()).m_82541_().m_82490_(kind.speed);
                // Blends 86% of the current velocity with 14% of a full-speed vector toward the
                // target, so turns are gradual and speed can drop. For example, moving +x at 1.45
                // with a target along +z gives (1.247, 0, 0.203).
                this.m_20256_(this.m_20184_().m_82490_(0.86).m_82549_(desired.m_82490_(0.14)));
            }
        }
        Vec3 velocity = this.m_20184_();
        this.m_6034_(this.m_20185_() + velocity.f_82479_, this.m_20186_() + velocity.f_82480_, this.m_20189_() + velocity.f_82481_);
        faceVelocity();
        trail(level, kind);
        // Block cutting is tried every fourth update with radius 1 for explosive kinds and 0
        // otherwise; cutBlocks ignores radius 0, so only GRAM carves a path.
        if (this.f_19797_ % 4 == 0) {
            cutBlocks(level, player, this.m_20182_(), kind.explosive ? 1 : 0);
        }
        boolean impacted = hitEntities(level, player, kind);
        BlockPos pos = this.m_20183_();
        // Only the block at the post-move position is tested, so at speeds near 2 a thin block
        // between two samples is not detected.
        if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
            impacted = true;
        }
        if (impacted) {
            impact(level, player, kind);
            this.m_146870_();
        }
    }

    public GateProjectileKind projectileKind() {
        // Read from the synced slot rather than a field, so every copy of the entity resolves the
        // same kind.
        return GateProjectileKind.byId(this.f_19804_.m_135370_(PROJECTILE_TYPE));
    }

    public ItemStack renderStack() {
        ItemStack stack = new ItemStack(projectileKind().item.get());
        stack.m_41784_().m_128379_("Unbreakable", true);
        return stack;
    }

    private void setProjectileKind(GateProjectileKind kind) {
        this.f_19804_.m_135381_(PROJECTILE_TYPE, kind.id);
    }

    private Entity owner() {
        // The owner is looked up on every call instead of being cached, so once the owner can no
        // longer be found, the next update removes the projectile.
        return ownerId == null ? null : this.m_9236_().m_46003_(ownerId);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // The notification is sent only when f_46443_ is unset and only the first time removal is
        // entered.
        if (!this.m_9236_().f_46443_ && countedActive) {
            countedActive = false;
            FateGateProjectileSystem.onProjectileRemoved(ownerId);
        }
        super.m_142687_(reason);
    }

    private boolean hitEntities(ServerLevel level, ServerPlayer owner, GateProjectileKind kind) {
        boolean pvp = level.m_7654_().m_129799_();
        boolean impacted = false;
        for (LivingEntity target : level.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(kind.hitRadius), LivingEntity::m_6084_)) {
            // canHit runs first, so rejected entities are never recorded; Set.add returns false
            // for a UUID already present, which skips targets hit on earlier updates.
            if (!canHit(owner, target, pvp) || !hit.add(target.m_20148_())) {
                continue;
            }
            LegendaryTrueDamageEvents.hurt(owner, target, level.m_269111_().m_269075_(owner), kind.damage);
            // The push adds kind.knockback along the projectile's direction plus a fixed 0.14
            // upward to the target's existing velocity.
            target.m_20256_(target.m_20184_().m_82549_(this.m_20184_().m_82541_().m_82490_(kind.knockback)).m_82520_(0.0, 0.14, 0.0));
            target.f_19864_ = true;
            if (kind == GateProjectileKind.DAINSLEIF) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 160, 1, false, true, true));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1, false, true, true));
            }
            level.m_8767_(kind.dust, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55, target.m_20189_(), 14, 0.32, 0.25, 0.32, 0.06);
            // The last hit decides: explosive kinds stop at their first target, and others stop
            // once hit.size() reaches pierce. DURANDAL (pierce 5) passes through four targets and
            // stops on the fifth, though every target found in that same update is still damaged
            // first.
            impacted = kind.explosive || hit.size() >= kind.pierce;
        }
        return impacted;
    }

    private void impact(ServerLevel level, ServerPlayer owner, GateProjectileKind kind) {
        level.m_8767_(kind.dust, this.m_20185_(), this.m_20186_(), this.m_20189_(), kind.explosive ? 78 : 26, 0.65, 0.45, 0.65, 0.12);
        level.m_8767_(ParticleTypes.f_123797_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 16, 0.35, 0.25, 0.35, 0.06);
        level.m_5594_(null, this.m_20183_(), kind.explosive ? SoundEvents.f_11913_ : SoundEvents.f_11669_, SoundSource.PLAYERS, kind.explosive ? 1.0F : 0.65F, kind.explosive ? 0.85F : 1.55F);
        // Particles and sound play for every kind; only explosive kinds go on to the area damage
        // and cutting below.
        if (!kind.explosive) {
            return;
        }
        boolean pvp = level.m_7654_().m_129799_();
        // Area damage ignores the hit set, so the target struck directly is damaged again by the
        // explosion.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(kind.explosionRadius), LivingEntity::m_6084_)) {
            if (!canHit(owner, target, pvp)) {
                continue;
            }
            LegendaryTrueDamageEvents.hurt(owner, target, level.m_269111_().m_269104_(owner, owner), kind.explosionDamage);
            Vec3 away = target.m_20182_().m_82546_(this.m_20182_());
            // A squared length over 0.01 means a distance of more than 0.1; a target closer than
            // that gets no push because it has no usable direction.
            if (away.m_82556_() > 0.01) {
                target.m_20256_(target.m_20184_().m_82549_(away.m_82541_().m_82490_(1.05)).m_82520_(0.0, 0.20, 0.0));
                target.f_19864_ = true;
            }
        }
        // The explosion always tries a radius-2 cut, which is still subject to the game rule and
        // owner checks inside cutBlocks.
        cutBlocks(level, owner, this.m_20182_(), 2);
    }

    private void trail(ServerLevel level, GateProjectileKind kind) {
        level.m_8767_(kind.dust, this.m_20185_(), this.m_20186_(), this.m_20189_(), 3, 0.08, 0.06, 0.08, 0.006);
        if (this.f_19797_ % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 1, 0.035, 0.035, 0.035, 0.0);
        }
    }

    private static LivingEntity nearestTarget(ServerLevel level, ServerPlayer owner, Vec3 position, double radius) {
        boolean pvp = level.m_7654_().m_129799_();
        LivingEntity best = null;
        // Starting the best distance at radius squared keeps picks inside the search sphere rather
        // than the box's corners; squared distances are compared, which avoids square roots.
        double bestDistance = radius * radius;
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(position, position).m_82400_(radius), LivingEntity::m_6084_)) {
            if (!canHit(owner, target, pvp)) {
                continue;
            }
            double distance = target.m_20238_(position);
            if (distance < bestDistance) {
                best = target;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static boolean canHit(ServerPlayer owner, LivingEntity target, boolean pvp) {
        // Excludes the owner and anything failing m_6084_. Players qualify only when pvp is true,
        // while every other living entity passing those checks qualifies.
        return target != owner && target.m_6084_() && (!(target instanceof Player) || pvp);
    }

    private static void cutBlocks(ServerLevel level, ServerPlayer owner, Vec3 center, int radius) {
        // Nothing is cut when radius is 0 or below, when the NO_DESTRUCT game rule is on, or when
        // WeaponBlockRules refuses the owner.
        if (radius <= 0 || level.m_46469_().m_46207_(ModGameRules.NO_DESTRUCT) || !WeaponBlockRules.canBreakBlocks(owner)) {
            return;
        }
        BlockPos base = BlockPos.m_274446_(center);
        for (BlockPos pos : BlockPos.m_121940_(base.m_7918_(-radius, -radius, -radius), base.m_7918_(radius, radius, radius))) {
            BlockState state = level.m_8055_(pos);
            // States rejected by m_60795_, the two listed Blocks, and any with a negative m_60800_
            // value are skipped at every radius.
            if (state.m_60795_() || state.m_60713_(Blocks.f_50752_) || state.m_60713_(Blocks.f_50375_) || state.m_60800_(level, pos) < 0.0F) {
                continue;
            }
            // Scans the whole cube but clears only blocks whose centre lies within radius + 0.55,
            // which rounds the cube into a ball. At radius 2 from a block centre, a face neighbour
            // two away (2.0) is cleared, but the cube corner (about 3.46) is not.
            if (Vec3.m_82512_(pos).m_82554_(center) <= radius + 0.55) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }

    private void faceVelocity() {
        Vec3 velocity = this.m_20184_();
        // Near-zero velocity, as during the launch hold, keeps the previous rotation so the model
        // does not snap to a default angle.
        if (velocity.m_82556_() < 0.001) {
            return;
        }
        double horizontal = Math.sqrt(velocity.f_82479_ * velocity.f_82479_ + velocity.f_82481_ * velocity.f_82481_);
        // Radians to degrees
        this.m_146922_((float) (Mth.m_14136_(velocity.f_82481_, velocity.f_82479_) * 57.2957763671875) - 90.0F);
        // Pitch is the negated angle above horizontal, so a straight-down velocity gives atan2(-1,
        // 0) = -90 degrees, negated to 90.
        this.m_146926_((float) -(Mth.m_14136_(velocity.f_82480_, horizontal) * 57.2957763671875));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // The hit set and homing cooldown are not written to the tag, so after a reload, targets
        // already struck can be hit again.
        if (tag.m_128403_("Owner")) {
            ownerId = tag.m_128342_("Owner");
        }
        setProjectileKind(GateProjectileKind.byId(tag.m_128451_("ProjectileKind")));
        // maxAge comes from the tag rather than the kind, so a loaded projectile keeps the limit
        // it was saved with.
        maxAge = tag.m_128451_("MaxAge");
        delay = tag.m_128451_("Delay");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerId != null) {
            tag.m_128362_("Owner", ownerId);
        }
        tag.m_128405_("ProjectileKind", projectileKind().id);
        tag.m_128405_("MaxAge", maxAge);
        tag.m_128405_("Delay", delay);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawning packet lets the receiving side create this mod-registered entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
