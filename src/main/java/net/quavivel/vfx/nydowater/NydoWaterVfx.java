package net.quavivel.vfx.nydowater;

import net.minecraft.resources.ResourceLocation;
import net.quavivel.vfx.NydoVfx;

/**
 * Holds only constants and a pure helper, so the constructor is private and there is no state.
 */
public final class NydoWaterVfx {
    private NydoWaterVfx() {}

    // Shared texture ids and authored reference dimensions for water jutsu effects.
    public static final ResourceLocation WATER_BULLET = NydoVfx.id("nydowater/water_bullet");
    public static final ResourceLocation WATER_SHARK = NydoVfx.id("nydowater/water_shark");
    public static final ResourceLocation WATER_SHARK_IMPACT = NydoVfx.id("nydowater/water_shark_impact");
    public static final ResourceLocation WATER_DRAGON = NydoVfx.id("nydowater/water_dragon");
    public static final ResourceLocation WATER_DRAGON_IMPACT = NydoVfx.id("nydowater/water_dragon_impact");

    /** Authored length in blocks of the water bullet texture. */
    public static final float BULLET_AUTHORED_LENGTH = 12.0f;
    /** Jet drop as a fraction of reach at t = 1. */
    public static final float BULLET_SAG = 0.11f;

    /**
     * Downward jet drop in blocks. Grows quadratically with {@code t} and linearly with the reach.
     */
    public static float jetDrop(double reach, double t) {
        // Example: reach 16 at t = 0.5 gives 0.11 * 0.25 * 16 = 0.44 blocks; at t = 1 the full 11%
        // of reach, 1.76 blocks.
        return (float) (BULLET_SAG * t * t * reach);
    }

}
