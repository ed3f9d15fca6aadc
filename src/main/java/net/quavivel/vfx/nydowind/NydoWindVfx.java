package net.quavivel.vfx.nydowind;

import net.minecraft.resources.ResourceLocation;
import net.quavivel.vfx.NydoVfx;

/**
 * Constants only; the private constructor keeps the class uninstantiable.
 */
public final class NydoWindVfx {
    private NydoWindVfx() {}

    // Shared atlas ids and authored geometry used to scale the wind jutsu texture planes.
    public static final ResourceLocation AIR_BULLETS = NydoVfx.id("nydowind/air_bullets");
    /**
     * Each effect pairs a travel texture with a separate impact or cut texture id under the same
     * namespace folder.
     */
    public static final ResourceLocation AIR_BULLET_IMPACT = NydoVfx.id("nydowind/air_bullet_impact");
    public static final ResourceLocation GREAT_BREAKTHROUGH = NydoVfx.id("nydowind/great_breakthrough");
    public static final ResourceLocation GREAT_BREAKTHROUGH_THRUST = NydoVfx.id("nydowind/great_breakthrough_thrust");
    public static final ResourceLocation WIND_BLADE = NydoVfx.id("nydowind/wind_blade");
    public static final ResourceLocation WIND_BLADE_IMPACT = NydoVfx.id("nydowind/wind_blade_impact");
    public static final ResourceLocation VACUUM_WAVE = NydoVfx.id("nydowind/vacuum_wave");
    public static final ResourceLocation VACUUM_WAVE_CUT = NydoVfx.id("nydowind/vacuum_wave_cut");

    /** Authored range in blocks spanned by the air bullets texture. */
    public static final float AIR_BULLETS_AUTHORED_RANGE = 16.0f;
    /** Authored range in blocks spanned by the great breakthrough texture. */
    public static final float GREAT_BREAKTHROUGH_AUTHORED_RANGE = 16.0f;
    /** Authored radius of a vacuum-wave atlas tile. */
    public static final float VACUUM_WAVE_RADIUS = 0.46f;
    /** Authored slab depth of the vacuum-wave plane. */
    public static final float VACUUM_WAVE_PLANE_SLAB = 0.085f;

}
