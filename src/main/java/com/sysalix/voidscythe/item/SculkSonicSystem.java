/*
 * Server-side helpers that spawn sculk-themed particles and sounds, plus one routine that clears
 * blocks. drawSonicBeam builds a frame of three perpendicular unit vectors along the start-to-end
 * line and calls drawEchoRing at evenly spaced stations. The other draw methods emit particle
 * clouds around a single point. vaporizeBlocks first checks a game rule and the owner's
 * permission. It then replaces the blocks inside a sphere, up to a cap.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.registry.ModGameRules;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class SculkSonicSystem {
    /**
     * Each dust option pairs an RGB color in the 0–1 range with a particle scale. These static
     * constants are shared by every call in this class.
     */
    public static final DustParticleOptions SCULK_BLUE = new DustParticleOptions(new Vector3f(0.02F, 0.42F, 0.95F), 1.35F);
    public static final DustParticleOptions DEEP_BLUE = new DustParticleOptions(new Vector3f(0.0F, 0.12F, 0.34F), 1.55F);
    public static final DustParticleOptions CYAN_ECHO = new DustParticleOptions(new Vector3f(0.25F, 0.90F, 1.0F), 1.05F);
    public static final DustParticleOptions BLACK_MIST = new DustParticleOptions(new Vector3f(0.005F, 0.010F, 0.018F), 1.65F);
    private static final BlockParticleOption SCULK_DUST = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_220855_.m_49966_());

    private SculkSonicSystem() {
    }

    public static void drawSonicBeam(ServerLevel level, Vec3 start, Vec3 end, double radius, int rings) {
        Vec3 delta = end.m_82546_(start);
        double length = delta.m_82553_();
        // A near-zero delta cannot be normalized into a usable direction, so no beam is drawn.
        if (length < 0.1D) return;
        Vec3 forward = delta.m_82541_();
        // The cross product with world up gives a sideways vector. For a straight vertical beam it
        // is close to zero, which is why the next line falls back to the x axis.
        Vec3 right = forward.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        if (right.m_82556_() < 0.001D) right = new Vec3(1.0D, 0.0D, 0.0D);
        right = right.m_82541_();
        // up completes the frame so that each ring lies in the plane across the beam rather than
        // tilting along it.
        Vec3 up = right.m_82537_(forward).m_82541_();
        for (int i = 0; i <= rings; i++) {
            // The loop is inclusive, so there are rings+1 stations. With length 10 and rings 5,
            // they fall at 0, 2, 4, 6, 8 and 10. Math.max guards rings 0, which draws only the
            // start ring.
            double along = length * i / Math.max(1, rings);
            Vec3 center = start.m_82549_(forward.m_82490_(along));
            // Ring size swings between 0.8 and 1.0 of radius. For example, i=0 gives 0.8·radius
            // and i=2 gives about 0.99·radius.
            double waveRadius = radius * (0.80D + 0.20D * Math.sin(i * 0.65D));
            drawEchoRing(level, center, right, up, waveRadius, 18);
            level.m_8767_(CYAN_ECHO, center.f_82479_, center.f_82480_, center.f_82481_, 6, radius * 0.20D, radius * 0.20D, radius * 0.20D, 0.015D);
            level.m_8767_(ParticleTypes.f_235902_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Points are evenly spaced, so 18 points sit 20° apart. right and up must be unit and
     * perpendicular for the ring to be a true circle. With 0 points the loop never runs.
     */
    public static void drawEchoRing(ServerLevel level, Vec3 center, Vec3 right, Vec3 up, double radius, int points) {
        for (int i = 0; i < points; i++) {
            double angle = (Math.PI * 2.0D) * i / points;
            Vec3 point = center.m_82549_(right.m_82490_(Math.cos(angle) * radius)).m_82549_(up.m_82490_(Math.sin(angle) * radius));
            level.m_8767_(SCULK_BLUE, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.025D, 0.025D, 0.025D, 0.0D);
        }
    }

    /**
     * Draws a horizontal ring in the x–z plane at the center's height. Points 0, 3, 6… also get
     * the extra particle, so 18 points add 6 of them.
     */
    public static void drawFlatRing(ServerLevel level, Vec3 center, double radius, int points) {
        for (int i = 0; i < points; i++) {
            double angle = (Math.PI * 2.0D) * i / points;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            level.m_8767_(SCULK_BLUE, x, center.f_82480_, z, 2, 0.035D, 0.03D, 0.035D, 0.0D);
            if (i % 3 == 0) level.m_8767_(ParticleTypes.f_235902_, x, center.f_82480_, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Each layer's count is an integer share of count: count 10 gives 10, 5, 3, 5 and 2. Below 4,
     * the last layer gets 0.
     */
    public static void drawSculkBurst(ServerLevel level, Vec3 center, double radius, int count) {
        level.m_8767_(SCULK_BLUE, center.f_82479_, center.f_82480_, center.f_82481_, count, radius, radius * 0.65D, radius, 0.12D);
        level.m_8767_(DEEP_BLUE, center.f_82479_, center.f_82480_, center.f_82481_, count / 2, radius * 0.80D, radius * 0.55D, radius * 0.80D, 0.08D);
        level.m_8767_(BLACK_MIST, center.f_82479_, center.f_82480_, center.f_82481_, count / 3, radius * 0.90D, radius * 0.60D, radius * 0.90D, 0.06D);
        level.m_8767_(SCULK_DUST, center.f_82479_, center.f_82480_, center.f_82481_, count / 2, radius * 0.55D, radius * 0.25D, radius * 0.55D, 0.12D);
        level.m_8767_(ParticleTypes.f_123745_, center.f_82479_, center.f_82480_, center.f_82481_, count / 4, radius * 0.45D, radius * 0.45D, radius * 0.45D, 0.04D);
    }

    public static void sculkGround(ServerLevel level, Vec3 center, double radius, int count) {
        // Two layers: a flat one just above the center and a sparser, taller one 0.35 higher.
        level.m_8767_(SCULK_DUST, center.f_82479_, center.f_82480_ + 0.08D, center.f_82481_, count, radius, 0.04D, radius, 0.02D);
        level.m_8767_(ParticleTypes.f_123746_, center.f_82479_, center.f_82480_ + 0.35D, center.f_82481_, count / 3, radius * 0.75D, 0.18D, radius * 0.75D, 0.02D);
    }

    public static void heartbeat(ServerLevel level, ServerPlayer player, float volume) {
        // Only the volume comes from the caller; the pitch is fixed at 0.82.
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215762_, SoundSource.PLAYERS, volume, 0.82F);
        level.m_8767_(SCULK_BLUE, player.m_20185_(), player.m_20186_() + 1.10D, player.m_20189_(), 16, 0.55D, 0.80D, 0.55D, 0.035D);
    }

    /**
     * Scans a cube of side 2·ceil(radius)+1 and keeps the positions within radius of center. For
     * example, radius 2.5 gives blockRadius 3, so 7×7×7 = 343 candidates. At most limit blocks
     * change, and limit 0 changes none.
     */
    public static void vaporizeBlocks(ServerLevel level, ServerPlayer owner, Vec3 center, double radius, int limit) {
        // Either gate ends the call before any block is read.
        if (level.m_46469_().m_46207_(ModGameRules.NO_DESTRUCT)) return;
        if (!WeaponBlockRules.canBreakBlocks(owner)) return;
        int blockRadius = (int) Math.ceil(radius);
        int changed = 0;
        BlockPos base = BlockPos.m_274446_(center);
        for (BlockPos pos : BlockPos.m_121940_(base.m_7918_(-blockRadius, -blockRadius, -blockRadius), base.m_7918_(blockRadius, blockRadius, blockRadius))) {
            // The cap is checked before the next change, so the count never exceeds limit.
            // Returning ends the scan early instead of visiting the rest of the cube.
            if (changed >= limit) return;
            if (Vec3.m_82512_(pos).m_82554_(center) > radius) continue;
            BlockState state = level.m_8055_(pos);
            // Skip air, protected blocks and anything unbreakable
            if (state.m_60795_() || state.m_60713_(Blocks.f_50752_) || state.m_60713_(Blocks.f_50375_) || state.m_60713_(Blocks.f_50272_) || state.m_60713_(Blocks.f_50448_) || state.m_60713_(Blocks.f_50447_) || state.m_60800_(level, pos) < 0.0F) continue;
            // Flag 3 combines block-update and client-notify, so neighbors react and players see
            // the change.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            changed++;
        }
    }
}
