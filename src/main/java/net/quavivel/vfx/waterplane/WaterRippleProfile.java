/*
 * Immutable tuning values for an expanding ring ripple, with two colour presets; the compact
 * constructor reworks most arguments into fixed ranges, so the renderer can rely on them.
 */
package net.quavivel.vfx.waterplane;

import net.minecraft.util.Mth;

public record WaterRippleProfile(float surfaceY, float minRadius, float maxRadius,
        float lineWidth, float durationTicks, float distortion, int ringsPerSource,
        int segments, int red, int green, int blue) {

    public static final WaterRippleProfile TSUKUYOMI = new WaterRippleProfile(
            -0.064f, 0.22f, 3.6f, 0.032f, 31.0f, 0.075f, 2, 48, 23, 23, 17);

    public static final WaterRippleProfile SHISUI = new WaterRippleProfile(
            -0.064f, 0.30f, 5.2f, 0.030f, 34.0f, 0.075f, 2, 48, 236, 240, 246);

    public WaterRippleProfile {
        // The radius floor runs first, so the next line compares against the adjusted minRadius.
        minRadius = Math.max(0.01f, minRadius);
        // Keeps maxRadius at least 0.10 above minRadius so a ring always grows; minRadius 0.22
        // with maxRadius 0.15 gives maxRadius 0.32.
        maxRadius = Math.max(minRadius + 0.10f, maxRadius);
        lineWidth = Mth.m_14036_(lineWidth, 0.005f, 0.25f);
        durationTicks = Mth.m_14036_(durationTicks, 4.0f, 240.0f);
        distortion = Mth.m_14036_(distortion, 0.0f, 0.45f);
        ringsPerSource = Mth.m_14045_(ringsPerSource, 1, 4);
        segments = Mth.m_14045_(segments, 16, 96);
        red = Mth.m_14045_(red, 0, 255);
        green = Mth.m_14045_(green, 0, 255);
        blue = Mth.m_14045_(blue, 0, 255);
    }
}
