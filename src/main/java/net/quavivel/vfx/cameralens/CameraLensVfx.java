/*
 * Turns a base field of view into a lensed one: apply scales it toward a profile's compression and
 * adds a sine wobble, while the pressure helpers widen it along a charge-time curve and fade that
 * widening after release.
 */
package net.quavivel.vfx.cameralens;

import net.minecraft.util.Mth;

public final class CameraLensVfx {
    private CameraLensVfx() {}

    public static float apply(float authoredFov, CameraLensProfile profile, double time, float strength) {
        if (profile == null || profile.isIdentity()) {
            return authoredFov;
        }
        float envelope = Mth.m_14036_(strength, 0.0f, 1.0f);
        // Strength blends from the authored FOV toward the compressed one; e.g. 70 at compression
        // 1.2 and strength 0.5 gives lerp(0.5, 70, 84) = 77.
        float compressed = Mth.m_14179_(envelope, authoredFov, authoredFov * profile.compression());
        // time runs in ticks, so one full sine cycle spans periodTicks, and the wobble also scales
        // with strength.
        float phase = (float) (time * Math.PI * 2.0 / profile.periodTicks());
        float breathing = Mth.m_14031_(phase) * profile.breathing() * envelope;
        return Mth.m_14036_(compressed + breathing, 1.0f, 179.0f);
    }

    public static double applyPressureFocus(double fov, float usefulChargeSeconds) {
        return applyExtraFov(fov, pressureExtraFov(usefulChargeSeconds));
    }

    public static double applyPressureRelease(double fov, float usefulChargeSeconds, float releaseSeconds) {
        // The extra widening fades linearly to zero over 0.25 s; at 0.1 s it keeps 60%.
        float decay = 1.0f - Mth.m_14036_(releaseSeconds / 0.25f, 0.0f, 1.0f);
        return applyExtraFov(fov, pressureExtraFov(usefulChargeSeconds) * decay);
    }

    /**
     * Nothing below 0.3 s, rising to 0.03 at 1.4 s, then to 0.2 at 3.2 s; e.g. 2.3 s gives 0.03 +
     * 0.5 * 0.17 = 0.115.
     */
    public static float pressureExtraFov(float usefulChargeSeconds) {
        float charge = Mth.m_14036_(usefulChargeSeconds, 0.0f, 3.2f);
        if (charge < 0.30f) {
            return 0.0f;
        }
        if (charge < 1.40f) {
            return ((charge - 0.30f) / 1.10f) * 0.030f;
        }
        return 0.030f + (Mth.m_14036_((charge - 1.40f) / 1.80f, 0.0f, 1.0f) * 0.170f);
    }

    private static double applyExtraFov(double fov, float extraMultiplier) {
        return Mth.m_14008_(fov * (1.0 + extraMultiplier), 10.0, 150.0);
    }
}
