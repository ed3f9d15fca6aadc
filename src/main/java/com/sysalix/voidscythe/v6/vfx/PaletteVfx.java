/*
 * Maps particles onto the mod's four palette particle types, and emits void-shadow rings and
 * vortices. particle chooses the type; send routes one server particle send through it. vortex
 * scatters particles around a center and sends each one moving inward. ring lays them evenly on a
 * gently waving circle. The random source used is the level's own.
 */
package com.sysalix.voidscythe.v6.vfx;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class PaletteVfx {
    public enum Palette { AUTO, BLUE_WHITE, RED_BLACK, BLACK, VOID_SHADOW }

    /**
     * An explicit palette wins. Otherwise only dust is reclassified by colour: all channels below
     * 0.16 become BLACK; red over 1.25 times both others becomes RED_BLACK; blue at least red
     * becomes BLUE_WHITE. Dust of (0.10, 0.48, 1.0) becomes BLUE_WHITE, while (0.3, 0.9, 0.2) and
     * non-dust particles are returned unchanged.
     */
    public static ParticleOptions particle(Palette palette, ParticleOptions original) {
        if (palette == Palette.BLUE_WHITE) return VfxRegistries.BLUE_WHITE.get();
        if (palette == Palette.RED_BLACK) return VfxRegistries.RED_BLACK.get();
        if (palette == Palette.BLACK) return VfxRegistries.BLACK.get();
        if (palette == Palette.VOID_SHADOW) return VfxRegistries.VOID_SHADOW.get();
        if (original instanceof DustParticleOptions dust) {
            Vector3f c = dust.m_252837_();
            if (c.x() < 0.16F && c.y() < 0.16F && c.z() < 0.16F) return VfxRegistries.BLACK.get();
            if (c.x() > c.z() * 1.25F && c.x() > c.y() * 1.25F) return VfxRegistries.RED_BLACK.get();
            if (c.z() >= c.x()) return VfxRegistries.BLUE_WHITE.get();
        }
        return original;
    }

    public static void send(ServerLevel level, ParticleOptions original, Palette palette, double x, double y, double z,
                            int count, double dx, double dy, double dz, double speed) {
        level.m_8767_(particle(palette, original), x, y, z, count, dx, dy, dz, speed);
    }

    public static void vortex(ServerLevel level, Vec3 center, double radius, int points) {
        // Half the requested points, clamped to 18–72: 100 points gives 50.
        int amount = Math.min(72, Math.max(18, points / 2));
        for (int i = 0; i < amount; i++) {
            // Even spacing, with each angle jittered by up to 0.25 radians.
            double angle = (Math.PI * 2.0D * i / amount) + level.f_46441_.m_188500_() * 0.25D;
            double r = radius * (0.35D + level.f_46441_.m_188500_() * 0.65D);
            // Distance is 35–100% of the radius; height is within ±0.275 × radius.
            Vec3 p = center.m_82520_(Math.cos(angle) * r, (level.f_46441_.m_188500_() - 0.5D) * radius * 0.55D, Math.sin(angle) * r);
            Vec3 velocity = center.m_82546_(p).m_82541_().m_82490_(0.08D + level.f_46441_.m_188500_() * 0.08D);
            // A count of 0 makes the offsets act as a motion vector scaled by speed, sending each
            // particle toward the center at 0.08–0.16 per tick.
            level.m_8767_(VfxRegistries.VOID_SHADOW.get(), p.f_82479_, p.f_82480_, p.f_82481_, 0, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 1.0D);
        }
    }

    public static void ring(ServerLevel level, Vec3 center, double radius, int points) {
        // Point count clamped to 20–120.
        int amount = Math.min(120, Math.max(20, points));
        for (int i = 0; i < amount; i++) {
            double angle = Math.PI * 2.0D * i / amount;
            // Height follows two waves of 0.25 around the circle.
            Vec3 p = center.m_82520_(Math.cos(angle) * radius, Math.sin(angle * 2.0D) * 0.25D, Math.sin(angle) * radius);
            level.m_8767_(VfxRegistries.VOID_SHADOW.get(), p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.03D, 0.05D, 0.03D, 0.008D);
        }
    }

    private PaletteVfx() {}
}
