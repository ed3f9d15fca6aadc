package com.sysalix.voidscythe.item;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import net.minecraft.core.BlockPos;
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
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegendaryAbilities {
    private static final DustParticleOptions PURPLE_DUST = new DustParticleOptions(new Vector3f(0.43F, 0.0F, 0.86F), 1.45F);
    private static final DustParticleOptions BLACK_DUST = new DustParticleOptions(new Vector3f(0.02F, 0.0F, 0.05F), 1.25F);
    private static final Random RANDOM = new Random();

    /**
     * Ring that follows the wielder, pulling and slowing nearby targets each tick,
     * then bursts outward once its lifetime runs out.
     */
    private static final class EventHorizonField {
        private final ResourceKey<Level> dimension;
        private final UUID wielderId;
        private Vec3 center;
        private final int lifetime;
        private final double radius;
        private final float burstDamage;
        private int age;

        private EventHorizonField(ResourceKey<Level> dimension, UUID wielderId, Vec3 center, int lifetime,
                                  double radius, float burstDamage) {
            this.dimension = dimension;
            this.wielderId = wielderId;
            this.center = center;
            this.lifetime = lifetime;
            this.radius = radius;
            this.burstDamage = burstDamage;
        }

        /**
         * Runs once per server tick. Returning true ends the field and false keeps it alive for
         * another tick. A missing level or a wielder who is not a loaded player also ends it, and
         * in that case no burst happens.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) {
                return true;
            }

            Entity ownerEntity = level.m_8791_(wielderId);
            if (!(ownerEntity instanceof Player wielder)) {
                return true;
            }

            // The field is active for ticks 0 to lifetime-1, and the burst fires on the following
            // tick. With a lifetime of 100, that is 100 pull ticks and then the burst on the 101st
            // call.
            if (age < lifetime) {
                // The ring is re-anchored 0.9 blocks above the wielder's position every tick, so
                // it moves with them. The burst uses the last anchored point.
                center = wielder.m_20182_().m_82520_(0.0D, 0.9D, 0.0D);
                pullRing(level, wielder);
                spawnHorizon(level);
                age++;
                return false;
            }

            burst(level, wielder);
            return true;
        }

        private void pullRing(ServerLevel level, Player wielder) {
            DamageSource source = level.m_269111_().m_269104_(wielder, wielder);
            boolean pvp = level.m_7654_().m_129799_();

            // The query box is a cube of half-size radius. The distance check below trims this
            // cube to a sphere measured from each target's mid-height.
            List<LivingEntity> targets = level.m_6443_(
                    LivingEntity.class,
                    new AABB(center, center).m_82400_(radius),
                    LivingEntity::m_6084_);

            for (LivingEntity target : targets) {
                if (!canDamageWielderTarget(wielder, target, pvp)) {
                    continue;
                }

                Vec3 targetCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
                Vec3 toward = center.m_82546_(targetCenter);
                double distance = toward.m_82553_();
                // Targets within 0.3 of the center are skipped so the direction is never taken
                // from a near-zero vector. Targets in the cube corners beyond the radius are
                // skipped as well.
                if (distance <= 0.3D || distance > radius) {
                    continue;
                }

                // Existing velocity is damped to 70% before the inward pull of 0.18 is added. This
                // keeps repeated pulls from piling up into runaway speed.
                target.m_20256_(target.m_20184_()
                        .m_82490_(0.7D)
                        .m_82549_(toward.m_82541_().m_82490_(0.18D)));
                target.f_19864_ = true;
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 2, false, true, true));
                // Damage lands on ages 0, 10, 20 and so on. A lifetime of 100 gives 10 hits.
                if (age % 10 == 0) {
                    target.m_6469_(source, boostDamage(4.0F));
                }
            }
        }

        private void spawnHorizon(ServerLevel level) {
            int points = 84;
            for (int i = 0; i < points; i++) {
                // The 84 points are spaced evenly and the whole ring turns 0.04 rad per tick. The
                // wave changes the radius by up to ±0.25 and the height by up to ±0.05.
                double angle = i * Math.PI * 2.0D / points + age * 0.04D;
                double wave = Math.sin(age * 0.10D + i * 0.25D) * 0.25D;
                Vec3 pos = center.m_82520_(
                        Math.cos(angle) * (radius + wave),
                        0.05D + wave * 0.2D,
                        Math.sin(angle) * (radius + wave));
                level.m_8767_(
                        i % 5 == 0 ? BLACK_DUST : PURPLE_DUST,
                        pos.f_82479_, pos.f_82480_, pos.f_82481_,
                        0, -Math.cos(angle) * 0.16D, 0.01D, -Math.sin(angle) * 0.16D, 1.0D);
            }
        }

        private void burst(ServerLevel level, Player wielder) {
            DamageSource source = level.m_269111_().m_269104_(wielder, wielder);
            boolean pvp = level.m_7654_().m_129799_();

            // The burst reaches 1.5 blocks further than the pull and has no distance cutoff.
            // Anything inside the cube is hit, including the corners.
            List<LivingEntity> targets = level.m_6443_(
                    LivingEntity.class,
                    new AABB(center, center).m_82400_(radius + 1.5D),
                    LivingEntity::m_6084_);
            for (LivingEntity target : targets) {
                if (!canDamageWielderTarget(wielder, target, pvp)) {
                    continue;
                }

                target.m_6469_(source, boostDamage(burstDamage));
                Vec3 away = target.m_20182_().m_82546_(center);
                // Push-away is skipped when a target sits almost exactly on the center, where
                // there is no usable direction. Damage still applies in that case.
                if (away.m_82556_() > 0.001D) {
                    target.m_20256_(target.m_20184_()
                            .m_82549_(away.m_82541_().m_82490_(1.1D))
                            .m_82520_(0.0D, 0.25D, 0.0D));
                    target.f_19864_ = true;
                }
            }

            level.m_8767_(ParticleTypes.f_235902_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.m_8767_(BLACK_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 120, radius * 0.35D, 0.8D, radius * 0.35D, 0.14D);
            level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_215771_, SoundSource.PLAYERS, 1.2F, 0.55F);
        }
    }

    /** Roots a single target in place with periodic damage, then finishes it with a heavy hit. */
    private static final class VoidPrison {
        private static final int LIFETIME = 100;
        private static final double RADIUS = 3.1D;

        private final ResourceKey<Level> dimension;
        private final UUID wielderId;
        private final UUID targetId;
        private Vec3 center;
        private int age;

        private VoidPrison(ResourceKey<Level> dimension, UUID wielderId, UUID targetId, Vec3 center) {
            this.dimension = dimension;
            this.wielderId = wielderId;
            this.targetId = targetId;
            this.center = center;
        }

        /**
         * Ends early if the wielder or the target is gone or no longer alive. In that case the
         * finishing hit never lands.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) {
                return true;
            }

            Entity ownerEntity = level.m_8791_(wielderId);
            Entity targetEntity = level.m_8791_(targetId);
            if (!(ownerEntity instanceof Player wielder) || !(targetEntity instanceof LivingEntity target) || !target.m_6084_()) {
                return true;
            }

            // The center follows the target's mid-height every tick, including the final tick, so
            // the finishing effects appear on the target.
            center = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
            // There are 100 holding ticks (ages 0 to 99) with 10 periodic hits. The finishing hit
            // comes on the 101st call.
            if (age < LIFETIME) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 12, 7, false, true, true));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 1, false, true, true));
                // Velocity is cut to 18% each tick without adding any new push, which pins the
                // target close to where it stands.
                target.m_20256_(target.m_20184_().m_82490_(0.18D));
                target.f_19864_ = true;
                if (age % 10 == 0) {
                    target.m_6469_(level.m_269111_().m_269075_(wielder), boostDamage(5.0F));
                }
                spawnPrison(level);
                age++;
                return false;
            }

            target.m_6469_(level.m_269111_().m_269075_(wielder), boostDamage(60.0F));
            level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_, 2, 0.4D, 0.4D, 0.4D, 0.02D);
            level.m_8767_(PURPLE_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 80, 1.6D, 1.8D, 1.6D, 0.12D);
            level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11983_, SoundSource.PLAYERS, 1.4F, 0.4F);
            return true;
        }

        private void spawnPrison(ServerLevel level) {
            for (int ring = 0; ring < 4; ring++) {
                // There are four rings, starting 1.1 below the center and spaced 0.75 apart,
                // covering -1.1 to +1.15. Even and odd rings turn in opposite directions.
                double y = center.f_82480_ - 1.1D + ring * 0.75D;
                for (int i = 0; i < 48; i++) {
                    double angle = i * Math.PI * 2.0D / 48.0D + age * 0.05D * (ring % 2 == 0 ? 1 : -1);
                    Vec3 pos = new Vec3(
                            center.f_82479_ + Math.cos(angle) * RADIUS,
                            y,
                            center.f_82481_ + Math.sin(angle) * RADIUS);
                    level.m_8767_(ring % 2 == 0 ? BLACK_DUST : PURPLE_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 0.0D, 0.06D, 0.0D, 1.0D);
                }
            }
        }
    }

    /** Charges at a fixed point while pulling targets inward, then detonates and carves a crater. */
    private static final class AbyssalJudgement {
        private static final int CHARGE_TICKS = 100;
        private static final double RADIUS = 24.0D;

        private final ResourceKey<Level> dimension;
        private final UUID wielderId;
        /**
         * The center is fixed when the effect is created and never follows the wielder.
         */
        private final Vec3 center;
        private int age;

        private AbyssalJudgement(ResourceKey<Level> dimension, UUID wielderId, Vec3 center) {
            this.dimension = dimension;
            this.wielderId = wielderId;
            this.center = center;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) {
                return true;
            }
            Entity ownerEntity = level.m_8791_(wielderId);
            if (!(ownerEntity instanceof Player wielder)) {
                return true;
            }

            if (age < CHARGE_TICKS) {
                pull(level, wielder);
                spawnCharge(level);
                // The sound plays at ages 0, 25, 50 and 75, with pitch rising from 0.45 to 0.75.
                if (age % 25 == 0) {
                    level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_12288_, SoundSource.PLAYERS, 1.0F, 0.45F + age * 0.004F);
                }
                age++;
                return false;
            }

            detonate(level, wielder);
            return true;
        }

        private void pull(ServerLevel level, Player wielder) {
            DamageSource source = level.m_269111_().m_269104_(wielder, wielder);
            boolean pvp = level.m_7654_().m_129799_();
            List<LivingEntity> targets = level.m_6443_(
                    LivingEntity.class,
                    new AABB(center, center).m_82400_(RADIUS),
                    LivingEntity::m_6084_);

            for (LivingEntity target : targets) {
                if (!canDamageWielderTarget(wielder, target, pvp)) {
                    continue;
                }
                Vec3 targetCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
                Vec3 toward = center.m_82546_(targetCenter);
                double distance = toward.m_82553_();
                // The direction guard here is 0.4, a little wider than the ring's 0.3.
                if (distance <= 0.4D || distance > RADIUS) {
                    continue;
                }

                // The pull grows toward the center. It is 0.10 at the 24-block edge and 0.225 at
                // 12 blocks. Nothing damps it, so it adds onto existing velocity every tick.
                target.m_20256_(target.m_20184_().m_82549_(toward.m_82541_().m_82490_(0.10D + (1.0D - distance / RADIUS) * 0.25D)));
                target.f_19864_ = true;
                // Hits land on ages 0, 20, 40, 60 and 80, which is five times during the charge.
                if (age % 20 == 0) {
                    target.m_6469_(source, boostDamage(8.0F));
                    target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 80, 0, false, true, true));
                }
            }
        }

        private void spawnCharge(ServerLevel level) {
            // Progress runs from 0 to 0.99. The particle radius shrinks from 24 to about 6.9 by
            // the last charge tick.
            double progress = age / (double) CHARGE_TICKS;
            double currentRadius = RADIUS * (1.0D - progress * 0.72D);
            for (int i = 0; i < 120; i++) {
                // Only the points whose parity matches the age are drawn, so 60 of the 120 points
                // appear each tick, alternating between ticks.
                if (i % 2 != age % 2) {
                    continue;
                }
                double angle = i * Math.PI * 2.0D / 120.0D + age * 0.06D;
                double y = center.f_82480_ + Math.sin(angle * 2.0D + age * 0.08D) * 2.4D;
                Vec3 pos = new Vec3(center.f_82479_ + Math.cos(angle) * currentRadius, y, center.f_82481_ + Math.sin(angle) * currentRadius);
                Vec3 velocity = center.m_82546_(pos).m_82541_().m_82490_(0.20D + progress * 0.28D);
                level.m_8767_(i % 5 == 0 ? BLACK_DUST : PURPLE_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 1.0D);
            }
            level.m_8767_(ParticleTypes.f_123789_, center.f_82479_, center.f_82480_, center.f_82481_, 30, currentRadius * 0.18D, 1.8D, currentRadius * 0.18D, 0.08D);
        }

        private void detonate(ServerLevel level, Player wielder) {
            DamageSource source = level.m_269111_().m_269104_(wielder, wielder);
            boolean pvp = level.m_7654_().m_129799_();
            double horizontalRadius = RADIUS;
            double verticalRadius = 10.0D;
            // Vertical reach is 10 against a horizontal reach of 24. The sphere check below then
            // drops anything further than 24 blocks from the center.
            List<LivingEntity> targets = level.m_6443_(
                    LivingEntity.class,
                    new AABB(center, center).m_82377_(horizontalRadius, verticalRadius, horizontalRadius),
                    LivingEntity::m_6084_);

            for (LivingEntity target : targets) {
                if (!canDamageWielderTarget(wielder, target, pvp)) {
                    continue;
                }
                // The distance is measured from the target's feet, not from its mid-height as in
                // the pull.
                double distance = target.m_20182_().m_82554_(center);
                if (distance > RADIUS) {
                    continue;
                }
                // Damage falls off with distance but is floored at 80. For example, d=0 gives 180,
                // d=12 gives about 113, and from roughly d=18 outward the floor of 80 applies, up
                // to the 24-block limit.
                float damage = (float) Math.max(80.0D, 180.0D * (1.0D - distance / (RADIUS * 1.35D)));
                target.m_6469_(source, boostDamage(damage));
                Vec3 away = target.m_20182_().m_82546_(center);
                if (away.m_82556_() > 0.001D) {
                    target.m_20256_(target.m_20184_().m_82549_(away.m_82541_().m_82490_(2.2D)).m_82520_(0.0D, 0.75D, 0.0D));
                    target.f_19864_ = true;
                }
            }

            // Randomly vaporize about a third of the breakable blocks inside the crater sphere
            int crater = 10;
            // The crater is a sphere of radius 10 flattened to y -5..4. Each position inside it
            // passes the roll with probability 1/3.
            for (int x = -crater; x <= crater; x++) {
                for (int y = -5; y <= 4; y++) {
                    for (int z = -crater; z <= crater; z++) {
                        if (x * x + y * y + z * z > crater * crater || RANDOM.nextInt(3) != 0) {
                            continue;
                        }
                        tryVaporizeBreakable(level, BlockPos.m_274561_(center.f_82479_ + x, center.f_82480_ + y, center.f_82481_ + z));
                    }
                }
            }

            // The blast uses interaction NONE, so block removal is limited to the random
            // vaporizing above.
            level.m_254849_(wielder, center.f_82479_, center.f_82480_, center.f_82481_, 8.0F, Level.ExplosionInteraction.NONE);
            level.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_, center.f_82481_, 2, 0.0D, 0.0D, 0.0D, 0.0D);
            level.m_8767_(BLACK_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 260, 8.0D, 4.0D, 8.0D, 0.25D);
            level.m_8767_(PURPLE_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 220, 10.0D, 4.0D, 10.0D, 0.22D);
            level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 2.0F, 0.42F);
            level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_215771_, SoundSource.PLAYERS, 1.7F, 0.45F);
        }
    }

    /** Drags living entities and items toward a point, then collapses in an explosion. */
    private static final class VoidBlackHole {
        private static final int LIFETIME = 120;
        private static final double RADIUS = 9.0D;

        private final ResourceKey<Level> dimension;
        private final UUID wielderId;
        private final Vec3 center;
        private int age;

        private VoidBlackHole(ResourceKey<Level> dimension, UUID wielderId, Vec3 center) {
            this.dimension = dimension;
            this.wielderId = wielderId;
            this.center = center;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) {
                return true;
            }

            Entity owner = level.m_8791_(wielderId);
            if (!(owner instanceof Player wielder)) {
                return true;
            }

            // There are 120 pull ticks (ages 0 to 119) before the collapse.
            if (age < LIFETIME) {
                pullEntities(level, wielder);
                spawnParticles(level);
                if (age % 25 == 0) {
                    level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_215740_, SoundSource.PLAYERS, 1.0F, 0.5F + age * 0.004F);
                }
                age++;
                return false;
            }

            collapse(level, wielder);
            return true;
        }

        private void pullEntities(ServerLevel level, Player wielder) {
            AABB area = new AABB(center, center).m_82400_(RADIUS);
            DamageSource source = level.m_269111_().m_269075_(wielder);
            // Both living entities and item entities are pulled. The wielder is skipped here and
            // in the collapse.
            for (Entity entity : level.m_6249_(wielder, area, Entity::m_6084_)) {
                if (entity == wielder || !(entity instanceof LivingEntity) && !(entity instanceof ItemEntity)) {
                    continue;
                }
                Vec3 entityCenter = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
                Vec3 toward = center.m_82546_(entityCenter);
                double distance = toward.m_82553_();
                // Only entities between 0.2 and 9 blocks from the center, measured from their
                // mid-height, are moved.
                if (distance < 0.2D || distance > RADIUS) {
                    continue;
                }
                // The pull is 0.18 at the edge and rises toward 0.40 near the center. It is added
                // to velocity undamped.
                double pull = 0.18D + 0.22D * (1.0D - distance / RADIUS);
                entity.m_20256_(entity.m_20184_().m_82549_(toward.m_82541_().m_82490_(pull)));
                entity.f_19864_ = true;
                // Only living entities take damage, on ages 0, 10 and so on up to 110, which is 12
                // hits.
                if (entity instanceof LivingEntity living && age % 10 == 0) {
                    living.m_6469_(source, boostDamage(4.0F));
                }
            }
        }

        private void spawnParticles(ServerLevel level) {
            int count = 38;
            for (int i = 0; i < count; i++) {
                double angle = age * 0.22D + i * Math.PI * 2.0D / count;
                // The spiral radius shrinks 0.025 per tick from about 5.85 to 6.45, depending on
                // i%6. By age 119 it is about 2.9 to 3.5, and it never drops below 0.45.
                double radius = Math.max(0.45D, RADIUS * 0.65D - age * 0.025D + (i % 6) * 0.12D);
                double y = center.f_82480_ + Math.sin(angle * 1.6D) * 1.6D;
                Vec3 pos = new Vec3(center.f_82479_ + Math.cos(angle) * radius, y, center.f_82481_ + Math.sin(angle) * radius);
                Vec3 velocity = center.m_82546_(pos).m_82541_().m_82490_(0.28D);
                level.m_8767_(i % 3 == 0 ? BLACK_DUST : PURPLE_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 1.0D);
            }
            level.m_8767_(ParticleTypes.f_123789_, center.f_82479_, center.f_82480_, center.f_82481_, 22, 2.4D, 1.6D, 2.4D, 0.08D);
        }

        private void collapse(ServerLevel level, Player wielder) {
            DamageSource source = level.m_269111_().m_269075_(wielder);
            AABB area = new AABB(center, center).m_82400_(RADIUS + 2.0D);
            for (LivingEntity entity : level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
                if (entity == wielder) {
                    continue;
                }
                double distanceSqr = entity.m_20238_(center);
                // This trims the query cube to a sphere of radius 11. Entities in the cube corners
                // are left untouched.
                if (distanceSqr <= (RADIUS + 2.0D) * (RADIUS + 2.0D)) {
                    entity.m_6469_(source, boostDamage(38.0F));
                    // The push direction is taken from 40% of the entity's height, so entities
                    // standing at the center still get a direction from their height offset.
                    Vec3 away = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.4D, 0.0D).m_82546_(center);
                    if (away.m_82556_() > 0.001D) {
                        entity.m_20256_(entity.m_20184_().m_82549_(away.m_82541_().m_82490_(1.4D)).m_82520_(0.0D, 0.45D, 0.0D));
                    }
                    entity.f_19864_ = true;
                }
            }
            level.m_254849_(wielder, center.f_82479_, center.f_82480_, center.f_82481_, 4.5F, Level.ExplosionInteraction.NONE);
            level.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.m_8767_(PURPLE_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 180, 5.0D, 2.6D, 5.0D, 0.15D);
            level.m_8767_(BLACK_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 120, 4.0D, 2.0D, 4.0D, 0.12D);
            level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.7F, 0.45F);
        }
    }
}
