/*
 * Runs a timed erasure on one living entity. begin picks a target, and beginOnTarget marks it and
 * records its position and gravity flag in its persistent data. livingTick then advances that
 * state once per server tick of the marked entity, through chant, after-image and breakdown
 * phases, until erase kills or removes it. All per-target state is kept in the target's persistent
 * data under the key constants, and none in this class. While the mark is set, attack cancels
 * attacks on the target and targetChange stops other entities from switching their target to it.
 */
package com.sysalix.voidscythe.v6.system;

import com.sysalix.voidscythe.v6.registry.V6Sounds;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Standalone Hakai execution profile.
 *
 * Holds the target in place and advances the erasure once per server tick.
 */
public final class HakaiSystem {
    /**
     * ACTIVE marks an entity under erasure, and every handler checks it. X, Y and Z hold the
     * anchor position, and HAD_NO_GRAVITY holds the gravity flag that erase restores.
     */
    private static final String ACTIVE = "V6HakaiActive";
    private static final String TICK = "V6HakaiTick";
    private static final String X = "V6HakaiX";
    private static final String Y = "V6HakaiY";
    private static final String Z = "V6HakaiZ";
    private static final String OWNER = "V6HakaiOwner";
    private static final String HAD_NO_GRAVITY = "V6HakaiHadNoGravity";

    /** Approximately 1.7 seconds of chant. */
    private static final int CHANT_END = 34;
    /** Fourteen-tick after-image phase. */
    private static final int AFTER_IMAGE_END = CHANT_END + 14;
    /** Two seconds of molecular breakdown, then erasure. */
    private static final int ERASE_END = AFTER_IMAGE_END + 40;

    public static boolean begin(ServerPlayer caster) {
        LivingEntity target = target(caster);
        if (target == null) {
            // The failure message goes to the caster, and false is returned, so no state is
            // written.
            caster.m_5661_(Component.m_237113_("No valid target in range for Hakai."), true);
            return false;
        }
        return beginOnTarget(caster, target);
    }

    public static boolean beginOnTarget(ServerPlayer caster, LivingEntity target) {
        // A target that is already marked is refused, so a second cast can't reset its tick
        // counter.
        if (target.getPersistentData().m_128471_(ACTIVE)) {
            caster.m_5661_(Component.m_237113_("That target is already being erased."), true);
            return false;
        }

        // Position and gravity are recorded before the next lines override them, so erase can
        // restore the original gravity flag.
        target.getPersistentData().m_128379_(ACTIVE, true);
        target.getPersistentData().m_128405_(TICK, 0);
        target.getPersistentData().m_128347_(X, target.m_20185_());
        target.getPersistentData().m_128347_(Y, target.m_20186_());
        target.getPersistentData().m_128347_(Z, target.m_20189_());
        target.getPersistentData().m_128362_(OWNER, caster.m_20148_());
        target.getPersistentData().m_128379_(HAD_NO_GRAVITY, target.m_20068_());

        // Gravity is turned off and velocity zeroed at once, so the target can't drift before its
        // first tick.
        target.m_20242_(true);
        target.m_20256_(Vec3.f_82478_);
        target.m_9236_().m_5594_(null, caster.m_20183_(), V6Sounds.HAKAI.get(), SoundSource.PLAYERS, 2.5F, 1.0F);
        caster.m_5661_(Component.m_237113_("Hakai."), true);
        return true;
    }

    /** Picks the living entity under the crosshair, falling back to the nearest one in the search box. */
    private static LivingEntity target(ServerPlayer caster) {
        // The hit test runs over 16 blocks along the look vector. The search box is the caster's
        // bounding box stretched 16 blocks along the look and widened by 1. Creative or spectator
        // players are excluded both here and in the fallback.
        double range = 16.0D;
        Vec3 eye = caster.m_20299_(1.0F);
        Vec3 look = caster.m_20252_(1.0F);
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        AABB box = caster.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.0D);
        EntityHitResult hit = ProjectileUtil.m_37287_(caster, eye, end, box,
                entity -> entity instanceof LivingEntity && entity != caster
                        && entity.m_6084_()
                        && !(entity instanceof Player player && (player.m_7500_() || player.m_5833_())),
                range * range);
        if (hit != null && hit.m_82443_() instanceof LivingEntity living) return living;

        // The fallback takes any qualifying entity inside the same box, even one off the
        // crosshair, and picks the one nearest by squared distance.
        List<LivingEntity> candidates = caster.m_9236_().m_6443_(LivingEntity.class, box,
                    entity -> entity != caster
                            && entity.m_6084_()
                            && !(entity instanceof Player player && (player.m_7500_() || player.m_5833_())));
        return candidates.stream().min(Comparator.comparingDouble(caster::m_20280_)).orElse(null);
    }

    /**
     * Highest priority makes the cancellation happen before other handlers react to the attack.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(LivingAttackEvent event) {
        if (event.getEntity().getPersistentData().m_128471_(ACTIVE)) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void targetChange(LivingChangeTargetEvent event) {
        if (event.getNewTarget() != null && event.getNewTarget().getPersistentData().m_128471_(ACTIVE)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void livingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity target = event.getEntity();
        // Client-side ticks are skipped, which the cast to ServerLevel below relies on.
        if (target.m_9236_().f_46443_ || !target.getPersistentData().m_128471_(ACTIVE)) return;

        ServerLevel level = (ServerLevel) target.m_9236_();
        int tick = target.getPersistentData().m_128451_(TICK);
        double x = target.getPersistentData().m_128459_(X);
        double y = target.getPersistentData().m_128459_(Y);
        double z = target.getPersistentData().m_128459_(Z);

        // Gravity and velocity are reapplied every tick, so other effects can't carry the target
        // away.
        target.m_20242_(true);
        target.m_20256_(Vec3.f_82478_);

        // The phases by tick are 0–33 chant, 34–47 after-image, 48–87 breakdown, and erase on tick
        // 88.
        if (tick < CHANT_END) {
            target.m_6021_(x, y, z);
            // Particles are spawned only on even ticks.
            if ((tick & 1) == 0) {
                level.m_8767_(ParticleTypes.f_123760_, x, y + target.m_20206_() * 0.5D, z, 8, 0.45D, 0.8D, 0.45D, 0.02D);
            }
        } else if (tick < AFTER_IMAGE_END) {
            target.m_6021_(x, y, z);
            if (tick == CHANT_END) {
                level.m_5594_(null, target.m_20183_(), V6Sounds.HAKAI_AFTER_IMAGE.get(), SoundSource.PLAYERS, 2.0F, 1.0F);
            }
            level.m_8767_(ParticleTypes.f_123789_, x, y + target.m_20206_() * 0.5D, z, 22, 0.3D, 0.7D, 0.3D, 0.08D);
        } else if (tick < ERASE_END) {
            // Progress runs from 0 to 0.975 across the phase. At tick 68, for example, progress is
            // 0.5 and offset is 0.06, so each axis jitters by up to ±0.03 around the anchor.
            float progress = (tick - AFTER_IMAGE_END) / 40.0F;
            if (tick == AFTER_IMAGE_END) {
                level.m_5594_(null, target.m_20183_(), V6Sounds.MOLECULAR_BREAKDOWN.get(), SoundSource.PLAYERS, 1.5F, 1.0F);
            }
            double offset = progress * 0.12D;
            target.m_6021_(
                    x + (target.m_217043_().m_188500_() - 0.5D) * offset,
                    y + (target.m_217043_().m_188500_() - 0.5D) * offset,
                    z + (target.m_217043_().m_188500_() - 0.5D) * offset
            );
            level.m_8767_(ParticleTypes.f_123771_, x, y + target.m_20206_() * 0.5D, z, 18, 0.45D, 0.8D, 0.45D, 0.04D);
            level.m_8767_(ParticleTypes.f_175830_, x, y + target.m_20206_() * 0.5D, z, 6, 0.35D, 0.7D, 0.35D, 0.03D);
            // This fires every fifth tick of the phase, with the pitch rising from 0.5 toward 1.0.
            if ((tick - AFTER_IMAGE_END) % 5 == 0) {
                level.m_5594_(null, target.m_20183_(), SoundEvents.f_144242_, SoundSource.PLAYERS, 0.3F, 0.5F + progress * 0.5F);
            }
        } else {
            // The method returns before the counter is stored. erase has already cleared ACTIVE,
            // so no later tick processes the target.
            erase(level, target, x, y, z);
            return;
        }

        // The counter is stored back only after a phase ran, which moves the next tick into the
        // next step.
        target.getPersistentData().m_128405_(TICK, tick + 1);
    }

    private static void erase(ServerLevel level, LivingEntity target, double x, double y, double z) {
        // ACTIVE is cleared first, which also lifts the attack and targeting cancels, and then the
        // recorded gravity flag is restored.
        target.getPersistentData().m_128379_(ACTIVE, false);
        target.m_20242_(target.getPersistentData().m_128471_(HAD_NO_GRAVITY));
        level.m_5594_(null, target.m_20183_(), V6Sounds.FINAL_ERASURE.get(), SoundSource.PLAYERS, 2.0F, 1.0F);
        level.m_8767_(ParticleTypes.f_123745_, x, y + target.m_20206_() * 0.5D, z, 120, 0.7D, 1.0D, 0.7D, 0.15D);
        level.m_8767_(ParticleTypes.f_123799_, x, y + target.m_20206_() * 0.5D, z, 100, 0.7D, 1.0D, 0.7D, 0.12D);
        // Player targets take Float.MAX_VALUE damage from a level damage source, while every other
        // entity is removed through m_146870_ instead.
        if (target instanceof ServerPlayer player) {
            player.m_6469_(level.m_269111_().m_269341_(), Float.MAX_VALUE);
        } else {
            target.m_146870_();
        }
    }

    private HakaiSystem() {}
}
