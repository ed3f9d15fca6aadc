package com.sysalix.voidscythe.item;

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
    private static final DustParticleOptions GATE_GOLD_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.78F, 0.0F), 1.25F);
    private static final DustParticleOptions EXCALIBUR_GOLD_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.86F, 0.18F), 1.45F);
    private static final DustParticleOptions EXCALIBUR_LIGHT_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.94F, 0.38F), 1.25F);
    private static final Random RANDOM = new Random();

    private static final class EnkiduChainBind {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final UUID targetId;
        private Vec3 anchor;
        private final int duration;
        private final boolean bossLike;
        private int age;
        private boolean finished;

        private static final double NORMAL_LEASH_RADIUS = 0.62;
        private static final double BOSS_LEASH_RADIUS = 1.65;
        private static final int DAMAGE_INTERVAL = 30;

        private EnkiduChainBind(ResourceKey<Level> dimension, UUID ownerId, UUID targetId, Vec3 anchor, int duration, boolean bossLike) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.targetId = targetId;
            this.anchor = anchor;
            // Binds always last at least 40 ticks, even when a shorter or zero duration is passed.
            this.duration = Math.max(40, duration);
            this.bossLike = bossLike;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) return true;

            Entity ownerEntity = level.m_8791_(ownerId);
            Entity targetEntity = level.m_8791_(targetId);
            // A missing owner, a missing or dead target, or a target that is not living ends the
            // bind at once. If the target is still living, the client effect is cleared so no
            // chain visual is left behind.
            if (!(ownerEntity instanceof ServerPlayer owner) || !(targetEntity instanceof LivingEntity target) || !target.m_6084_()) {
                if (targetEntity instanceof LivingEntity livingTarget) {
                    sendEnkiduEffect(livingTarget, 0, true);
                }
                return true;
            }

            // Checked before restraint so the bind always ends through finish, which deals the
            // final damage and plays the release effects; the finished flag keeps that from
            // running twice.
            if (age >= duration) {
                finish(level, owner, target);
                return true;
            }

            restrainTarget(target);

            // Refreshed every 20 ticks with a 30-tick lock, so the lock overlaps the next refresh
            // and never lapses while the bind runs. The remaining time is sent as duration - age,
            // for example 100 - 40 = 60.
            if (age % 20 == 0) {
                applyEnkiduPotionLock(target, 30);
                sendEnkiduEffect(target, duration - age, false);
            }

            // The age > 0 guard skips damage on the first tick, so with DAMAGE_INTERVAL 30 hits
            // land at ages 30, 60, 90 and so on. Bosses take 1.0 per hit, others 2.0.
            if (age > 0 && age % DAMAGE_INTERVAL == 0) {
                target.m_6469_(level.m_269111_().m_269104_(owner, owner), bossLike ? 1.0F : 2.0F);
                level.m_5594_(null, target.m_20183_(), SoundEvents.f_11744_, SoundSource.PLAYERS, 0.8F, 0.82F);
            }

            if (age % 6 == 0) {
                spawnChainParticles(level, target);
            }

            if (age % 28 == 0) {
                level.m_5594_(null, target.m_20183_(), SoundEvents.f_11746_, SoundSource.PLAYERS, 0.55F, 0.62F + RANDOM.nextFloat() * 0.14F);
            }

            age++;
            return false;
        }

        // Damps the target's motion and pulls it back toward the anchor when it strays past the leash radius.
        private void restrainTarget(LivingEntity target) {
            if (target instanceof Player player) {
                player.m_6858_(false);
            }

            Vec3 motion = target.m_20184_();
            double horizontalDamping = bossLike ? 0.35 : 0.04;
            // Upward motion is zeroed so the target cannot jump free. Downward motion is kept at
            // 18% so it still settles to the ground. Bosses use the same factor.
            double verticalDamping = motion.f_82480_ > 0 ? 0.0 : motion.f_82480_ * (bossLike ? 0.18 : 0.18);
            target.m_20334_(motion.f_82479_ * horizontalDamping, verticalDamping, motion.f_82481_ * horizontalDamping);
            target.f_19789_ = 0.0F;
            target.f_19864_ = true;

            Vec3 pos = target.m_20182_();
            Vec3 delta = pos.m_82546_(anchor);
            double leashRadius = bossLike ? BOSS_LEASH_RADIUS : NORMAL_LEASH_RADIUS;
            // Squared distances are compared to avoid a square root. Normal targets are leashed at
            // 0.62 (0.3844 squared), bosses at 1.65 (2.7225 squared).
            if (delta.m_165925_() > leashRadius * leashRadius) {
                // The target is moved only part of the way back, 78% for normal targets and 42%
                // for bosses. For example, a normal target 1.0 away ends about 0.22 from the
                // anchor.
                Vec3 corrected = pos.m_82549_(anchor.m_82546_(pos).m_82490_(bossLike ? 0.42 : 0.78));
                if (target instanceof ServerPlayer serverPlayer) {
                    // Server players are moved through their connection's teleport so the client
                    // accepts the new position. Other entities are moved directly.
                    serverPlayer.f_8906_.m_9774_(corrected.f_82479_, corrected.f_82480_, corrected.f_82481_, serverPlayer.m_146908_(), serverPlayer.m_146909_());
                } else {
                    target.m_6021_(corrected.f_82479_, corrected.f_82480_, corrected.f_82481_);
                }
            } else if (delta.m_165925_() < 0.12D) {
                anchor = anchor.m_165921_(pos, bossLike ? 0.015D : 0.006D);
            }
        }

        private void spawnChainParticles(ServerLevel level, LivingEntity target) {
            Vec3 center = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55D, 0.0);
            int links = 14;
            for (int i = 0; i < links; i++) {
                // Each link's angle adds age * 0.07, so the ring rotates over time. The sine term
                // makes the radius ripple by up to 0.08.
                double angle = Math.PI * 2.0D * i / links + age * 0.07D;
                double radius = 0.48D + target.m_20205_() * 0.28D + Math.sin(i * 0.7D + age * 0.1D) * 0.08D;
                double x = center.f_82479_ + Math.cos(angle) * radius;
                double z = center.f_82481_ + Math.sin(angle) * radius;
                double y = center.f_82480_ - 0.45D + (i % 4) * 0.35D;
                level.m_8767_(EXCALIBUR_LIGHT_DUST, x, y, z, 1, 0, 0, 0, 0);
                if (i % 3 == 0) {
                    level.m_8767_(GATE_GOLD_DUST, x, y, z, 0, 0, 0.015, 0, 1);
                }
            }
            level.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_, center.f_82481_, 3, 0.18, 0.45, 0.18, 0.01);
        }

        private void finish(ServerLevel level, ServerPlayer owner, LivingEntity target) {
            if (finished) return;
            finished = true;

            sendEnkiduEffect(target, 0, true);
            target.m_6469_(level.m_269111_().m_269104_(owner, owner), bossLike ? 3.0F : 6.0F);

            Vec3 center = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55D, 0.0);
            level.m_8767_(EXCALIBUR_LIGHT_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 38, 0.55, 0.55, 0.55, 0.09);
            level.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_, center.f_82481_, 18, 0.32, 0.5, 0.32, 0.05);
            // Horizontal motion is cut to a quarter on release and vertical motion is zeroed.
            // hurtMarked is set so the change reaches the client.
            target.m_20256_(target.m_20184_().m_82542_(0.25, 0.0, 0.25));
            target.f_19864_ = true;
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_11794_, SoundSource.PLAYERS, 1.25F, 0.62F);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_11738_, SoundSource.PLAYERS, 0.85F, 0.74F);
        }
    }

    private static final class ExcaliburRelease {
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private Vec3 start;
        private Vec3 end;
        private Vec3 look;
        private int age;

        private static final int CHARGE_TICKS = 24;
        private static final int AFTERGLOW_TICKS = 18;
        private static final double RANGE = 46.0;
        private static final double HALF_WIDTH = 3.8;
        private static final double HEIGHT = 15.0;

        private ExcaliburRelease(ResourceKey<Level> dimension, UUID playerId) {
            this.dimension = dimension;
            this.playerId = playerId;
        }

        /**
         * Returns true once the release is finished. It charges for ticks 0 to 23, fires on tick
         * 24, then shows afterglow until age reaches 42.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) return true;

            Entity entity = level.m_8791_(playerId);
            // If the player leaves or dies during the charge, the release ends without firing.
            if (!(entity instanceof ServerPlayer player) || !player.m_6084_()) return true;

            if (age < CHARGE_TICKS) {
                if (age % 4 == 0) spawnChargeAura(level, player, age / 4);
                lockPlayerBrief(player, 2);
            } else if (age == CHARGE_TICKS) {
                fire(level, player);
            } else {
                int afterAge = age - CHARGE_TICKS;
                // Fade drops linearly with afterglow age but never below 0.35. At afterAge 9 it is
                // 1 - 9/18 = 0.5.
                double fade = Math.max(0.35, 1.0 - afterAge / (double) AFTERGLOW_TICKS);
                spawnVerticalSlash(level, HALF_WIDTH * fade);
                spawnGroundWake(level, fade);
            }

            age++;
            return age >= CHARGE_TICKS + AFTERGLOW_TICKS;
        }

        private void fire(ServerLevel level, ServerPlayer player) {
            // start, end and look stay null until fire runs. The particle methods return early
            // until then, and breakBlocks assumes they are set.
            this.look = horizontalLook(player);
            this.start = player.m_20182_().m_82520_(0.0, 0.35, 0.0).m_82549_(look.m_82490_(1.6));
            this.end = start.m_82549_(look.m_82490_(RANGE));

            // If MoveClashSystem starts a clash, damage, block breaking, visuals and sounds here
            // are all skipped.
            if (MoveClashSystem.tryStart(
                    level,
                    player,
                    "Excalibur",
                    start,
                    look,
                    RANGE,
                    5.199999999999999,
                    210.0F,
                    0xFFE680
            )) {
                return;
            }

            DamageSource source = level.m_269111_().m_269104_(player, player);
            boolean allowPvp = level.m_7654_().m_129799_();
            Vec3 right = stableRight(look);
            // The box is padded wider than HALF_WIDTH so wide entities are gathered; the exact
            // beam test below then filters them.
            AABB area = new AABB(start, end).m_82377_(5.3, HEIGHT + 2.0, 5.3);

            for (LivingEntity target : level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
                if (!canDamageWielderTarget(player, target, allowPvp)) continue;
                Vec3 rel = target.m_146892_().m_82546_(start);
                double along = rel.m_82526_(look);
                double side = Math.abs(rel.m_82526_(right));
                double height = rel.f_82480_;
                // Targets are tested in beam-local coordinates from their eye position: distance
                // along the look, side offset, and height. Half-width and height are widened by
                // the target's own size.
                if (along < 0.0 || along > RANGE || side > HALF_WIDTH + target.m_20205_() || height < -1.5 || height > HEIGHT + target.m_20206_()) continue;

                target.m_6469_(source, boostDamage(34.0F));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 80, 0, false, true, true));
                target.m_20256_(target.m_20184_().m_82549_(look.m_82490_(1.35)).m_82520_(0.0, 0.55, 0.0));
                target.f_19864_ = true;
            }

            breakBlocks(level, player);
            spawnVerticalSlash(level, HALF_WIDTH);
            spawnGroundWake(level, 1.0);

            level.m_5594_(null, BlockPos.m_274446_(start), SoundEvents.f_11739_, SoundSource.PLAYERS, 1.4F, 0.65F);
            level.m_5594_(null, BlockPos.m_274446_(end), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.25F, 0.90F);
        }

        private void spawnChargeAura(ServerLevel level, ServerPlayer player, int pulse) {
            Vec3 center = player.m_20182_().m_82520_(0.0, 2.65, 0.0);
            level.m_8767_(EXCALIBUR_GOLD_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 70, 0.32, 0.25, 0.32, 0.0);
            level.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_, center.f_82481_, 26, 0.25, 0.25, 0.25, 0.025);

            for (int ring = 0; ring < 4; ring++) {
                double radius = 0.85 + ring * 0.42;
                double y = player.m_20186_() + 0.25 + ring * 0.48;
                // The step is 2, so only 14 of 28 evenly spaced slots are used per ring.
                for (int i = 0; i < 28; i += 2) {
                    double angle = Math.PI * 2.0 * i / 28.0 + ring * 0.35 + pulse * 0.20;
                    double x = player.m_20185_() + Math.cos(angle) * radius;
                    double z = player.m_20189_() + Math.sin(angle) * radius;
                    level.m_8767_(EXCALIBUR_LIGHT_DUST, x, y, z, 1, 0.0, 0.04, 0.0, 0.0);
                }
            }

            // The rising ring grows with each pulse. With charge pulses 0 to 5 it goes from 1.1 to
            // 2.2.
            double riseRadius = 1.1 + pulse * 0.22;
            for (int i = 0; i < 10; i++) {
                double angle = Math.PI * 2.0 * i / 10.0 + pulse * 0.42;
                double x = player.m_20185_() + Math.cos(angle) * riseRadius;
                double z = player.m_20189_() + Math.sin(angle) * riseRadius;
                level.m_8767_(EXCALIBUR_LIGHT_DUST, x, player.m_20186_() + 1.2, z, 5, 0.02, 0.85, 0.02, 0.0);
                level.m_8767_(ParticleTypes.f_123810_, x, player.m_20186_() + 1.8, z, 2, 0.02, 0.65, 0.02, 0.015);
            }
        }

        private void spawnVerticalSlash(ServerLevel level, double width) {
            if (start == null || end == null || look == null) return;
            Vec3 right = stableRight(look);
            int horizontalSteps = 54;
            int verticalSteps = 18;
            for (int s = 0; s <= horizontalSteps; s++) {
                double t = s / (double) horizontalSteps;
                Vec3 base = start.m_165921_(end, t);
                // The taper is 0.28 at both ends and 1.0 mid-beam, so the slash is widest at its
                // centre. breakBlocks uses the same taper.
                double taper = 0.28 + Math.sin(t * Math.PI) * 0.72;
                double localWidth = width * taper;
                for (int h = 0; h <= verticalSteps; h += 2) {
                    double y = HEIGHT * h / verticalSteps;
                    Vec3 point = base.m_82520_(0.0, y, 0.0);
                    level.m_8767_(EXCALIBUR_GOLD_DUST, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
                    if (h % 4 == 0) {
                        Vec3 left = point.m_82549_(right.m_82490_(-localWidth));
                        Vec3 rightPoint = point.m_82549_(right.m_82490_(localWidth));
                        level.m_8767_(EXCALIBUR_LIGHT_DUST, left.f_82479_, left.f_82480_, left.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
                        level.m_8767_(EXCALIBUR_LIGHT_DUST, rightPoint.f_82479_, rightPoint.f_82480_, rightPoint.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
                    }
                }
                if (s % 8 == 0) {
                    level.m_8767_(ParticleTypes.f_123747_, base.f_82479_, base.f_82480_ + HEIGHT * 0.5, base.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
                    level.m_8767_(ParticleTypes.f_123810_, base.f_82479_, base.f_82480_ + HEIGHT * 0.5, base.f_82481_, 6, localWidth * 0.45, 3.3, localWidth * 0.45, 0.02);
                }
            }
            level.m_8767_(ParticleTypes.f_123813_, end.f_82479_, end.f_82480_ + 1.2, end.f_82481_, 10, width, 1.2, width, 0.0);
        }

        private void spawnGroundWake(ServerLevel level, double fade) {
            if (start == null || end == null || look == null) return;
            Vec3 right = stableRight(look);
            int steps = 42;
            for (int s = 0; s <= steps; s++) {
                double t = s / (double) steps;
                Vec3 center = start.m_165921_(end, t).m_82520_(0.0, 0.12, 0.0);
                double w = HALF_WIDTH * fade * (0.35 + Math.sin(t * Math.PI) * 0.65);
                for (int side = -1; side <= 1; side += 2) {
                    Vec3 p = center.m_82549_(right.m_82490_(w * side));
                    level.m_8767_(EXCALIBUR_LIGHT_DUST, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.04, 0.02, 0.04, 0.0);
                    if (s % 8 == 0) {
                        level.m_8767_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_ + 0.35, p.f_82481_, 1, 0.03, 0.18, 0.03, 0.008);
                    }
                }
            }
        }

        private void breakBlocks(ServerLevel level, ServerPlayer player) {
            Vec3 right = stableRight(look);
            // One sample per block along the 46-block range. Max(1, along) guards the division
            // against a zero range.
            int along = (int) Math.ceil(RANGE);
            int tall = (int) Math.ceil(HEIGHT);
            for (int s = 0; s <= along; s++) {
                double t = s / (double) Math.max(1, along);
                double taper = 0.28 + Math.sin(t * Math.PI) * 0.72;
                // At least one block on each side is always swept, even where the taper is narrow
                // near the ends.
                int localWide = Math.max(1, (int) Math.ceil(HALF_WIDTH * taper));
                Vec3 base = start.m_82549_(look.m_82490_(s));
                for (int side = -localWide; side <= localWide; side++) {
                    for (int h = 0; h <= tall; h++) {
                        BlockPos pos = BlockPos.m_274446_(base.m_82549_(right.m_82490_(side)).m_82520_(0.0, h, 0.0));
                        // Only blocks the player may interact with are vaporized.
                        if (level.m_7966_(player, pos)) {
                            tryVaporizeBreakable(level, pos);
                        }
                    }
                }
            }
        }

        /**
         * The vertical component is dropped so the slash stays level. When looking straight up or
         * down, the horizontal part is near zero, so the direction comes from yaw alone.
         */
        private static Vec3 horizontalLook(ServerPlayer player) {
            Vec3 look = player.m_20252_(1.0F);
            Vec3 horizontal = new Vec3(look.f_82479_, 0.0, look.f_82481_);
            if (horizontal.m_82556_() < 0.00001) {
                return Vec3.m_82498_(0.0F, player.m_146908_()).m_82541_();
            }
            return horizontal.m_82541_();
        }
    }
}
