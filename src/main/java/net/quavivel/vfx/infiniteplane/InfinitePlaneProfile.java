/*
 * Bundles the heights, radii, grid spacing, opacities and colors of an enclosed room with a floor,
 * a ceiling and a wall, plus two preset instances. The compact constructor clamps each value, and
 * some bounds depend on fields clamped just before.
 */
package net.quavivel.vfx.infiniteplane;

import net.minecraft.util.Mth;

public record InfinitePlaneProfile(
    float floorY,
    float ceilingY,
    float nearRadius,
    float midRadius,
    float horizonRadius,
    float nearCell,
    float midCell,
    float nearGridOpacity,
    float midGridOpacity,
    int floorColor,
    int nearGridColor,
    int midGridColor,
    int horizonBottomColor,
    int horizonTopColor,
    int ceilingColor
) {
    public static final InfinitePlaneProfile TSUKUYOMI = new InfinitePlaneProfile(
        -0.08f, 58.0f, 18.0f, 54.0f, 176.0f, 2.25f, 8.0f, 0.0f, 0.0f,
        0xFDFDFA, 0xE8E8E2, 0xF4F4EF, 0x8EFDF4, 0xDAFFFB, 0xC5FDF9);
    public static final InfinitePlaneProfile SHISUI = new InfinitePlaneProfile(
        -0.08f, 60.0f, 18.0f, 54.0f, 176.0f, 2.25f, 8.0f, 0.0f, 0.0f,
        0x030406, 0x101014, 0x141418, 0x040104, 0xF06410, 0xE6530A);

    public InfinitePlaneProfile {
        ceilingY = Math.max(floorY + 8.0f, ceilingY);
        nearRadius = Mth.m_14036_(nearRadius, 4.0f, 64.0f);
        // Radii must grow outward (mid at least near + 4, horizon at least mid + 16), so these
        // clamps must run in this order; e.g. near 18 lets mid range over 22..160.
        midRadius = Mth.m_14036_(midRadius, nearRadius + 4.0f, 160.0f);
        horizonRadius = Mth.m_14036_(horizonRadius, midRadius + 16.0f, 512.0f);
        nearCell = Mth.m_14036_(nearCell, 0.5f, 16.0f);
        // The mid grid is never finer than the near grid.
        midCell = Mth.m_14036_(midCell, nearCell, 48.0f);
        nearGridOpacity = Mth.m_14036_(nearGridOpacity, 0.0f, 1.0f);
        midGridOpacity = Mth.m_14036_(midGridOpacity, 0.0f, 1.0f);
    }
}
