package com.sysalix.voidscythe.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegendaryAbilities {
    private static final DustParticleOptions BLACK_DUST = new DustParticleOptions(new Vector3f(0.02F, 0.0F, 0.05F), 1.25F);
    private static final DustParticleOptions GATE_GOLD_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.78F, 0.0F), 1.25F);

    private static final Random RANDOM = new Random();
    private static final List<FinalGetsugaSmokeTrail> FINAL_GETSUGA_SMOKE_TRAILS = new ArrayList<>();

    private static final class GateProjectile {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private Vec3 position;
        private final Vec3 velocity;
        private final int maxAge;
        private final float damage;
        private final double hitRadius;
        private final boolean explosive;
        private int age;

        private GateProjectile(ResourceKey<Level> dimension, UUID ownerId, Vec3 position,
                               Vec3 velocity, int maxAge, float damage, double hitRadius,
                               boolean explosive) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.position = position;
            this.velocity = velocity;
            this.maxAge = maxAge;
            this.damage = damage;
            this.hitRadius = hitRadius;
            this.explosive = explosive;
        }

        /**
         * Returns true when the projectile should be dropped: its level is gone, its owner is not
         * a loaded player in that level, it hit something, or it has lived past maxAge ticks.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) return true;
            Entity ownerEntity = level.m_8791_(ownerId);
            if (!(ownerEntity instanceof Player owner)) return true;
            Vec3 next = position.m_82549_(velocity);
            // Blocks are checked before entities, so a projectile whose next step ends inside a
            // solid block impacts there even if an entity also overlaps the swept box.
            if (hitBlock(level, owner, next) || hitEntity(level, owner, next)) {
                impact(level, owner, next);
                return true;
            }
            spawnTrail(level, next);
            position = next;
            age++;
            // The age check comes after the move, so a projectile travels maxAge + 1 steps before
            // expiring without impact.
            return age > maxAge;
        }

        private boolean hitBlock(ServerLevel level, Player owner, Vec3 next) {
            BlockPos pos = BlockPos.m_274446_(next);
            // Unloaded chunks stop the projectile.
            if (!level.m_46749_(pos)) return true;
            BlockState state = level.m_8055_(pos);
            // Air, blocks in this tag and blocks with an empty collision shape let the projectile
            // pass through.
            if (state.m_60795_() || state.m_204336_(BlockTags.f_13035_) || state.m_60812_(level, pos).m_83281_()) {
                return false;
            }
            // A negative destroy speed marks an unbreakable block; such blocks and this specific
            // block stop the projectile without being broken, even when it is explosive.
            if (state.m_60800_(level, pos) < 0.0F || state.m_60713_(Blocks.f_50752_)) return true;
            if (explosive) {
                tryDestroyBreakable(level, pos, owner);
            }
            return true;
        }

        private boolean hitEntity(ServerLevel level, Player owner, Vec3 next) {
            // The box spans the whole segment from the current to the next position, grown by
            // hitRadius, so fast projectiles cannot skip over an entity between ticks.
            AABB box = new AABB(position, next).m_82400_(hitRadius);
            boolean pvp = level.m_7654_().m_129799_();
            DamageSource source = level.m_269111_().m_269075_(owner);
            for (LivingEntity living : level.m_6443_(LivingEntity.class, box,
                    e -> e.m_6084_())) {
                if (living == owner) continue;
                // Other players are only hit when the server has PvP enabled; the owner is never
                // hit.
                if (living instanceof Player && !pvp) continue;
                living.m_6469_(source, boostDamage(damage));
                // Knockback adds 0.9 blocks per tick along the flight direction plus a 0.15 upward
                // lift to the target's current motion.
                living.m_20256_(living.m_20184_().m_82549_(velocity.m_82541_().m_82490_(0.9)).m_82520_(0.0, 0.15, 0.0));
                // Marks the motion change so it is sent to clients.
                living.f_19864_ = true;
                return true;
            }
            return false;
        }

        private void spawnTrail(ServerLevel level, Vec3 next) {
            Vec3 direction = velocity.m_82541_();
            for (int i = 0; i < 4; i++) {
                // Four particles per tick at 1/4, 2/4, 3/4 and the end of the step, so the trail
                // has no gaps between positions.
                Vec3 pos = position.m_165921_(next, (i + 1) / 4.0);
                level.m_8767_(GATE_GOLD_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.04, 0.04, 0.04, 0.0);
                level.m_8767_(ParticleTypes.f_123797_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1,
                        direction.f_82479_ * 0.08, direction.f_82480_ * 0.08, direction.f_82481_ * 0.08, 0.02);
            }
        }

        private void impact(ServerLevel level, Player owner, Vec3 next) {
            level.m_8767_(ParticleTypes.f_123808_, next.f_82479_, next.f_82480_, next.f_82481_, 18,
                    0.45, 0.45, 0.45, 0.08);
            level.m_8767_(GATE_GOLD_DUST, next.f_82479_, next.f_82480_, next.f_82481_, 18,
                    0.65, 0.65, 0.65, 0.08);
            level.m_6263_(null, next.f_82479_, next.f_82480_, next.f_82481_, SoundEvents.f_12313_,
                    SoundSource.PLAYERS, 0.8F, 0.8F + RANDOM.nextFloat() * 0.3F);
            if (explosive) {
                // Explosive projectiles also explode at the impact point;
                // ExplosionInteraction.NONE means the blast does not break blocks.
                level.m_254849_(owner, next.f_82479_, next.f_82480_, next.f_82481_, 1.6F,
                        Level.ExplosionInteraction.NONE);
            }
        }

    }

    /**
     * A charge lasting CHARGE_TICKS ticks that holds the player in place, then fires one beam
     * RANGE blocks long with RADIUS-sized visuals.
     */
    private static final class FinalGetsugaCharge {
        private static final int CHARGE_TICKS = 80;
        private static final double RANGE = 120.0;
        private static final double RADIUS = 10.0;
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private int age;

        private FinalGetsugaCharge(ResourceKey<Level> dimension, UUID playerId) {
            this.dimension = dimension;
            this.playerId = playerId;
        }

        /**
         * Returns true when finished: the level or player is gone or dead (charge cancelled,
         * nothing fires), or the beam has fired on the tick after the charge completes.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) return true;
            Entity entity = level.m_8791_(playerId);
            if (!(entity instanceof ServerPlayer player) || !player.m_6084_()) return true;
            if (age < CHARGE_TICKS) {
                // Re-applied every charge tick, each time for 5 ticks, so the lock lasts through
                // the charge and ends shortly after firing.
                lockPlayerBrief(player, 5);
                spawnCharge(level, player);
                // The charge sound plays twice: at the start and again at tick 45, lower pitched.
                if (age == 0 || age == 45) {
                    level.m_5594_(null, player.m_20183_(), SoundEvents.f_12376_,
                            SoundSource.PLAYERS, 1.4F, age == 0 ? 0.45F : 0.35F);
                }
                age++;
                return false;
            }
            fire(level, player);
            return true;
        }

        private void spawnCharge(ServerLevel level, ServerPlayer player) {
            Vec3 center = player.m_20182_().m_82520_(0.0, 1.0, 0.0);
            Vec3 sword = player.m_146892_().m_82549_(player.m_20252_(1.0F).m_82541_().m_82490_(0.95)).m_82520_(0.0, 0.35, 0.0);
            // build rises from 0 to 79/80 over the charge; the ring particle count goes from 44 to
            // 44 + 57 = 101.
            double build = age / (double) CHARGE_TICKS;
            int count = 44 + (int) (build * 58.0);
            for (int i = 0; i < count; i++) {
                double angle = (i * Math.PI * 2.0 / count) + age * 0.08;
                double radius = 1.15 + build * 4.8 + (i % 4) * 0.15;
                Vec3 pos = center.m_82520_(Math.cos(angle) * radius,
                        Math.sin(age * 0.08 + i) * (1.0 + build * 1.8),
                        Math.sin(angle) * radius);
                Vec3 pull = center.m_82520_(0.0, 1.4, 0.0).m_82546_(pos).m_82541_().m_82490_(0.12 + build * 0.12);
                // With count 0 the offset values act as a velocity, so each dust particle drifts
                // toward a point 1.4 blocks above the center.
                level.m_8767_(BLACK_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, pull.f_82479_, pull.f_82480_, pull.f_82481_, 1.0);
                if (i % 5 == 0) {
                    level.m_8767_(ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1,
                            0.08, 0.08, 0.08, 0.02);
                }
            }
            level.m_8767_(ParticleTypes.f_123762_, center.f_82479_, center.f_82480_, center.f_82481_, 34,
                    1.0 + build * 1.9, 1.8 + build * 2.8, 1.0 + build * 1.9, 0.055);
            level.m_8767_(ParticleTypes.f_123755_, center.f_82479_, center.f_82480_ + 0.8,
                    center.f_82481_, 10, 0.8 + build * 1.5, 1.1 + build * 2.1,
                    0.8 + build * 1.5, 0.035);
            level.m_8767_(BLACK_DUST, sword.f_82479_, sword.f_82480_, sword.f_82481_, 28,
                    0.4 + build * 0.65, 0.55 + build * 0.9, 0.4 + build * 0.65, 0.06);
            level.m_8767_(ParticleTypes.f_123789_, sword.f_82479_, sword.f_82480_, sword.f_82481_, 10,
                    0.25 + build * 0.5, 0.35 + build * 0.65, 0.25 + build * 0.5, 0.05);

            // The extra dust and sword particles appear only for the last 34 charge ticks (ages 46
            // to 79).
            if (age > CHARGE_TICKS - 35) {
                level.m_8767_(BLACK_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 62,
                        2.2, 1.8, 2.2, 0.10);
                level.m_8767_(ParticleTypes.f_175830_, sword.f_82479_, sword.f_82480_, sword.f_82481_, 10,
                        0.9, 0.7, 0.9, 0.07);
            }

        }

        private void fire(ServerLevel level, ServerPlayer player) {
            Vec3 eye = player.m_146892_();
            Vec3 forward = player.m_20252_(1.0F).m_82541_();
            // right and up form a frame perpendicular to forward, used to spread beam particles
            // and block vaporizing across the beam's cross-section.
            Vec3 right = stableRight(forward);
            Vec3 up = right.m_82537_(forward).m_82541_();
            Vec3 end = eye.m_82549_(forward.m_82490_(RANGE));
            // The player is both direct and indirect source of the damage.
            DamageSource source = level.m_269111_().m_269104_(player, player);
            boolean pvp = level.m_7654_().m_129799_();
            // One slice per block of range, 121 in all for RANGE 120, each spawning its own
            // particles.
            for (double distance = 0.0; distance <= RANGE; distance += 1.0) {
                Vec3 center = eye.m_82549_(forward.m_82490_(distance));
                spawnBeamSlice(level, center, right, up, distance);
                // Blocks are vaporized only at even distances; the 0.85-block grid spacing and the
                // radius of the cut keep neighbouring cuts overlapping.
                if ((int) distance % 2 == 0) {
                    vaporizeBeamBlocks(level, center, right, up);
                }
            }
            // The lingering smoke is handed to a separate list so it keeps rendering after this
            // charge is dropped.
            FINAL_GETSUGA_SMOKE_TRAILS.add(new FinalGetsugaSmokeTrail(
                    level.m_46472_(), eye, forward, right, up, RANGE, RADIUS));
            // Targets are gathered along the whole line within RADIUS + 1.8 blocks, so the hit
            // width is slightly wider than the visuals.
            for (LivingEntity target : collectLineTargets(level, player, eye, end, RADIUS + 1.8, pvp)) {
                target.m_6469_(source, boostDamage(420.0F));
                target.m_20256_(target.m_20184_().m_82549_(forward.m_82490_(3.0)).m_82520_(0.0, 0.65, 0.0));
                target.f_19864_ = true;
            }
            // End-point explosion of power 10 that, with ExplosionInteraction.NONE, breaks no
            // blocks.
            level.m_254849_(player, end.f_82479_, end.f_82480_, end.f_82481_, 10.0F, Level.ExplosionInteraction.NONE);
            level.m_8767_(ParticleTypes.f_123812_, end.f_82479_, end.f_82480_, end.f_82481_,
                    4, 0.0, 0.0, 0.0, 0.0);
            level.m_8767_(BLACK_DUST, end.f_82479_, end.f_82480_, end.f_82481_, 720,
                    11.0, 6.2, 11.0, 0.28);
            level.m_8767_(ParticleTypes.f_123755_, end.f_82479_, end.f_82480_, end.f_82481_, 260,
                    8.5, 4.8, 8.5, 0.20);
            level.m_8767_(ParticleTypes.f_123789_, end.f_82479_, end.f_82480_, end.f_82481_, 150,
                    6.0, 4.0, 6.0, 0.12);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_,
                    SoundSource.PLAYERS, 2.0F, 0.35F);
            level.m_6263_(null, end.f_82479_, end.f_82480_, end.f_82481_, SoundEvents.f_11913_,
                    SoundSource.PLAYERS, 2.0F, 0.45F);
        }

        private void spawnBeamSlice(ServerLevel level, Vec3 center, Vec3 right, Vec3 up, double distance) {
            // pulse swings between 0.5 and 1.0 along the beam, making the cross-section widen and
            // narrow with distance.
            double pulse = 0.75 + Math.sin(distance * 0.16) * 0.25;
            level.m_8767_(BLACK_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 58,
                    RADIUS * 0.72, RADIUS * 0.58, RADIUS * 0.72, 0.045);
            level.m_8767_(ParticleTypes.f_123762_, center.f_82479_, center.f_82480_, center.f_82481_, 16,
                    RADIUS * 0.48, RADIUS * 0.50, RADIUS * 0.48, 0.028);
            level.m_8767_(ParticleTypes.f_123755_, center.f_82479_, center.f_82480_, center.f_82481_, 4,
                    RADIUS * 0.42, RADIUS * 0.34, RADIUS * 0.42, 0.018);

            for (int column = -6; column <= 6; column++) {
                // 13 columns by 15 rows give 195 grid points per slice; at full pulse they span ±9
                // blocks sideways and ±9.1 blocks vertically.
                double side = column * RADIUS * 0.15 * pulse;
                for (int height = -7; height <= 7; height++) {
                    Vec3 pos = center.m_82549_(right.m_82490_(side)).m_82549_(up.m_82490_(height * RADIUS * 0.13));
                    level.m_8767_(BLACK_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 2,
                            0.16, 0.20, 0.16, 0.0);
                    if ((height + column + (int) distance) % 3 == 0) {
                        level.m_8767_(ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1,
                                0.10, 0.11, 0.10, 0.012);
                    }
                    if ((height * height + column * column + (int) distance) % 17 == 0) {
                        level.m_8767_(ParticleTypes.f_123789_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1,
                                0.06, 0.08, 0.06, 0.035);
                    }
                }
            }

            for (int i = 0; i < 30; i++) {
                double angle = (i * Math.PI * 2.0 / 30.0) + distance * 0.12;
                Vec3 pos = center.m_82549_(right.m_82490_(Math.cos(angle) * RADIUS * pulse))
                        .m_82549_(up.m_82490_(Math.sin(angle) * RADIUS * 0.75 * pulse));
                level.m_8767_(BLACK_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 0.0, 0.02, 0.0, 1.0);
            }

            for (int i = 0; i < 16; i++) {
                double side = (RANDOM.nextDouble() - 0.5) * RADIUS * 2.25 * pulse;
                double height = (RANDOM.nextDouble() - 0.5) * RADIUS * 1.65 * pulse;
                Vec3 pos = center.m_82549_(right.m_82490_(side)).m_82549_(up.m_82490_(height));
                // When side is exactly zero, a random side is chosen so every particle still
                // drifts outward.
                double sideDirection = side == 0.0 ? (RANDOM.nextBoolean() ? 1.0 : -1.0) : Math.signum(side);
                Vec3 velocity = right.m_82490_(sideDirection * (0.08 + RANDOM.nextDouble() * 0.14))
                        .m_82549_(up.m_82490_((RANDOM.nextDouble() - 0.5) * 0.10));
                level.m_8767_(BLACK_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0,
                        velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 1.0);
                if (i % 3 == 0) {
                    level.m_8767_(ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1,
                            0.08, 0.10, 0.08, 0.018);
                }
            }

            if ((int) distance % 4 == 0) {
                level.m_8767_(ParticleTypes.f_123755_, center.f_82479_, center.f_82480_, center.f_82481_, 14,
                        RADIUS * 0.55, RADIUS * 0.46, RADIUS * 0.55, 0.030);
                level.m_8767_(ParticleTypes.f_123789_, center.f_82479_, center.f_82480_, center.f_82481_, 12,
                        RADIUS * 0.44, RADIUS * 0.38, RADIUS * 0.44, 0.060);
            }
        }

        private void vaporizeBeamBlocks(ServerLevel level, Vec3 center, Vec3 right, Vec3 up) {
            int radius = 6;
            for (int side = -radius; side <= radius; side++) {
                for (int height = -5; height <= 5; height++) {
                    // Keeps the cut roughly circular: with side up to 6 and height up to 5, points
                    // with side² + height² above 42 (for example 6² + 3² = 45) are skipped.
                    if (side * side + height * height > 42) continue;
                    BlockPos pos = BlockPos.m_274446_(center.m_82549_(right.m_82490_(side * 0.85))
                            .m_82549_(up.m_82490_(height * 0.85)));
                    tryVaporizeBreakable(level, pos);
                }
            }
        }
    }

    /**
     * Lingering smoke along a fired beam, kept for DURATION ticks, with particle count and spread
     * shrinking as it fades.
     */
    private static final class FinalGetsugaSmokeTrail {
        private static final int DURATION = 100;
        private final ResourceKey<Level> dimension;
        private final Vec3 origin;
        private final Vec3 forward;
        private final Vec3 right;
        private final Vec3 up;
        private final double range;
        private final double radius;
        private int age;

        private FinalGetsugaSmokeTrail(ResourceKey<Level> dimension, Vec3 origin, Vec3 forward, Vec3 right,
                                       Vec3 up, double range, double radius) {
            this.dimension = dimension;
            this.origin = origin;
            this.forward = forward;
            this.right = right;
            this.up = up;
            this.range = range;
            this.radius = radius;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) return true;
            // fade goes from 1.0 down to 0.0 at age 100; the count falls from 138 to 78 and the
            // spread narrows to nothing, leaving smoke only on the beam's axis.
            double fade = 1.0 - age / (double) DURATION;
            int count = 78 + (int) (60.0 * fade);
            for (int i = 0; i < count; i++) {
                double distance = RANDOM.nextDouble() * range;
                double side = (RANDOM.nextDouble() - 0.5) * radius * 1.75 * fade;
                double height = (RANDOM.nextDouble() - 0.5) * radius * 1.45 * fade;
                Vec3 pos = origin.m_82549_(forward.m_82490_(distance))
                        .m_82549_(right.m_82490_(side)).m_82549_(up.m_82490_(height));
                if ((i + age) % 3 == 0) {
                    level.m_8767_(BLACK_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1,
                            0.15, 0.16, 0.15, 0.0);
                } else {
                    level.m_8767_(ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1,
                            0.14, 0.16, 0.14, 0.018);
                }
                if (i % 10 == 0) {
                    level.m_8767_(ParticleTypes.f_123755_, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                            1, 0.16, 0.18, 0.16, 0.012);
                } else if (i % 14 == 0) {
                    level.m_8767_(ParticleTypes.f_123789_, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                            1, 0.08, 0.09, 0.08, 0.025);
                }
            }
            age++;
            // Returns true after DURATION + 1 ticks, when the trail should be removed.
            return age > DURATION;
        }
    }
}
