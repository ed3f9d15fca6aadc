/*
 * Holds the numbers that place and size one moon quad and a ring of clouds, which SkySpriteVfx
 * reads at render time. The two presets are built through the same constructor, so their values
 * are bounded as well.
 */
package net.quavivel.vfx.sky;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Artistic controls for one sky-sprite presentation. Components are normalized and clamped in the
 * constructor so out-of-range values stay bounded.
 */
public record SkySpriteProfile(
        Vec3 moonCenter,
        float moonSize,
        int cloudCount,
        int cloudVariants,
        float cloudBaseRadius,
        float cloudRadiusStep,
        float cloudAngularSpeed,
        float cloudMinY,
        float cloudHeightRange) {
    public static final SkySpriteProfile TSUKUYOMI = new SkySpriteProfile(
            new Vec3(-42.0, 33.0, -118.0), 30.0f, 18, 3, 78.0f, 9.0f, 0.0120f, 15.0f, 29.0f);
    public static final SkySpriteProfile SHISUI = new SkySpriteProfile(
            Vec3.f_82478_, 1.0f, 24, 3, 52.0f, 8.0f, 0.0195f, 9.0f, 31.0f);

    /**
     * A null moonCenter becomes Vec3.f_82478_. moonSize is bounded to 1..256, cloudCount to 1..64,
     * cloudVariants to 1..16 and angular speed to 0.0001..0.08. Because cloudVariants is never
     * zero, the renderer's floorMod and division by it are always defined. cloudMinY is passed
     * through unchanged.
     */
    public SkySpriteProfile {
        moonCenter = moonCenter == null ? Vec3.f_82478_ : moonCenter;
        moonSize = Mth.m_14036_(moonSize, 1.0f, 256.0f);
        cloudCount = Mth.m_14045_(cloudCount, 1, 64);
        cloudVariants = Mth.m_14045_(cloudVariants, 1, 16);
        cloudBaseRadius = Mth.m_14036_(cloudBaseRadius, 8.0f, 512.0f);
        cloudRadiusStep = Mth.m_14036_(cloudRadiusStep, 0.0f, 64.0f);
        cloudAngularSpeed = Mth.m_14036_(cloudAngularSpeed, 0.0001f, 0.08f);
        cloudHeightRange = Mth.m_14036_(cloudHeightRange, 0.0f, 128.0f);
    }
}
