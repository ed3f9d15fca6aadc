/*
 * Fires a straight beam from a start point on a server player along a direction vector, shaped by
 * one of four Variant presets. fire damages each living entity whose centre lies within a radius
 * of the beam line and pushes it along the beam. It then draws particles, clears blocks along the
 * variant's blockRange unless the NO_DESTRUCT game rule is on, and for variants with a positive
 * impactRadius deals area damage with an explosion at the far end. Nothing here stops the beam at
 * blocks: targets, particles and the end point all use the full range. Players are excluded as
 * targets unless the server's m_129799_ check returns true.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.registry.ModGameRules;
import com.sysalix.voidscythe.registry.ModSounds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class CeroVariantSystem {
    private CeroVariantSystem() {
    }

    public static boolean fire(ServerPlayer player, double range, float damage, int blockRadius, Variant variant) {
        ServerLevel level = player.m_284548_();
        Vec3 start = player.m_146892_();
        Vec3 forward = player.m_20252_(1.0f).m_82541_();
        Vec3 end = start.m_82549_(forward.m_82490_(range));
        // The hit radius grows with block radius, e.g. GRAN_REY with blockRadius 2 gives 2.8 + 0.7
        // = 3.5.
        double radius = variant.beamRadius + blockRadius * 0.35;

        for (LivingEntity target : CeroVariantSystem.lineTargets(level, player, start, forward, range, radius)) {
            // Adds a flat 10 to the caller's damage, e.g. 20 becomes 30.
            target.m_6469_(level.m_269111_().m_269104_(player, player), damage + 10.0f);
            // Knockback is added to the target's current velocity along the beam direction, scaled
            // by the variant, e.g. 0.9 for OSCURAS.
            target.m_20256_(target.m_20184_().m_82549_(forward.m_82490_(variant.knockback)));
            target.f_19864_ = true;
        }

        CeroVariantSystem.drawBeam(level, start, forward, range, variant);
        // Block clearing uses the variant's blockRange rather than the range argument. With range
        // 10, RED still clears out to 18, past the drawn beam.
        CeroVariantSystem.breakBlocks(level, player, start, forward, variant.blockRange, blockRadius);
        // RED has an impactRadius of 0, so it never explodes at the end point.
        if (variant.impactRadius > 0.0) {
            CeroVariantSystem.impact(level, player, end, variant);
        }
        level.m_5594_(null, player.m_20183_(), ModSounds.BLEACH_CERO.get(), SoundSource.PLAYERS, variant.volume, variant.pitch);
        // The result is always true, whether or not anything was hit.
        return true;
    }

    private static void drawBeam(ServerLevel level, Vec3 start, Vec3 forward, double range, Variant variant) {
        // Samples start at 1.0 and step by 0.65, e.g. range 10 gives 14 points from 1.0 to 9.45.
        for (double distance = 1.0; distance <= range; distance += 0.65) {
            Vec3 pos = start.m_82549_(forward.m_82490_(distance));
            level.m_8767_(variant.primary, pos.f_82479_, pos.f_82480_, pos.f_82481_, variant.dark ? 5 : 3, variant.beamRadius * 0.2, variant.beamRadius * 0.12, variant.beamRadius * 0.2, 0.018);
            level.m_8767_(variant.accent, pos.f_82479_, pos.f_82480_, pos.f_82481_, variant.dark ? 2 : 1, variant.beamRadius * 0.14, 0.07, variant.beamRadius * 0.14, 0.012);
            // With the 0.65 step this draws on about every other sample: 1.65 gives a remainder of
            // 0.35 and draws, while 2.3 gives 1.0 and skips.
            if (variant.dark && distance % 1.3 < 0.7) {
                level.m_8767_(ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 2, variant.beamRadius * 0.18, variant.beamRadius * 0.1, variant.beamRadius * 0.18, 0.025);
            }
        }
    }

    private static void impact(ServerLevel level, ServerPlayer player, Vec3 center, Variant variant) {
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(variant.impactRadius), LivingEntity::m_6084_)) {
            // The caster is always skipped. Other players are skipped unless the server's
            // m_129799_ returns true, which is the same rule lineTargets uses.
            if (target == player || target instanceof Player && !player.f_8924_.m_129799_()) continue;
            // Impact damage also gets a flat 10, e.g. OSCURAS deals 18 + 10 = 28.
            target.m_6469_(level.m_269111_().m_269104_(player, player), variant.impactDamage + 10.0f);
        }
        level.m_8767_(variant.primary, center.f_82479_, center.f_82480_, center.f_82481_, variant.dark ? 120 : 70, variant.impactRadius * 0.38, variant.impactRadius * 0.24, variant.impactRadius * 0.38, 0.08);
        level.m_8767_(variant.accent, center.f_82479_, center.f_82480_, center.f_82481_, variant.dark ? 70 : 36, variant.impactRadius * 0.3, variant.impactRadius * 0.18, variant.impactRadius * 0.3, 0.06);
        if (variant.dark) {
            level.m_8767_(ParticleTypes.f_123755_, center.f_82479_, center.f_82480_, center.f_82481_, 36, variant.impactRadius * 0.25, variant.impactRadius * 0.18, variant.impactRadius * 0.25, 0.05);
        }
        level.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_, center.f_82481_, variant.dark ? 2 : 1, 0.0, 0.0, 0.0, 0.0);
        // Explosion strength is 3.4 for dark variants and 2.1 otherwise, passed with
        // ExplosionInteraction.NONE.
        level.m_254849_(player, center.f_82479_, center.f_82480_, center.f_82481_, variant.dark ? 3.4f : 2.1f, Level.ExplosionInteraction.NONE);
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11913_, SoundSource.PLAYERS, variant.dark ? 1.25f : 0.8f, variant.dark ? 0.55f : 0.9f);
    }

    private static List<LivingEntity> lineTargets(ServerLevel level, ServerPlayer player, Vec3 start, Vec3 forward, double range, double radius) {
        // The box from start to end, grown by radius + 2, is only a coarse prefilter. The lambda
        // below does the exact line test.
        AABB area = new AABB(start, start.m_82549_(forward.m_82490_(range))).m_82400_(radius + 2.0);
        return level.m_6443_(LivingEntity.class, area, target -> {
            if (target == player || !target.m_6084_() || target instanceof Player && !player.f_8924_.m_129799_()) {
                return false;
            }
            // Offset from the beam start to the target's mid-height point.
            Vec3 center = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0).m_82546_(start);
            double along = center.m_82526_(forward);
            // Targets behind the start point or beyond range are rejected.
            if (along < 0.0 || along > range) {
                return false;
            }
            // This is the perpendicular offset from the beam line. A target counts as hit when it
            // is within radius plus its m_20205_ width, e.g. 3.5 + 0.6 = 4.1.
            Vec3 closest = center.m_82546_(forward.m_82490_(along));
            return closest.m_82553_() <= radius + target.m_20205_();
        });
    }

    private static void breakBlocks(ServerLevel level, ServerPlayer player, Vec3 start, Vec3 forward, double range, int radius) {
        // When the NO_DESTRUCT game rule is on, no blocks are changed at all.
        if (level.m_46469_().m_46207_(ModGameRules.NO_DESTRUCT)) {
            return;
        }
        // Steps one block at a time and clears a cube of side 2r+1 around each step, e.g. r=1
        // checks 27 positions. Neighbouring cubes overlap, so many positions are checked more than
        // once.
        for (double distance = 1.0; distance <= range; distance += 1.0) {
            BlockPos base = BlockPos.m_274446_(start.m_82549_(forward.m_82490_(distance)));
            for (int x = -radius; x <= radius; ++x) {
                for (int y = -radius; y <= radius; ++y) {
                    for (int z = -radius; z <= radius; ++z) {
                        BlockPos pos = base.m_7918_(x, y, z);
                        BlockState state = level.m_8055_(pos);
                        // Skips states that pass m_60795_, the Blocks.f_50752_ block and any state
                        // with a negative m_60800_ value.
                        if (state.m_60795_() || state.m_60734_() == Blocks.f_50752_ || state.m_60800_(level, pos) < 0.0f) continue;
                        // Replaces the block with the default state of Blocks.f_50016_ using
                        // update flag 3.
                        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        }
    }

    private static DustParticleOptions dust(float red, float green, float blue, float scale) {
        return new DustParticleOptions(new Vector3f(red, green, blue), scale);
    }

    /**
     * Constructor order is primary dust, accent dust, beamRadius, blockRange, impactRadius,
     * impactDamage, knockback, volume, pitch, dark. Only OSCURAS is dark, and only RED has no
     * impact.
     */
    public static enum Variant {
        RED(CeroVariantSystem.dust(1.0f, 0.05f, 0.02f, 1.25f), CeroVariantSystem.dust(1.0f, 0.38f, 0.15f, 1.0f), 1.7, 18.0, 0.0, 0.0f, 0.55, 1.1f, 0.95f, false),
        GRAN_REY(CeroVariantSystem.dust(0.55f, 0.12f, 1.0f, 1.35f), CeroVariantSystem.dust(0.85f, 0.24f, 1.0f, 1.05f), 2.8, 28.0, 5.5, 12.0f, 0.7, 1.35f, 0.75f, false),
        GREEN(CeroVariantSystem.dust(0.0f, 0.95f, 0.25f, 1.35f), CeroVariantSystem.dust(0.62f, 1.0f, 0.45f, 1.05f), 1.9, 20.0, 4.2, 9.0f, 0.65, 1.18f, 0.88f, false),
        OSCURAS(CeroVariantSystem.dust(0.0f, 0.0f, 0.0f, 1.55f), CeroVariantSystem.dust(0.0f, 0.9f, 0.22f, 1.25f), 3.25, 32.0, 7.2, 18.0f, 0.9, 1.45f, 0.62f, true);

        private final DustParticleOptions primary;
        private final DustParticleOptions accent;
        /**
         * Base radius of the hit line, which also scales how far beam particles spread.
         */
        private final double beamRadius;
        /**
         * How far along the beam blocks are cleared, measured independently of the beam's range.
         */
        private final double blockRange;
        /**
         * A value of 0 or less disables the end-point impact entirely.
         */
        private final double impactRadius;
        private final float impactDamage;
        private final double knockback;
        private final float volume;
        private final float pitch;
        /**
         * When true, adds particle counts and extra particle types and uses the stronger explosion
         * and lower impact sound values.
         */
        private final boolean dark;

        private Variant(DustParticleOptions primary, DustParticleOptions accent, double beamRadius, double blockRange, double impactRadius, float impactDamage, double knockback, float volume, float pitch, boolean dark) {
            this.primary = primary;
            this.accent = accent;
            this.beamRadius = beamRadius;
            this.blockRange = blockRange;
            this.impactRadius = impactRadius;
            this.impactDamage = impactDamage;
            this.knockback = knockback;
            this.volume = volume;
            this.pitch = pitch;
            this.dark = dark;
        }
    }
}
