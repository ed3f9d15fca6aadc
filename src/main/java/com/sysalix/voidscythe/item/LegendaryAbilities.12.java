package com.sysalix.voidscythe.item;

import java.util.HashSet;
import java.util.Set;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Each effect class below keeps only a dimension key and a player UUID and re-resolves both on
 * every tick. Its tick returns true when it is finished, and also when the level or the owner can
 * no longer be found.
 */
@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegendaryAbilities {
    // Particle colours shared by the timed ability effects.
    private static final DustParticleOptions PURPLE_DUST = new DustParticleOptions(new Vector3f(0.43F, 0.00F, 0.86F), 1.45F);
    private static final DustParticleOptions BLACK_DUST = new DustParticleOptions(new Vector3f(0.02F, 0.00F, 0.05F), 1.25F);
    private static final DustParticleOptions ECLIPSE_GOLD_DUST = new DustParticleOptions(new Vector3f(0.86F, 0.58F, 0.08F), 1.18F);

    private static final class BlackSunGuillotine {
        private static final int WAIT = 40;
        private static final int BEAM_TICKS = 28;
        private static final double RADIUS = 4.2D;
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private final Vec3 center;
        private int age;

        private BlackSunGuillotine(ResourceKey<Level> dimension, UUID playerId, Vec3 center) {
            this.dimension = dimension;
            this.playerId = playerId;
            this.center = center;
        }

        /**
         * This runs once per server tick. It returns true after WAIT + BEAM_TICKS = 68 calls.
         * During the beam phase it strikes at beamAge 0, 7, 14 and 21, so four hits in total,
         * because beamAge never goes past 27.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(this.dimension);
            if (level == null) {
                return true;
            }

            Entity ownerEntity = level.m_8791_(this.playerId);
            // If the owner is not a ServerPlayer or fails the check, the effect ends early. Damage
            // is never dealt without an attacker.
            if (!(ownerEntity instanceof ServerPlayer owner) || !owner.m_6084_()) {
                return true;
            }

            // The sun sits 9 blocks above the cast point. The damage box only reaches 10 blocks up
            // from center.
            Vec3 sun = this.center.m_82520_(0.0D, 9.0D, 0.0D);
            if (this.age < WAIT) {
                spawnSun(level, sun);
            } else {
                int beamAge = this.age - WAIT;
                spawnBeam(level, sun, beamAge);
                if (beamAge % 7 == 0) {
                    damageBeam(level, owner);
                    breakBeamBlocks(level);
                }
            }

            // Age is incremented only after the work for this tick is done. The first tick
            // therefore sees age 0, and the first beam tick sees beamAge 0.
            this.age++;
            return this.age >= WAIT + BEAM_TICKS;
        }

        private void spawnSun(ServerLevel level, Vec3 sun) {
            // The ring grows as the sun charges. At age 39 the radius is 1 + 39 * 0.035 = 2.365.
            double radius = 1.0D + this.age * 0.035D;
            // Stepping i by 2 gives 16 particles per tick. The angle is still worked out over 32
            // slots, so they stay evenly spaced.
            for (int i = 0; i < 32; i += 2) {
                double angle = (Math.PI * 2.0D * i / 32.0D) + this.age * 0.09D;
                Vec3 pos = sun.m_82520_(Math.cos(angle) * radius, Math.sin(angle * 1.4D) * radius * 0.45D, Math.sin(angle) * radius);
                Vec3 pull = sun.m_82546_(pos).m_82541_().m_82490_(0.12D);
                // With a count of 0, the three offset values act as the direction of a single
                // particle and 1.0 is its speed. This pulls each speck toward the sun.
                level.m_8767_(i % 6 == 0 ? ECLIPSE_GOLD_DUST : BLACK_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, pull.f_82479_, pull.f_82480_, pull.f_82481_, 1.0D);
            }
            level.m_8767_(ParticleTypes.f_123762_, sun.f_82479_, sun.f_82480_, sun.f_82481_, 10, 0.8D, 0.8D, 0.8D, 0.02D);
        }

        private void spawnBeam(ServerLevel level, Vec3 sun, int beamAge) {
            // This samples 23 points from the sun down to 17.6 blocks below it.
            for (double y = 0.0D; y <= 18.0D; y += 0.8D) {
                Vec3 pos = sun.m_82492_(0.0D, y, 0.0D);
                // The spread of 0.924 equals RADIUS * 0.22. The gold spread of 1.344 below equals
                // RADIUS * 0.32.
                level.m_8767_(BLACK_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 7, 0.924D, 0.12D, 0.924D, 0.02D);
                if (((int) y + beamAge) % 4 == 0) {
                    level.m_8767_(ECLIPSE_GOLD_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 2, 1.344D, 0.08D, 1.344D, 0.01D);
                }
            }
        }

        private void damageBeam(ServerLevel level, ServerPlayer owner) {
            DamageSource source = level.m_269111_().m_269075_(owner);
            boolean pvp = level.m_7654_().m_129799_();
            // The box is only a coarse filter. It spans center to center + 10 vertically and is
            // widened by RADIUS on every side. The cylinder test below decides the actual hits.
            for (LivingEntity entity : level.m_6443_(LivingEntity.class, new AABB(this.center, this.center.m_82520_(0.0D, 10.0D, 0.0D)).m_82400_(RADIUS), LivingEntity::m_6084_)) {
                if (!canDamageWielderTarget(owner, entity, pvp)) {
                    continue;
                }

                double dx = entity.m_20185_() - this.center.f_82479_;
                double dz = entity.m_20189_() - this.center.f_82481_;
                // This is a horizontal distance test, so height inside the box does not matter.
                // Adding the entity width lets large mobs that touch the edge still be hit.
                if (dx * dx + dz * dz <= (RADIUS + entity.m_20205_()) * (RADIUS + entity.m_20205_())) {
                    entity.m_6469_(source, boostDamage(58.0F));
                    // The downward push is applied after the damage, and the flag is set so the
                    // changed motion is sent to clients.
                    entity.m_20256_(entity.m_20184_().m_82520_(0.0D, -0.35D, 0.0D));
                    entity.f_19864_ = true;
                }
            }
        }

        private void breakBeamBlocks(ServerLevel level) {
            // ceil(4.2) = 5 sets the square to scan. The x*x + z*z <= 17.64 test (4.2 squared)
            // trims it to the beam's circle.
            int radius = (int) Math.ceil(RADIUS);
            // Blocks from one below center to 10 above are checked, which matches the height of
            // the damage box.
            for (int y = -1; y <= 10; y++) {
                for (int x = -radius; x <= radius; x++) {
                    for (int z = -radius; z <= radius; z++) {
                        if (x * x + z * z <= 17.64D) {
                            tryVaporizeBreakable(level, BlockPos.m_274561_(this.center.f_82479_ + x, this.center.f_82480_ + y, this.center.f_82481_ + z));
                        }
                    }
                }
            }
        }
    }

    private static final class CelestialCollapse {
        private static final int LIFETIME = 54;
        private static final int DETONATE = 36;
        private static final double RADIUS = 10.0D;
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private final Vec3 center;
        private final Set<UUID> hitEntities = new HashSet<>();
        private int age;

        private CelestialCollapse(ResourceKey<Level> dimension, UUID playerId, Vec3 center) {
            this.dimension = dimension;
            this.playerId = playerId;
            this.center = center;
        }

        /**
         * This returns true after LIFETIME = 54 calls. Ages 0 to 35 pull entities in, age 36
         * detonates, and ages 36 to 53 show the aftermath.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(this.dimension);
            if (level == null) {
                return true;
            }

            Entity ownerEntity = level.m_8791_(this.playerId);
            if (!(ownerEntity instanceof ServerPlayer owner) || !owner.m_6084_()) {
                return true;
            }

            if (this.age < DETONATE) {
                pull(level, owner);
                spawnGravity(level);
            } else {
                // Detonation happens on exactly one tick. The aftermath particles start on that
                // same tick.
                if (this.age == DETONATE) {
                    detonate(level, owner);
                }
                spawnExplosionAftermath(level);
            }

            this.age++;
            return this.age >= LIFETIME;
        }

        private void pull(ServerLevel level, ServerPlayer owner) {
            boolean pvp = level.m_7654_().m_129799_();
            for (LivingEntity entity : level.m_6443_(LivingEntity.class, new AABB(this.center, this.center).m_82400_(RADIUS), LivingEntity::m_6084_)) {
                if (!canDamageWielderTarget(owner, entity, pvp)) {
                    continue;
                }

                // This aims at 45% of the entity's height instead of its feet, so the pull also
                // lifts grounded targets toward the core.
                Vec3 toCenter = this.center.m_82546_(entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.45D, 0.0D));
                // Squared distance: entities already at the core are left alone.
                if (toCenter.m_82556_() > 0.2D) {
                    // The pull adds 0.23 per tick to the existing motion instead of replacing it,
                    // so the speed builds up over the 36 pull ticks.
                    entity.m_20256_(entity.m_20184_().m_82549_(toCenter.m_82541_().m_82490_(0.23D)));
                    entity.f_19864_ = true;
                }
            }
        }

        private void spawnGravity(ServerLevel level) {
            for (int i = 0; i < 42; i += 2) {
                double progress = i / 42.0D;
                double angle = this.age * 0.24D + progress * Math.PI * 6.0D;
                double radius = RADIUS * (1.0D - progress * 0.70D);
                Vec3 pos = this.center.m_82520_(Math.cos(angle) * radius, 0.30D + progress * 4.0D, Math.sin(angle) * radius);
                Vec3 pull = this.center.m_82520_(0.0D, 1.2D, 0.0D).m_82546_(pos).m_82541_().m_82490_(0.16D);
                level.m_8767_(i % 4 == 0 ? ECLIPSE_GOLD_DUST : PURPLE_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, pull.f_82479_, pull.f_82480_, pull.f_82481_, 1.0D);
            }
            level.m_8767_(ParticleTypes.f_123789_, this.center.f_82479_, this.center.f_82480_ + 1.0D, this.center.f_82481_, 18, 2.4D, 1.4D, 2.4D, 0.08D);
        }

        private void detonate(ServerLevel level, ServerPlayer owner) {
            DamageSource source = level.m_269111_().m_269075_(owner);
            boolean pvp = level.m_7654_().m_129799_();
            // The cube is widened by RADIUS + 2. Its corners reach past that distance, so the
            // distance check below cuts it back to a sphere of 12.
            for (LivingEntity entity : level.m_6443_(LivingEntity.class, new AABB(this.center, this.center).m_82400_(RADIUS + 2.0D), LivingEntity::m_6084_)) {
                // hitEntities makes sure each UUID takes the blast damage at most once, even if
                // detonate were to run again.
                if (!canDamageWielderTarget(owner, entity, pvp) || this.hitEntities.contains(entity.m_20148_()) || entity.m_20182_().m_82554_(this.center) > RADIUS + 2.0D) {
                    continue;
                }

                this.hitEntities.add(entity.m_20148_());
                entity.m_6469_(source, boostDamage(52.0F));
                Vec3 away = entity.m_20182_().m_82546_(this.center);
                // A target standing exactly on center has no direction to normalize, so it takes
                // damage but is not knocked back.
                if (away.m_82556_() > 0.001D) {
                    entity.m_20256_(entity.m_20184_().m_82549_(away.m_82541_().m_82490_(1.8D)).m_82520_(0.0D, 0.4D, 0.0D));
                    entity.f_19864_ = true;
                }
            }

            level.m_8767_(ParticleTypes.f_123813_, this.center.f_82479_, this.center.f_82480_ + 1.0D, this.center.f_82481_, 6, 2.5D, 1.5D, 2.5D, 0.05D);
            level.m_6263_(null, this.center.f_82479_, this.center.f_82480_, this.center.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.6F, 0.55F);
        }

        private void spawnExplosionAftermath(ServerLevel level) {
            // The ring expands by 0.55 per tick. It runs from radius 1 at age 36 to 1 + 17 * 0.55
            // = 10.35 at age 53.
            double radius = 1.0D + (this.age - DETONATE) * 0.55D;
            for (int i = 0; i < 48; i += 2) {
                double angle = (Math.PI * 2.0D * i / 48.0D) + this.age * 0.06D;
                Vec3 pos = this.center.m_82520_(Math.cos(angle) * radius, 0.35D, Math.sin(angle) * radius);
                level.m_8767_(i % 5 == 0 ? ECLIPSE_GOLD_DUST : BLACK_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, Math.cos(angle) * 0.12D, 0.05D, Math.sin(angle) * 0.12D, 1.0D);
            }
        }
    }

    private static final class EclipseCataclysm {
        private static final int CHARGE_TICKS = 34;
        private static final int LINGER_TICKS = 100;
        private static final double RANGE = 62.0D;
        private static final double WIDTH = 5.2D;
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private Vec3 origin;
        private Vec3 forward;
        private int age;

        private EclipseCataclysm(ResourceKey<Level> dimension, UUID playerId) {
            this.dimension = dimension;
            this.playerId = playerId;
        }

        /**
         * This returns true after CHARGE_TICKS + LINGER_TICKS = 134 calls. The owner is held in
         * place for the first 34 ticks while the charge builds.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(this.dimension);
            if (level == null) {
                return true;
            }

            Entity ownerEntity = level.m_8791_(this.playerId);
            if (!(ownerEntity instanceof ServerPlayer owner) || !owner.m_6084_()) {
                return true;
            }

            if (this.age < CHARGE_TICKS) {
                // The lock is renewed every charge tick for 3 ticks, so it lapses soon after the
                // charge ends.
                lockPlayerBrief(owner, 3);
                spawnCharge(level, owner);
            } else {
                if (this.age == CHARGE_TICKS) {
                    // The wave direction is fixed once, when the charge is released.
                    this.origin = owner.m_146892_();
                    this.forward = owner.m_20252_(1.0F).m_82541_();
                    level.m_8767_(ParticleTypes.f_123747_, this.origin.f_82479_ + this.forward.f_82479_ * 2.0D, this.origin.f_82480_ + this.forward.f_82480_ * 2.0D, this.origin.f_82481_ + this.forward.f_82481_ * 2.0D, 2, 0.0D, 0.0D, 0.0D, 0.0D);
                    level.m_5594_(null, owner.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.8F, 0.45F);
                }
                // waveAge runs from 0 to 99.
                tickWave(level, owner, this.age - CHARGE_TICKS);
            }

            this.age++;
            return this.age >= CHARGE_TICKS + LINGER_TICKS;
        }

        private void spawnCharge(ServerLevel level, ServerPlayer owner) {
            Vec3 center = owner.m_20182_().m_82520_(0.0D, 1.1D, 0.0D);
            double build = this.age / (double) CHARGE_TICKS;
            for (int i = 0; i < 34; i += 2) {
                double angle = this.age * 0.22D + (Math.PI * 2.0D * i / 34.0D);
                double radius = 1.0D + build * 2.3D;
                Vec3 pos = center.m_82520_(Math.cos(angle) * radius, Math.sin(angle * 1.5D) * 0.9D, Math.sin(angle) * radius);
                Vec3 pull = center.m_82546_(pos).m_82541_().m_82490_(0.16D);
                level.m_8767_(i % 6 == 0 ? ECLIPSE_GOLD_DUST : BLACK_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, pull.f_82479_, pull.f_82480_, pull.f_82481_, 1.0D);
            }
            level.m_8767_(ParticleTypes.f_123789_, center.f_82479_, center.f_82480_, center.f_82481_, 14, 0.8D + build, 0.9D + build, 0.8D + build, 0.08D);
        }

        private void tickWave(ServerLevel level, ServerPlayer owner, int waveAge) {
            // origin and forward are only set on the release tick. This guard covers any call that
            // comes before them.
            if (this.origin == null || this.forward == null) {
                return;
            }

            Vec3 right = stableRight(this.forward);
            // right crossed with forward gives an up vector perpendicular to the wave plane, so
            // the arc and height tests use the player's aim instead of world Y.
            Vec3 up = right.m_82537_(this.forward).m_82541_();
            spawnWave(level, right, up, waveAge);
            if (waveAge % 8 == 0) {
                // Damage lands at waveAge 0, 8, ..., 96. The first hit deals 96 and the later
                // twelve deal 10 each.
                damageWave(level, owner, right, up, waveAge == 0 ? 96.0F : 10.0F);
            }
        }

        private void spawnWave(ServerLevel level, Vec3 right, Vec3 up, int waveAge) {
            // Narrowing starts after waveAge 12. currentWidth bottoms out at 1.2 once close
            // reaches 4.0, which happens around waveAge 24.
            double close = Math.max(0.0D, waveAge - 12.0D) * 0.35D;
            double currentWidth = Math.max(1.2D, WIDTH - close);
            // This gives 50 slices from 0 to 61.25 blocks, each with 7 particles across.
            for (double distance = 0.0D; distance <= RANGE; distance += 1.25D) {
                double wave = Math.sin(distance * 0.16D + waveAge * 0.18D);
                Vec3 center = this.origin.m_82549_(this.forward.m_82490_(distance));
                for (int i = -3; i <= 3; i++) {
                    double side = i * currentWidth * 0.28D;
                    double arc = Math.cos(i * 0.55D) * (1.5D + wave * 0.35D);
                    Vec3 pos = center.m_82549_(right.m_82490_(side)).m_82549_(up.m_82490_(arc));
                    level.m_8767_(i == 0 ? BLACK_DUST : PURPLE_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 2, 0.08D, 0.08D, 0.08D, 0.01D);
                    if ((i + waveAge) % 4 == 0) {
                        level.m_8767_(ECLIPSE_GOLD_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, this.forward.f_82479_ * 0.4D, this.forward.f_82480_ * 0.4D, this.forward.f_82481_ * 0.4D, 1.0D);
                    }
                }
            }
        }

        private void damageWave(ServerLevel level, ServerPlayer owner, Vec3 right, Vec3 up, float damage) {
            DamageSource source = level.m_269111_().m_269075_(owner);
            boolean pvp = level.m_7654_().m_129799_();
            // The box covers the whole line from origin to RANGE, widened by WIDTH + 2. The
            // projections below do the exact test.
            AABB area = new AABB(this.origin, this.origin.m_82549_(this.forward.m_82490_(RANGE))).m_82400_(WIDTH + 2.0D);
            for (LivingEntity entity : level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
                if (!canDamageWielderTarget(owner, entity, pvp)) {
                    continue;
                }

                Vec3 target = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D).m_82546_(this.origin);
                double along = target.m_82526_(this.forward);
                double side = Math.abs(target.m_82526_(right));
                double height = Math.abs(target.m_82526_(up));
                // The hit region uses the full WIDTH, not the visual currentWidth. It includes
                // targets within the entity's width to the side and within 4 blocks along up, but
                // only in front of origin and no farther than RANGE.
                if (along < 0.0D || along > RANGE || side > WIDTH + entity.m_20205_() || height > 4.0D) {
                    continue;
                }

                entity.m_6469_(source, boostDamage(damage));
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1, false, true, true));
                // Targets are pushed along the fixed forward direction, not away from the player's
                // current position.
                entity.m_20256_(entity.m_20184_().m_82549_(this.forward.m_82490_(0.55D)));
                entity.f_19864_ = true;
            }
        }
    }

}
