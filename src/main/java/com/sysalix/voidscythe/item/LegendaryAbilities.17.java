package com.sysalix.voidscythe.item;

import java.util.ArrayList;
import java.util.List;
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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegendaryAbilities {
    private static final DustParticleOptions RED_DUST =
            new DustParticleOptions(new Vector3f(1.0F, 0.02F, 0.0F), 1.8F);
    private static final DustParticleOptions DARK_RED_DUST =
            new DustParticleOptions(new Vector3f(0.32F, 0.0F, 0.0F), 1.4F);
    private static final DustParticleOptions PURPLE_DUST =
            new DustParticleOptions(new Vector3f(0.43F, 0.0F, 0.86F), 1.45F);
    private static final DustParticleOptions BLACK_DUST =
            new DustParticleOptions(new Vector3f(0.02F, 0.0F, 0.05F), 1.25F);

    private static final List<EnumaBeam> ENUMA_BEAMS = new ArrayList<>();

    private static final class EnumaCharge {
        private static final int CHARGE_TICKS = 60;
        private static final double BEAM_DISTANCE = 80.0D;
        private static final double BEAM_RADIUS = 4.2D;
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private int age;

        private EnumaCharge(ResourceKey<Level> dimension, UUID playerId) {
            this.dimension = dimension;
            this.playerId = playerId;
        }

        /**
         * Returns true once this charge is over, whether its dimension or player can no longer be
         * found, the player fails the check, or the beam has fired. Returns false while it should
         * tick again. Firing happens on the tick where age first equals CHARGE_TICKS, so there are
         * 60 charge ticks (ages 0 to 59) before it.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(this.dimension);

            if (level == null) {
                return true;
            }

            Entity entity = level.m_8791_(this.playerId);

            // A missing player, a player of another type, or one failing this check drops the
            // charge without firing.
            if (!(entity instanceof ServerPlayer player) || !player.m_6084_()) {
                return true;
            }

            if (this.age < CHARGE_TICKS) {
                lockPlayer(player);
                spawnChargeParticles(level, player, this.age);

                // With CHARGE_TICKS at 60 this only plays at ages 0 and 40. Pitch rises with age:
                // 0.45 at age 0, about 0.60 at age 40.
                if (this.age % 40 == 0) {
                    level.m_5594_(
                            null,
                            player.m_20183_(),
                            SoundEvents.f_12376_,
                            SoundSource.PLAYERS,
                            1.2F,
                            0.45F + this.age / 260.0F
                    );
                }

                // Age only advances on charging ticks, so the fire branch runs exactly once.
                ++this.age;
                return false;
            }

            fire(level, player);
            return true;
        }

        /**
         * Runs every charging tick. The 8-tick effects are renewed before they run out, and
         * movement is zeroed each tick. The flag set after the motion change makes the new motion
         * get sent out.
         */
        private static void lockPlayer(ServerPlayer player) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 8, false, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 8, 4, false, false, false));
            player.m_20256_(Vec3.f_82478_);
            player.f_19864_ = true;
        }

        private static void spawnChargeParticles(ServerLevel level, ServerPlayer player, int age) {
            Vec3 center = player.m_20182_().m_82520_(0.0D, 1.1D, 0.0D);
            // Growth runs from 0.35 at age 0 to about 1.33 at age 59. Ring radius, wave height and
            // inward speed all scale with it.
            double growth = 0.35D + age / (double) CHARGE_TICKS;
            // The ring gains a point every 7 ticks: 18 points at age 0, 26 at age 59.
            int points = 18 + age / 7;

            for (int i = 0; i < points; ++i) {
                double angle = age * 0.18D + (Math.PI * 2.0D * i / points);
                double radius = 1.0D + growth * 1.7D + (i % 5) * 0.10D;
                double height = center.f_82480_ + Math.sin(angle * 1.8D) * (0.55D + growth);
                Vec3 point = new Vec3(
                        center.f_82479_ + Math.cos(angle) * radius,
                        height,
                        center.f_82481_ + Math.sin(angle) * radius
                );
                // Each point moves toward the center, so the ring looks like it is drawn in.
                Vec3 velocity = center.m_82546_(point).m_82541_().m_82490_(0.18D + growth * 0.06D);

                // With a count of 0, the three offsets act as the particle's direction and the
                // last value as its speed, so each dust moves along this velocity instead of being
                // scattered.
                level.m_8767_(
                        i % 4 == 0 ? DARK_RED_DUST : RED_DUST,
                        point.f_82479_,
                        point.f_82480_,
                        point.f_82481_,
                        0,
                        velocity.f_82479_,
                        velocity.f_82480_,
                        velocity.f_82481_,
                        1.0D
                );
            }

            level.m_8767_(
                    ParticleTypes.f_123756_,
                    center.f_82479_,
                    center.f_82480_,
                    center.f_82481_,
                    Math.max(1, age / 35),
                    0.45D,
                    0.7D,
                    0.45D,
                    0.02D
            );
        }

        private static void fire(ServerLevel level, ServerPlayer player) {
            Vec3 start = player.m_146892_();
            Vec3 direction = player.m_20252_(1.0F).m_82541_();

            // A true result from the clash system takes over this attack. Nothing below runs then:
            // no blocks are removed, no lingering beam starts, and there is no end explosion.
            if (MoveClashSystem.tryStart(level, player, "Enuma Elish", start, direction, BEAM_DISTANCE, 6.2D, 780.0F, 0xCC1A1A)) return;
            // Right and up form a frame across the beam, used to sweep its cross-section.
            Vec3 right = direction.m_82537_(new Vec3(0.0D, 1.0D, 0.0D)).m_82541_();

            // When looking straight up or down, the cross product with vertical is near zero and
            // can't be normalized. Any horizontal axis will do in that case.
            if (right.m_82556_() < 0.001D) {
                right = new Vec3(1.0D, 0.0D, 0.0D);
            }

            Vec3 up = right.m_82537_(direction).m_82541_();
            Vec3 end = start.m_82549_(direction.m_82490_(BEAM_DISTANCE));
            destroyBeamBlocks(level, player, start, direction, right, up);
            // The lingering beam keeps only the dimension and player id. It aims from wherever the
            // player is looking on each of its own ticks, not from this shot's direction.
            ENUMA_BEAMS.add(new EnumaBeam(level.m_46472_(), player.m_20148_()));

            level.m_5594_(
                    null,
                    player.m_20183_(),
                    SoundEvents.f_215771_,
                    SoundSource.PLAYERS,
                    3.0F,
                    0.55F
            );
            level.m_8767_(
                    ParticleTypes.f_123747_,
                    start.f_82479_ + direction.f_82479_ * 5.0D,
                    start.f_82480_ + direction.f_82480_ * 5.0D,
                    start.f_82481_ + direction.f_82481_ * 5.0D,
                    2,
                    0.0D,
                    0.0D,
                    0.0D,
                    0.0D
            );
            // The end point is fixed at BEAM_DISTANCE along the look direction, whatever lies in
            // between. Blocks cleared just above do not stop it.
            explodeEnd(level, player, end, level.m_269111_().m_269075_(player));
        }

        /**
         * Sweeps the beam cross-section in 1-block steps from 1 to BEAM_DISTANCE along the
         * direction, trying every lattice point within BEAM_RADIUS in the right/up plane.
         */
        private static void destroyBeamBlocks(
                ServerLevel level,
                ServerPlayer player,
                Vec3 start,
                Vec3 direction,
                Vec3 right,
                Vec3 up
        ) {
            int removed = 0;

            for (double distance = 1.0D; distance <= BEAM_DISTANCE; distance += 1.0D) {
                Vec3 center = start.m_82549_(direction.m_82490_(distance));
                // ceil(4.2) = 5, so offsets run from -5 to 5. The circle test below trims the
                // corners.
                int radius = (int) Math.ceil(BEAM_RADIUS);

                for (int side = -radius; side <= radius; ++side) {
                    for (int vertical = -radius; vertical <= radius; ++vertical) {
                        // Only points inside the circular cross-section of the beam.
                        if (side * side + vertical * vertical > 17.64D) {
                            continue;
                        }

                        Vec3 point = center.m_82549_(right.m_82490_(side)).m_82549_(up.m_82490_(vertical));
                        BlockPos pos = BlockPos.m_274446_(point);

                        if (tryVaporizeBreakable(level, pos)) {
                            ++removed;
                        }
                    }
                }

                // The cap is only checked after a whole slice, so the total can pass 3500 by up to
                // one slice's worth of blocks. Neighbouring slices can map to the same block, and
                // only successful removals are counted.
                if (removed > 3500) {
                    return;
                }
            }
        }

        private static void damageBeamEntities(
                ServerLevel level,
                ServerPlayer player,
                Vec3 start,
                Vec3 direction,
                Vec3 right,
                Vec3 up,
                DamageSource source
        ) {
            AABB area = new AABB(start, start.m_82549_(direction.m_82490_(BEAM_DISTANCE)))
                    .m_82400_(7.2D);

            boolean pvpEnabled = level.m_7654_().m_129799_();

            for (LivingEntity target : level.m_6443_(
                    LivingEntity.class,
                    area,
                    LivingEntity::m_6084_
            )) {
                if (target == player) {
                    continue;
                }

                if (target instanceof Player && !pvpEnabled) {
                    continue;
                }

                // Measured from the target's mid-height, so tall and short mobs are both judged at
                // their center.
                Vec3 toTarget = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D)
                        .m_82546_(start);
                double along = toTarget.m_82526_(direction);
                double sideways = Math.abs(toTarget.m_82526_(right));
                double vertical = Math.abs(toTarget.m_82526_(up));
                double distanceFromBeamCenter = Math.sqrt(sideways * sideways + vertical * vertical);

                if (along < 0.0D || along > BEAM_DISTANCE) {
                    continue;
                }

                // Adding the target's width lets a hitbox that grazes the beam edge still count,
                // even when its center lies outside.
                if (distanceFromBeamCenter > BEAM_RADIUS + target.m_20205_()) {
                    continue;
                }

                target.m_6469_(source, boostDamage(999.0F));
                target.m_20256_(direction.m_82490_(2.40D).m_82520_(0.0D, 0.35D, 0.0D));
                target.f_19864_ = true;
            }
        }

        private static void spawnBeam(ServerLevel level, Vec3 start, Vec3 direction) {
            for (double distance = 0.0D; distance <= BEAM_DISTANCE; distance += 2.0D) {
                Vec3 point = start.m_82549_(direction.m_82490_(distance));

                level.m_8767_(
                        RED_DUST,
                        point.f_82479_,
                        point.f_82480_,
                        point.f_82481_,
                        14,
                        2.10D,
                        2.10D,
                        2.10D,
                        0.03D
                );
                level.m_8767_(
                        DARK_RED_DUST,
                        point.f_82479_,
                        point.f_82480_,
                        point.f_82481_,
                        8,
                        1.30D,
                        1.30D,
                        1.30D,
                        0.02D
                );

                if (((int) distance % 8) == 0) {
                    level.m_8767_(
                            ParticleTypes.f_123744_,
                            point.f_82479_,
                            point.f_82480_,
                            point.f_82481_,
                            4,
                            1.5D,
                            1.5D,
                            1.5D,
                            0.05D
                    );
                }
            }
        }

        /**
         * Damages every living entity in a 22-block box around the end point, then makes an
         * explosion there. The wielder is always skipped, and players are skipped when PvP is off.
         */
        private static void explodeEnd(
                ServerLevel level,
                ServerPlayer player,
                Vec3 end,
                DamageSource source
        ) {
            AABB area = new AABB(end, end).m_82400_(11.0D);
            boolean pvpEnabled = level.m_7654_().m_129799_();

            for (LivingEntity target : level.m_6443_(
                    LivingEntity.class,
                    area,
                    LivingEntity::m_6084_
            )) {
                if (target == player) {
                    continue;
                }

                if (target instanceof Player && !pvpEnabled) {
                    continue;
                }

                target.m_6469_(source, boostDamage(999.0F));
            }

            level.m_254849_(
                    player,
                    end.f_82479_,
                    end.f_82480_,
                    end.f_82481_,
                    8.0F,
                    terrainExplosion(level, Level.ExplosionInteraction.MOB)
            );
            level.m_8767_(
                    ParticleTypes.f_123812_,
                    end.f_82479_,
                    end.f_82480_,
                    end.f_82481_,
                    2,
                    0.0D,
                    0.0D,
                    0.0D,
                    0.0D
            );
            level.m_8767_(
                    RED_DUST,
                    end.f_82479_,
                    end.f_82480_,
                    end.f_82481_,
                    220,
                    7.0D,
                    4.0D,
                    7.0D,
                    0.16D
            );
            level.m_6263_(
                    null,
                    end.f_82479_,
                    end.f_82480_,
                    end.f_82481_,
                    SoundEvents.f_11913_,
                    SoundSource.PLAYERS,
                    4.0F,
                    0.65F
            );
        }
    }

    /**
     * A beam that lasts after firing. It follows the player's current aim each tick for LIFETIME
     * ticks, widening as it goes, and repeats damage and block removal at fixed intervals.
     */
    private static final class EnumaBeam {
        private static final int LIFETIME = 160;
        private static final double BEAM_DISTANCE = 80.0D;
        private static final double START_RADIUS = 2.4D;
        private static final double END_RADIUS = 8.0D;
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private int age;

        private EnumaBeam(ResourceKey<Level> dimension, UUID playerId) {
            this.dimension = dimension;
            this.playerId = playerId;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(this.dimension);

            if (level == null) {
                return true;
            }

            Entity entity = level.m_8791_(this.playerId);

            // Unlike the charge, this only needs the entity to still be a ServerPlayer. There is
            // no second check here.
            if (!(entity instanceof ServerPlayer player)) {
                return true;
            }

            Vec3 start = player.m_146892_();
            Vec3 direction = player.m_20252_(1.0F).m_82541_();
            Vec3 right = stableRight(direction);
            Vec3 up = right.m_82537_(direction).m_82541_();
            double visualRadius = currentRadius();
            DamageSource source = level.m_269111_().m_269075_(player);

            spawnPersistentBeam(level, start, direction, right, up, visualRadius);

            // At age 0 and every 8 ticks after: 20 hits over a 160-tick lifetime.
            if (this.age % 8 == 0) {
                damageTrackedBeamEntities(level, player, start, direction, right, up, visualRadius, source);
            }

            // At ages 0, 20 and so on up to 140: 8 sweeps of block removal. Each sweep has its own
            // 3500-block cap.
            if (this.age % 20 == 0) {
                EnumaCharge.destroyBeamBlocks(level, player, start, direction, right, up);
            }

            if (this.age % 20 == 0) {
                Vec3 end = start.m_82549_(direction.m_82490_(BEAM_DISTANCE));
                level.m_8767_(
                        ParticleTypes.f_123813_,
                        end.f_82479_,
                        end.f_82480_,
                        end.f_82481_,
                        6,
                        4.0D,
                        2.0D,
                        4.0D,
                        0.08D
                );
                level.m_6263_(
                        null,
                        end.f_82479_,
                        end.f_82480_,
                        end.f_82481_,
                        SoundEvents.f_11913_,
                        SoundSource.PLAYERS,
                        1.1F,
                        0.65F
                );
            }

            ++this.age;
            // Age is raised before the check, so the last tick runs at age 159 and the beam ends
            // there.
            return this.age >= LIFETIME;
        }

        /**
         * Grows in a straight line from 2.4 to 8.0 over the lifetime. At age 80 it is 2.4 + 5.6 ×
         * 0.5 = 5.2. The min holds it at END_RADIUS if age ever passes LIFETIME.
         */
        private double currentRadius() {
            double progress = Math.min(1.0D, this.age / (double) LIFETIME);
            return START_RADIUS + (END_RADIUS - START_RADIUS) * progress;
        }

        private void spawnPersistentBeam(
                ServerLevel level,
                Vec3 start,
                Vec3 direction,
                Vec3 right,
                Vec3 up,
                double radius
        ) {
            // Ring drift speed swings between 0.40 and 0.90 as age advances.
            double moving = 0.65D + Math.sin(this.age * 0.35D) * 0.25D;

            // Steps of 1.25 give 65 slices from 0 to 80.
            for (double distance = 0.0D; distance <= BEAM_DISTANCE; distance += 1.25D) {
                Vec3 center = start.m_82549_(direction.m_82490_(distance));
                double angle = this.age * 0.45D + distance * 0.30D;
                // ringA and ringB sit half a turn apart at 0.6 × radius. The angle rises with both
                // age and distance, so the pair winds along the beam and spins over time.
                Vec3 ringA = center
                        .m_82549_(right.m_82490_(Math.cos(angle) * radius * 0.60D))
                        .m_82549_(up.m_82490_(Math.sin(angle) * radius * 0.60D));
                Vec3 ringB = center
                        .m_82549_(right.m_82490_(Math.cos(angle + Math.PI) * radius * 0.60D))
                        .m_82549_(up.m_82490_(Math.sin(angle + Math.PI) * radius * 0.60D));

                level.m_8767_(
                        RED_DUST,
                        center.f_82479_,
                        center.f_82480_,
                        center.f_82481_,
                        7,
                        radius * 0.32D,
                        radius * 0.32D,
                        radius * 0.32D,
                        0.02D
                );
                level.m_8767_(
                        DARK_RED_DUST,
                        center.f_82479_,
                        center.f_82480_,
                        center.f_82481_,
                        4,
                        radius * 0.20D,
                        radius * 0.20D,
                        radius * 0.20D,
                        0.01D
                );
                level.m_8767_(
                        RED_DUST,
                        ringA.f_82479_,
                        ringA.f_82480_,
                        ringA.f_82481_,
                        0,
                        direction.f_82479_ * moving,
                        direction.f_82480_ * moving,
                        direction.f_82481_ * moving,
                        1.0D
                );
                level.m_8767_(
                        DARK_RED_DUST,
                        ringB.f_82479_,
                        ringB.f_82480_,
                        ringB.f_82481_,
                        0,
                        direction.f_82479_ * moving,
                        direction.f_82480_ * moving,
                        direction.f_82481_ * moving,
                        1.0D
                );

                // Truncating the fractional distance sum picks an uneven, shifting set of slices
                // for the extra particles.
                if (((int) (distance + this.age) % 9) == 0) {
                    level.m_8767_(
                            ParticleTypes.f_123744_,
                            center.f_82479_,
                            center.f_82480_,
                            center.f_82481_,
                            4,
                            radius * 0.4D,
                            radius * 0.4D,
                            radius * 0.4D,
                            0.03D
                    );
                    level.m_8767_(
                            ParticleTypes.f_123756_,
                            center.f_82479_,
                            center.f_82480_,
                            center.f_82481_,
                            1,
                            radius * 0.22D,
                            radius * 0.22D,
                            radius * 0.22D,
                            0.01D
                    );
                    level.m_8767_(
                            ParticleTypes.f_123810_,
                            center.f_82479_,
                            center.f_82480_,
                            center.f_82481_,
                            2,
                            radius * 0.28D,
                            radius * 0.28D,
                            radius * 0.28D,
                            0.03D
                    );
                }
            }
        }

        private static void damageTrackedBeamEntities(
                ServerLevel level,
                ServerPlayer player,
                Vec3 start,
                Vec3 direction,
                Vec3 right,
                Vec3 up,
                double radius,
                DamageSource source
        ) {
            // The box is only a coarse prefilter. Each target is then tested exactly against the
            // beam's current radius.
            AABB area = new AABB(start, start.m_82549_(direction.m_82490_(BEAM_DISTANCE)))
                    .m_82400_(radius + 3.0D);

            boolean pvpEnabled = level.m_7654_().m_129799_();

            for (LivingEntity target : level.m_6443_(
                    LivingEntity.class,
                    area,
                    LivingEntity::m_6084_
            )) {
                if (target == player) {
                    continue;
                }

                if (target instanceof Player && !pvpEnabled) {
                    continue;
                }

                Vec3 toTarget = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D)
                        .m_82546_(start);
                double along = toTarget.m_82526_(direction);
                double sideways = Math.abs(toTarget.m_82526_(right));
                double vertical = Math.abs(toTarget.m_82526_(up));
                double distanceFromBeamCenter = Math.sqrt(sideways * sideways + vertical * vertical);

                if (along < 0.0D || along > BEAM_DISTANCE) {
                    continue;
                }

                // Same test as the firing beam, but using the widening radius passed in.
                if (distanceFromBeamCenter > radius + target.m_20205_()) {
                    continue;
                }

                target.m_6469_(source, boostDamage(999.0F));
                // Replaces the target's motion rather than adding to it, throwing it along the
                // beam and slightly upward.
                target.m_20256_(direction.m_82490_(2.40D).m_82520_(0.0D, 0.35D, 0.0D));
                target.f_19864_ = true;
            }
        }
    }

    /**
     * A fixed point that pulls and hurts targets for LIFETIME ticks, then detonates once. The
     * wielder must stay findable as a Player, or the rift ends early with no detonation.
     */
    private static final class VoidRift {
        private static final int LIFETIME = 140;
        private static final double RADIUS = 8.5D;
        private final ResourceKey<Level> dimension;
        private final UUID wielderId;
        private final Vec3 center;
        private int age;

        private VoidRift(ResourceKey<Level> dimension, UUID wielderId, Vec3 center) {
            this.dimension = dimension;
            this.wielderId = wielderId;
            this.center = center;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(this.dimension);

            if (level == null) {
                return true;
            }

            Entity ownerEntity = level.m_8791_(this.wielderId);

            if (!(ownerEntity instanceof Player wielder)) {
                return true;
            }

            // Pull and damage run at ages 0 to 139. The detonation happens on the tick after, when
            // age equals LIFETIME.
            if (this.age < LIFETIME) {
                pullAndDamage(level, wielder);
                spawnRift(level);

                if (this.age % 30 == 0) {
                    level.m_6263_(
                            null,
                            this.center.f_82479_,
                            this.center.f_82480_,
                            this.center.f_82481_,
                            SoundEvents.f_215740_,
                            SoundSource.PLAYERS,
                            0.9F,
                            0.45F + this.age * 0.004F
                    );
                }

                ++this.age;
                return false;
            }

            detonate(level, wielder);
            return true;
        }

        private void pullAndDamage(ServerLevel level, Player wielder) {
            DamageSource source = level.m_269111_().m_269075_(wielder);
            boolean pvpEnabled = level.m_7654_().m_129799_();

            for (LivingEntity target : level.m_6443_(
                    LivingEntity.class,
                    new AABB(this.center, this.center).m_82400_(RADIUS),
                    LivingEntity::m_6084_
            )) {
                if (!canDamageWielderTarget(wielder, target, pvpEnabled)) {
                    continue;
                }

                Vec3 targetCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
                Vec3 toCenter = this.center.m_82546_(targetCenter);
                double distance = toCenter.m_82553_();

                // Targets almost on the center are skipped so that a near-zero vector is never
                // normalized. Targets whose center is in the box but past RADIUS are skipped too.
                if (distance <= 0.20D || distance > RADIUS) {
                    continue;
                }

                // The pull grows toward the center: 0.16 at the edge, 0.38 at the center. It is
                // added to existing motion every tick.
                double pull = 0.16D + (1.0D - distance / RADIUS) * 0.22D;
                target.m_20256_(target.m_20184_().m_82549_(toCenter.m_82541_().m_82490_(pull)));
                target.f_19864_ = true;

                // Damage and slowness only come every 10 ticks, at ages 0, 10 and so on up to 130.
                // That makes 14 hits.
                if (this.age % 10 == 0) {
                    target.m_6469_(source, boostDamage(6.0F));
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 35, 1, false, true, true));
                }
            }
        }

        private void spawnRift(ServerLevel level) {
            // Fixed world axes, so the ring always stands in the X-Y plane, whichever way the
            // wielder faces.
            Vec3 right = new Vec3(1.0D, 0.0D, 0.0D);
            Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);

            for (int i = 0; i < 44; ++i) {
                double angle = (Math.PI * 2.0D * i / 44.0D) + this.age * 0.14D;
                double radius = 2.0D + Math.sin(this.age * 0.08D + i) * 0.35D;
                Vec3 point = this.center
                        .m_82549_(right.m_82490_(Math.cos(angle) * radius))
                        .m_82549_(up.m_82490_(Math.sin(angle) * radius * 1.45D));
                Vec3 inward = this.center.m_82546_(point).m_82541_().m_82490_(0.18D);

                level.m_8767_(
                        i % 4 == 0 ? BLACK_DUST : PURPLE_DUST,
                        point.f_82479_,
                        point.f_82480_,
                        point.f_82481_,
                        0,
                        inward.f_82479_,
                        inward.f_82480_,
                        inward.f_82481_,
                        1.0D
                );
            }

            level.m_8767_(
                    ParticleTypes.f_123789_,
                    this.center.f_82479_,
                    this.center.f_82480_,
                    this.center.f_82481_,
                    18,
                    1.4D,
                    1.4D,
                    1.4D,
                    0.06D
            );
        }

        /**
         * Uses a box 2 blocks wider than the pull radius. There is no exact distance check, so box
         * corners also take the hit.
         */
        private void detonate(ServerLevel level, Player wielder) {
            DamageSource source = level.m_269111_().m_269075_(wielder);
            boolean pvpEnabled = level.m_7654_().m_129799_();

            for (LivingEntity target : level.m_6443_(
                    LivingEntity.class,
                    new AABB(this.center, this.center).m_82400_(RADIUS + 2.0D),
                    LivingEntity::m_6084_
            )) {
                if (!canDamageWielderTarget(wielder, target, pvpEnabled)) {
                    continue;
                }

                target.m_6469_(source, boostDamage(70.0F));
                Vec3 away = target.m_20182_()
                        .m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D)
                        .m_82546_(this.center);

                // A target sitting exactly on the center gets damage but no knockback, because its
                // direction can't be normalized.
                if (away.m_82556_() > 0.001D) {
                    target.m_20256_(
                            target.m_20184_()
                                    .m_82549_(away.m_82541_().m_82490_(1.60D))
                                    .m_82520_(0.0D, 0.50D, 0.0D)
                    );
                    target.f_19864_ = true;
                }
            }

            level.m_8767_(
                    ParticleTypes.f_123812_,
                    this.center.f_82479_,
                    this.center.f_82480_,
                    this.center.f_82481_,
                    1,
                    0.0D,
                    0.0D,
                    0.0D,
                    0.0D
            );
            level.m_8767_(
                    PURPLE_DUST,
                    this.center.f_82479_,
                    this.center.f_82480_,
                    this.center.f_82481_,
                    150,
                    4.0D,
                    2.5D,
                    4.0D,
                    0.16D
            );
            level.m_254849_(
                    wielder,
                    this.center.f_82479_,
                    this.center.f_82480_,
                    this.center.f_82481_,
                    3.5F,
                    Level.ExplosionInteraction.NONE
            );
            level.m_6263_(
                    null,
                    this.center.f_82479_,
                    this.center.f_82480_,
                    this.center.f_82481_,
                    SoundEvents.f_11913_,
                    SoundSource.PLAYERS,
                    1.5F,
                    0.55F
            );
        }
    }
}
