/*
 * Runs the delayed void collapse that melee hits start. start records where the target is and
 * queues a VoidCollapse. At the END phase of each server tick, onServerTick advances every queued
 * collapse once and drops each one whose tick returns true. A collapse first charges for 44 ticks:
 * it follows and holds its target, pulls nearby living entities toward its center and spins
 * particles inward. It then detonates once, damaging and knocking back every living entity in
 * range except the wielder. Entities are stored by UUID and dimension key, so a collapse ends
 * early when its level or wielder can't be resolved.
 */
package com.sysalix.voidscythe.item;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VoidScythePower {
    /**
     * Holds each collapse from start until its tick returns true; entries are only removed through
     * the iterator in onServerTick.
     */
    private static final List<VoidCollapse> ACTIVE_COLLAPSES = new ArrayList<>();
    /**
     * Colour components run from 0 to 1 and the final value is particle scale. The two dusts
     * alternate in the charge and shockwave effects.
     */
    private static final DustParticleOptions PURPLE_DUST =
            new DustParticleOptions(new Vector3f(0.43F, 0.0F, 0.86F), 1.45F);
    private static final DustParticleOptions BLACK_DUST =
            new DustParticleOptions(new Vector3f(0.02F, 0.0F, 0.05F), 1.25F);

    private VoidScythePower() {
    }
    public static void start(ServerLevel level, Player wielder, LivingEntity target) {
        // The center sits 55% up the target's height, e.g. a 1.8-tall target standing at y = 64
        // gives y = 64.99.
        Vec3 center = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
        // Storing UUIDs and the dimension key means each tick looks the entities up again in that
        // dimension.
        ACTIVE_COLLAPSES.add(new VoidCollapse(level.m_46472_(), wielder.m_20148_(), target.m_20148_(), center));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Ignoring START makes each collapse advance exactly once per server tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        MinecraftServer server = event.getServer();

        // Removal goes through the iterator; removing from the list inside a for-each would throw
        // ConcurrentModificationException.
        Iterator<VoidCollapse> iterator = ACTIVE_COLLAPSES.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().tick(server)) {
                iterator.remove();
            }
        }
    }

    private static final class VoidCollapse {
        /**
         * Age runs 0 to 43 while charging (44 calls), and the 45th call, at age 44, detonates.
         */
        private static final int CHARGE_TICKS = 44;
        private static final double PULL_RADIUS = 7.0D;
        private static final double SHOCKWAVE_RADIUS = 6.5D;
        private static final float SHOCKWAVE_DAMAGE = 23.0F;

        private final ResourceKey<Level> dimension;
        private final UUID wielderId;
        private final UUID targetId;
        /**
         * Follows the target while it can be found, and stays at the last known spot if the target
         * can't be resolved.
         */
        private Vec3 center;
        private int age;

        private VoidCollapse(ResourceKey<Level> dimension, UUID wielderId, UUID targetId, Vec3 center) {
            this.dimension = dimension;
            this.wielderId = wielderId;
            this.targetId = targetId;
            this.center = center;
        }

        /**
         * Returns true when the collapse is over and should be dropped, whether or not it
         * detonated.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            // An unavailable level ends the collapse without any detonation.
            if (level == null) {
                return true;
            }

            Entity ownerEntity = level.m_8791_(wielderId);
            Entity targetEntity = level.m_8791_(targetId);
            // A missing or non-Player wielder also ends it without detonating, since the wielder
            // supplies the damage source and is excluded from pull and damage.
            if (!(ownerEntity instanceof Player wielder)) {
                return true;
            }

            // A missing or non-living target doesn't stop the collapse; it keeps charging and
            // still detonates at the last center.
            LivingEntity target = targetEntity instanceof LivingEntity livingTarget ? livingTarget : null;
            if (target != null && !target.m_213877_()) {
                center = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
            }

            if (age < CHARGE_TICKS) {
                // Only a living target is held, but pulling and particles continue after the
                // target dies.
                if (target != null && target.m_6084_()) {
                    holdTarget(target);
                }
                pullNearby(level, wielder, center);
                spawnCollapseParticles(level, center, age);

                // Three cues with rising pitch: 0.45, 0.65 and 0.81 at ages 0, 20 and 36.
                if (age == 0 || age == 20 || age == 36) {
                    level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                            SoundEvents.f_215750_, SoundSource.PLAYERS, 0.55F, 0.45F + age * 0.01F);
                }

                age++;
                return false;
            }

            detonate(level, wielder, center);
            return true;
        }

        private static void holdTarget(LivingEntity target) {
            // Effects are reapplied every charge tick with short durations, so they lapse soon
            // after charging ends. The third effect is only added on ticks where the target's
            // f_19797_ is a multiple of 5.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 5, false, false, false));
            target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 30, 0, false, true, true));
            if (target.f_19797_ % 5 == 0) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 8, 0, false, false, false));
            }
        }

        private static void pullNearby(ServerLevel level, Player wielder, Vec3 center) {
            // The box is a cube with half-width PULL_RADIUS; the distance check below trims it to
            // a sphere.
            AABB area = new AABB(center, center).m_82400_(PULL_RADIUS);

            for (LivingEntity entity : level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
                if (entity == wielder) {
                    continue;
                }

                Vec3 entityCenter = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
                Vec3 towardCenter = center.m_82546_(entityCenter);
                double distance = towardCenter.m_82553_();

                // Skips entities almost at the center, where the direction vector is too short to
                // normalize well, and those outside the sphere.
                if (distance < 0.25D || distance > PULL_RADIUS) {
                    continue;
                }

                // The pull fades linearly to zero at the edge. At 3.5 blocks, 0.13 * (1 - 3.5 / 7)
                // = 0.065 is added to velocity each tick.
                double pullStrength = 0.13D * (1.0D - distance / PULL_RADIUS);
                entity.m_20256_(entity.m_20184_().m_82549_(towardCenter.m_82541_().m_82490_(pullStrength)));
                entity.f_19864_ = true;
            }
        }

        private static void spawnCollapseParticles(ServerLevel level, Vec3 center, int age) {
            // Puts 22 points on a spiral that turns 0.38 radians per tick. Its radius shrinks by
            // 0.065 per tick from 3.4, plus a per-point offset of up to 0.54, with a floor of
            // 0.25. At age 43 the base radius is 3.4 - 2.795 = 0.605.
            for (int i = 0; i < 22; i++) {
                double turn = age * 0.38D + (Math.PI * 2.0D * i / 22.0D);
                double radius = Math.max(0.25D, 3.4D - age * 0.065D + (i % 4) * 0.18D);
                double y = center.f_82480_ + Math.sin(turn * 1.7D) * 1.25D;
                Vec3 position = new Vec3(
                        center.f_82479_ + Math.cos(turn) * radius,
                        y,
                        center.f_82481_ + Math.sin(turn) * radius
                );
                // Each velocity points from its particle toward the center with length 0.22; every
                // third point uses black dust.
                Vec3 velocity = center.m_82546_(position).m_82541_().m_82490_(0.22D);
                level.m_8767_(i % 3 == 0 ? BLACK_DUST : PURPLE_DUST,
                        position.f_82479_, position.f_82480_, position.f_82481_,
                        0, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 1.0D);
            }
            level.m_8767_(ParticleTypes.f_123789_, center.f_82479_, center.f_82480_, center.f_82481_,
                    12, 1.4D, 1.1D, 1.4D, 0.04D);
        }

        private static void detonate(ServerLevel level, Player wielder, Vec3 center) {
            // The damage source is built from the wielder, so the shockwave's damage is attributed
            // to them.
            DamageSource source = level.m_269111_().m_269075_(wielder);
            AABB area = new AABB(center, center).m_82400_(SHOCKWAVE_RADIUS);

            for (LivingEntity entity : level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
                if (entity == wielder) {
                    continue;
                }

                double distance = entity.m_20275_(center.f_82479_, center.f_82480_, center.f_82481_);
                // Compared against the squared radius (6.5 squared is 42.25), which trims the cube
                // query to a sphere.
                if (distance > SHOCKWAVE_RADIUS * SHOCKWAVE_RADIUS) {
                    continue;
                }

                entity.m_6469_(source, SHOCKWAVE_DAMAGE);

                // Pushes each entity away from the center toward a point 35% up its height, with
                // the push scaled to length 1.15 and 0.38 added upward. The threshold avoids
                // normalizing a near-zero vector for an entity sitting on the center.
                Vec3 away = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.35D, 0.0D).m_82546_(center);
                if (away.m_82556_() > 0.001D) {
                    entity.m_20256_(entity.m_20184_().m_82549_(away.m_82541_().m_82490_(1.15D)).m_82520_(0.0D, 0.38D, 0.0D));
                    entity.f_19864_ = true;
                }
            }

            spawnShockwave(level, center);
            level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                    SoundEvents.f_11913_, SoundSource.PLAYERS, 1.25F, 0.55F);
            level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                    SoundEvents.f_215771_, SoundSource.PLAYERS, 1.0F, 0.7F);
        }

        private static void spawnShockwave(ServerLevel level, Vec3 center) {
            // Draws five rings with radii 1.2 to 6.0 and 36 to 68 points each, 260 dust particles
            // in all. The rings alternate purple and black and rise slightly with each ring.
            for (int ring = 0; ring < 5; ring++) {
                double radius = 1.2D + ring * 1.2D;
                int points = 36 + ring * 8;
                for (int i = 0; i < points; i++) {
                    double angle = Math.PI * 2.0D * i / points;
                    Vec3 outward = new Vec3(Math.cos(angle), 0.04D * ring, Math.sin(angle));
                    Vec3 position = center.m_82520_(outward.f_82479_ * radius, 0.05D * ring, outward.f_82481_ * radius);
                    level.m_8767_(ring % 2 == 0 ? PURPLE_DUST : BLACK_DUST,
                            position.f_82479_, position.f_82480_, position.f_82481_,
                            0, outward.f_82479_ * 0.35D, 0.02D, outward.f_82481_ * 0.35D, 1.0D);
                }
            }

            // Two wide scattered bursts at the center finish the effect.
            level.m_8767_(ParticleTypes.f_123799_, center.f_82479_, center.f_82480_, center.f_82481_,
                    80, 2.4D, 0.4D, 2.4D, 0.08D);
            level.m_8767_(ParticleTypes.f_123789_, center.f_82479_, center.f_82480_, center.f_82481_,
                    160, 3.0D, 1.2D, 3.0D, 0.18D);
        }
    }
}
