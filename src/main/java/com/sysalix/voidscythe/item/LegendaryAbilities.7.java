package com.sysalix.voidscythe.item;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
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

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegendaryAbilities {
    private static final DustParticleOptions BLACK_DUST = new DustParticleOptions(new Vector3f(0.02F, 0.0F, 0.05F), 1.25F);
    private static final DustParticleOptions HADO_PURPLE_DUST = new DustParticleOptions(new Vector3f(0.72F, 0.05F, 1.0F), 1.45F);
    private static final DustParticleOptions HADO_PINK_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.18F, 0.78F), 1.55F);
    private static final DustParticleOptions EXCALIBUR_GOLD_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.86F, 0.18F), 1.45F);
    private static final Random RANDOM = new Random();

    /**
     * Picks living targets near the segment from start to end. Each target is measured at 0.55 of
     * its height and projected onto the line. Anything behind start or past end is skipped. The
     * rest count if their perpendicular distance is within radius plus half the target's width.
     */
    private static List<LivingEntity> collectLineTargets(ServerLevel level, ServerPlayer wielder, Vec3 start,
            Vec3 end, double radius, boolean pvp) {
        Vec3 direction = end.m_82546_(start).m_82541_();
        double range = start.m_82554_(end);
        List<LivingEntity> hits = new ArrayList<>();
        for (LivingEntity target : level.m_6443_(
                LivingEntity.class,
                new AABB(start, end).m_82400_(radius + 1.5),
                LivingEntity::m_6084_)) {
            if (!canDamageWielderTarget(wielder, target, pvp)) {
                continue;
            }
            Vec3 point = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0).m_82546_(start);
            double along = point.m_82526_(direction);
            if (along < 0.0 || along > range) {
                continue;
            }
            double side = point.m_82546_(direction.m_82490_(along)).m_82553_();
            if (side <= radius + target.m_20205_() * 0.5) {
                hits.add(target);
            }
        }
        return hits;
    }

    private static void spawnGoldenBladeTrail(
            ServerLevel level,
            Vec3 start,
            Vec3 end,
            Vec3 look,
            int points,
            double width) {
        Vec3 side = stableRight(look);
        for (int index = 0; index < points; index++) {
            // Progress runs 0..1 inclusive. Math.max keeps points == 1 from dividing by zero, and
            // points <= 0 draws nothing.
            double progress = (double) index / Math.max(1, points - 1);
            Vec3 base = start.m_165921_(end, progress);
            // The sine makes the three lanes meet at both ends and spread to full width at the
            // middle, shaping the trail like a blade.
            double wave = Math.sin(progress * Math.PI);
            for (int lane = -1; lane <= 1; lane++) {
                Vec3 point = base.m_82549_(side.m_82490_(lane * width * wave));
                level.m_8767_(
                        EXCALIBUR_GOLD_DUST,
                        point.f_82479_,
                        point.f_82480_,
                        point.f_82481_,
                        2,
                        0.04,
                        0.04,
                        0.04,
                        0.0);
                // Lane ranges from -1 to 1, so the sum can be negative. Java's % then gives a
                // negative or zero result, and only sums that are exact multiples of 4 add the
                // spark.
                if ((index + lane) % 4 == 0) {
                    level.m_8767_(
                            ParticleTypes.f_123810_,
                            point.f_82479_,
                            point.f_82480_,
                            point.f_82481_,
                            1,
                            0.03,
                            0.08,
                            0.03,
                            0.01);
                }
            }
        }
    }

    private static final class KyokaKurohitsugi {
        private static final int MAXIMUM_CHANT_SECOND = 80;
        private static final int MAXIMUM_CHANT_THIRD = 160;
        private static final int MAXIMUM_CHANT_FOURTH = 240;
        private static final int MAXIMUM_CHANT_FIFTH = 320;
        private static final int MAXIMUM_CHANT_SIXTH = 400;
        private static final int MAXIMUM_CHANT_FINAL = 470;
        private static final int MAXIMUM_HADO_TITLE = 490;
        private static final int MAXIMUM_KUROHITSUGI_TITLE = 512;
        private static final int MAXIMUM_DETONATION = 520;
        private static final int MAXIMUM_END = 560;

        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final UUID targetId;
        private final boolean maximum;
        private Vec3 center;
        private int age;

        private KyokaKurohitsugi(ResourceKey<Level> dimension, UUID ownerId, UUID targetId, Vec3 center,
                boolean maximum) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.targetId = targetId;
            this.center = center;
            this.maximum = maximum;
        }

        /**
         * Returns true when the effect is finished and should be removed. A missing dimension,
         * owner or target, or a dead target, ends it at once, so a cast never fires on a target
         * that has died or left.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) {
                return true;
            }
            ServerPlayer owner = (ServerPlayer) level.m_46003_(ownerId);
            Entity targetEntity = level.m_8791_(targetId);
            if (owner == null || !(targetEntity instanceof LivingEntity target)
                    || !target.m_6084_()) {
                return true;
            }
            // The center follows the target every tick and sits at 0.52 of its height. The cube
            // stays on a moving target until it fires.
            center = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.52, 0.0);
            // The cube edge grows with target height but has a floor. For a 1.8-tall player that
            // gives max(4.2, 4.0) = 4.2 normally and max(11.5, 9.8) = 11.5 at maximum.
            double size = maximum ? Math.max(11.5, target.m_20206_() + 8.0) : Math.max(4.2, target.m_20206_() + 2.2);
            if (maximum) {
                return tickMaximum(level, owner, target, size);
            }

            // Normal cast: dust burst for ages 0..9, the cube for 10..37, a single hit on exactly
            // age 38, and then removal once age passes 48.
            if (age < 10) {
                level.m_8767_(BLACK_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 95, 1.4, 1.6, 1.4, 0.035);
            } else if (age < 38) {
                spawnKurohitsugiCube(level, center, size, 190, 96);
            } else if (age == 38) {
                DamageSource source = level.m_269111_().m_269104_(owner, owner);
                target.m_6469_(source, boostDamage(999.0F));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 100, 2, false, true, true));
                target.m_20256_(target.m_20184_().m_82520_(0.0, 1.2, 0.0));
                // Marks the velocity as changed so the upward launch is sent to clients right
                // away.
                target.f_19864_ = true;
                level.m_8767_(BLACK_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 420, 1.4, 1.4, 1.4, 0.35);
                level.m_8767_(HADO_PURPLE_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 220, 1.8, 1.8, 1.8, 0.26);
                level.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
                level.m_5594_(null, target.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS,
                        1.6F, 0.55F);
            }
            age++;
            return age > 48;
        }

        private boolean tickMaximum(ServerLevel level, ServerPlayer owner, LivingEntity target, double size) {
            if (age == MAXIMUM_CHANT_SECOND) {
                sendKurohitsugiChant(owner, Component.m_237113_("The arrogant vessel of madness.")
                        .m_130940_(ChatFormatting.DARK_PURPLE));
            } else if (age == MAXIMUM_CHANT_THIRD) {
                sendKurohitsugiChant(owner, Component.m_237113_("Deny the seething urge to let things stun and flicker.")
                        .m_130940_(ChatFormatting.LIGHT_PURPLE));
            } else if (age == MAXIMUM_CHANT_FOURTH) {
                sendKurohitsugiChant(owner, Component.m_237113_("Disrupt the sleep.")
                        .m_130940_(ChatFormatting.DARK_GRAY));
            } else if (age == MAXIMUM_CHANT_FIFTH) {
                sendKurohitsugiChant(owner, Component.m_237113_("The crawling princess of iron.")
                        .m_130940_(ChatFormatting.DARK_PURPLE));
            } else if (age == MAXIMUM_CHANT_SIXTH) {
                sendKurohitsugiChant(owner, Component.m_237113_("The eternally self-destructing doll of mud.")
                        .m_130940_(ChatFormatting.LIGHT_PURPLE));
            } else if (age == MAXIMUM_CHANT_FINAL) {
                sendKurohitsugiChant(owner, Component.m_237113_(
                        "Unite, repulse, fill the earth, and know your own powerlessness.")
                        .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD));
            } else if (age == MAXIMUM_HADO_TITLE) {
                sendKurohitsugiHadoTitle(owner);
            } else if (age == MAXIMUM_KUROHITSUGI_TITLE) {
                sendKurohitsugiActivationTitle(owner);
            }

            // The cube runs from age 20 through 519 at 430 black and 210 edge particles per tick.
            // The literals 520 here match MAXIMUM_DETONATION, so keep them in step.
            if (age < 20) {
                level.m_8767_(BLACK_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 160, 3.0, 2.4, 3.0, 0.045);
                level.m_8767_(HADO_PURPLE_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 36, 2.7, 2.0, 2.7, 0.02);
            } else if (age < 520) {
                spawnKurohitsugiCube(level, center, size, 430, 210);
                if (age % 5 == 0) {
                    level.m_8767_(ParticleTypes.f_123762_, center.f_82479_, center.f_82480_, center.f_82481_, 90,
                            size * 0.28, size * 0.32, size * 0.28, 0.04);
                }
            } else if (age == 520) {
                DamageSource source = level.m_269111_().m_269104_(owner, owner);
                // The damage box is slightly larger than the drawn cube horizontally (0.58 of size
                // against 0.5) and about equal vertically. With size 11.5 that reaches 6.67 blocks
                // out from the center on x and z.
                AABB box = new AABB(center, center).m_82377_(size * 0.58, size * 0.52, size * 0.58);
                boolean pvp = level.m_7654_().m_129799_();
                for (LivingEntity living : level.m_6443_(LivingEntity.class, box, LivingEntity::m_6084_)) {
                    if (!canDamageWielderTarget(owner, living, pvp)) {
                        continue;
                    }
                    living.m_6469_(source, boostDamage(999.0F));
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 160, 3, false, true, true));
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 4, false, true, true));
                    // Hits are pushed out from the center and up. A target sitting at the center
                    // would give a zero vector that cannot be normalized, so it is lifted straight
                    // up.
                    Vec3 lift = living.m_20182_().m_82546_(center);
                    if (lift.m_82556_() < 0.01) {
                        lift = new Vec3(0.0, 1.0, 0.0);
                    }
                    living.m_20256_(lift.m_82541_().m_82490_(0.55).m_82520_(0.0, 1.4, 0.0));
                    living.f_19864_ = true;
                }
                level.m_8767_(BLACK_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 850,
                        size * 0.26, size * 0.28, size * 0.26, 0.42);
                level.m_8767_(HADO_PURPLE_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 420,
                        size * 0.32, size * 0.34, size * 0.32, 0.32);
                level.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_, center.f_82481_, 2, 0.0, 0.0, 0.0, 0.0);
            }
            age++;
            // Returns true once age passes 560, giving about 40 ticks of lingering after the
            // detonation before the effect is dropped.
            return age > MAXIMUM_END;
        }
    }

    private static final class KyokaSenjuTaiho {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private int age;

        private KyokaSenjuTaiho(ResourceKey<Level> dimension, UUID ownerId) {
            this.dimension = dimension;
            this.ownerId = ownerId;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) {
                return true;
            }
            ServerPlayer owner = (ServerPlayer) level.m_46003_(ownerId);
            if (owner == null) {
                return true;
            }
            // Ten orbs are placed in a row behind the owner along their right and up axes. Side
            // offsets run from -3.825 to 3.825, and even and odd orbs sit at alternating heights.
            Vec3 forward = owner.m_20252_(1.0F).m_82541_();
            Vec3 right = stableRight(forward);
            Vec3 up = right.m_82537_(forward).m_82541_();
            Vec3 origin = owner.m_146892_().m_82546_(forward.m_82490_(2.2)).m_82520_(0.0, 0.6, 0.0);
            for (int i = 0; i < 10; i++) {
                double side = (i - 4.5) * 0.85;
                double height = i % 2 == 0 ? 1.15 : 2.0;
                Vec3 orb = origin.m_82549_(right.m_82490_(side)).m_82549_(up.m_82490_(height));
                level.m_8767_(HADO_PINK_DUST, orb.f_82479_, orb.f_82480_, orb.f_82481_, 18, 0.23, 0.23, 0.23, 0.025);
                level.m_8767_(ParticleTypes.f_123810_, orb.f_82479_, orb.f_82480_, orb.f_82481_, 3, 0.15, 0.15, 0.15, 0.015);
            }
            // The volley fires once, at age 24. All ten beams converge near a point 62 blocks
            // along the look. Each end is offset by a quarter of its orb's side offset so the
            // beams do not coincide exactly.
            if (age == 24) {
                Vec3 end = hadoImpactPoint(level, owner, 62.0);
                for (int i = 0; i < 10; i++) {
                    double side = (i - 4.5) * 0.85;
                    double height = i % 2 == 0 ? 1.15 : 2.0;
                    Vec3 start = origin.m_82549_(right.m_82490_(side)).m_82549_(up.m_82490_(height));
                    fireHadoLine(level, owner, start, end.m_82549_(right.m_82490_(side * 0.25)), 1.55, 46.0F, true);
                }
                level.m_5594_(null, owner.m_20183_(), SoundEvents.f_12558_,
                        SoundSource.PLAYERS, 1.55F, 1.55F);
                // Returning true removes the effect right after firing, so the volley can only
                // happen once.
                return true;
            }
            age++;
            return false;
        }
    }

    private static void crackHado99Ground(ServerLevel level, ServerPlayer player) {
        BlockPos origin = player.m_20183_();
        int removed = 0;
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                if (x == 0 && z == 0) {
                    continue;
                }
                double distance = Math.sqrt(x * x + z * z);
                // The chance to crack falls off with distance: 0.72 - 0.06*d, for example about
                // 0.66 next to the player and about 0.48 at distance 4. The origin column is
                // skipped.
                if (distance > 4.4 || player.m_217043_().m_188500_() > 0.72 - distance * 0.06) {
                    continue;
                }
                BlockPos pos = origin.m_7918_(x, -1, z);
                // The short-circuit means only successful removals are counted. The method stops
                // after the 35th removed block.
                if (tryVaporizeBreakable(level, pos) && ++removed > 34) {
                    return;
                }
            }
        }
    }

    private static Vec3 hadoImpactPoint(ServerLevel level, ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        return eye.m_82549_(forward.m_82490_(range));
    }

    private static void fireHadoLine(ServerLevel level, ServerPlayer owner, Vec3 start, Vec3 end, double radius,
            float damage, boolean destroyBlocks) {
        Vec3 direction = end.m_82546_(start).m_82541_();
        DamageSource source = level.m_269111_().m_269104_(owner, owner);
        boolean pvp = level.m_7654_().m_129799_();
        // A set of UUIDs holds each entity to one hit per line, even though the sampled spheres
        // overlap every 0.9 blocks.
        Set<UUID> hit = new HashSet<>();
        double length = start.m_82554_(end);
        for (double distance = 0.0; distance <= length; distance += 0.9) {
            Vec3 center = start.m_82549_(direction.m_82490_(distance));
            level.m_8767_(HADO_PINK_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 8,
                    radius * 0.28, radius * 0.28, radius * 0.28, 0.02);
            level.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_, center.f_82481_, 2,
                    radius * 0.18, radius * 0.18, radius * 0.18, 0.02);
            // Blocks are carved only on steps where (int)(distance*10) is a multiple of 9. With a
            // 0.9 step, floating-point drift decides which samples qualify.
            if (destroyBlocks && (int) (distance * 10.0) % 9 == 0) {
                BlockPos blockCenter = BlockPos.m_274446_(center);
                // The carve radius is about 45% of the beam radius and at least 1. A beam radius
                // of 1.55 gives ceil(0.6975) = 1.
                int blockRadius = Math.max(1, (int) Math.ceil(radius * 0.45));
                for (int x = -blockRadius; x <= blockRadius; x++) {
                    for (int y = -blockRadius; y <= blockRadius; y++) {
                        for (int z = -blockRadius; z <= blockRadius; z++) {
                            if (x * x + y * y + z * z <= blockRadius * blockRadius) {
                                tryVaporizeBreakable(level, blockCenter.m_7918_(x, y, z));
                            }
                        }
                    }
                }
            }
            for (LivingEntity target : level.m_6443_(
                    LivingEntity.class,
                    new AABB(center, center).m_82400_(radius),
                    LivingEntity::m_6084_)) {
                if (canDamageWielderTarget(owner, target, pvp) && hit.add(target.m_20148_())) {
                    target.m_6469_(source, boostDamage(damage));
                    Vec3 push = direction.m_82490_(1.15).m_82520_(0.0, 0.18, 0.0);
                    target.m_20256_(target.m_20184_().m_82549_(push));
                    target.f_19864_ = true;
                }
            }
        }
        level.m_8767_(ParticleTypes.f_123812_, end.f_82479_, end.f_82480_, end.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        level.m_8767_(HADO_PINK_DUST, end.f_82479_, end.f_82480_, end.f_82481_, 140, 3.2, 2.2, 3.2, 0.18);
        level.m_5594_(null, BlockPos.m_274446_(end), SoundEvents.f_11913_, SoundSource.PLAYERS,
                1.25F, 0.9F);
        // The closing explosion passes ExplosionInteraction.NONE so it does not break blocks
        // itself. Terrain is removed only by the carve above.
        level.m_254849_(owner, end.f_82479_, end.f_82480_, end.f_82481_, 3.8F, Level.ExplosionInteraction.NONE);
    }

    private static void spawnKurohitsugiCube(ServerLevel level, Vec3 center, double size, int blackCount,
            int edgeCount) {
        double half = size * 0.5;
        for (int i = 0; i < blackCount; i++) {
            double x = (RANDOM.nextDouble() - 0.5) * size;
            double y = (RANDOM.nextDouble() - 0.5) * size;
            double z = (RANDOM.nextDouble() - 0.5) * size;
            // Each black point is pinned onto one random face of the cube, so the particles
            // outline a hollow shell rather than filling the volume.
            int face = RANDOM.nextInt(6);
            if (face == 0) x = -half; else if (face == 1) x = half;
            else if (face == 2) y = -half; else if (face == 3) y = half;
            else if (face == 4) z = -half; else z = half;
            level.m_8767_(BLACK_DUST, center.f_82479_ + x, center.f_82480_ + y, center.f_82481_ + z, 1, 0.015, 0.015, 0.015, 0.0);
        }
        for (int i = 0; i < edgeCount; i++) {
            double t = RANDOM.nextDouble() * size - half;
            // Twelve edges are covered by three axes with four corners each. Indices 0-3 run along
            // x, 4-7 along y, and 8-11 along z.
            int edge = RANDOM.nextInt(12);
            // edge / 4 picks the axis the edge runs along, the low two bits pick its corner on the other two axes
            double first = (edge & 1) == 0 ? -half : half;
            double second = (edge & 2) == 0 ? -half : half;
            double x;
            double y;
            double z;
            if (edge < 4) { x = t; y = first; z = second; }
            else if (edge < 8) { x = first; y = t; z = second; }
            else { x = first; y = second; z = t; }
            level.m_8767_(HADO_PURPLE_DUST, center.f_82479_ + x, center.f_82480_ + y, center.f_82481_ + z, 1, 0.01, 0.01, 0.01, 0.0);
        }
    }

    private static void sendKurohitsugiChant(ServerPlayer owner, Component line) {
        owner.m_213846_(line);
    }

    private static void sendKurohitsugiActivationTitle(ServerPlayer owner) {
        // Fade-in 4, stay 30, fade-out 10 ticks. The animation packet goes before the text packets
        // so the timings apply to this title.
        owner.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(4, 30, 10));
        owner.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237113_("Hado #90")
                .m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD)));
        owner.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(Component.m_237113_("Kurohitsugi")
                .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD, ChatFormatting.UNDERLINE)));
    }

    private static void sendKurohitsugiHadoTitle(ServerPlayer owner) {
        // The short 2-tick fade-out and the blank subtitle clear any leftover subtitle. The
        // activation title then follows 22 ticks later.
        owner.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(4, 40, 2));
        owner.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237113_("Hado #90")
                .m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD)));
        owner.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(Component.m_237119_()));
    }

}
