package net.quavivel.client;

import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Screen positions for the taijutsu cadence panel and cue. */
@OnlyIn(Dist.CLIENT)
public final class TaijutsuHudGeometry {
    private static final int EDGE_MARGIN = 6;
    /** Minimum horizontal distance of the cue from the screen center. */
    private static final int FOCAL_GAP_X = 42;

    private TaijutsuHudGeometry() {
    }

    /** Centers the cadence panel horizontally. */
    public static int cadenceX(int screenWidth, int cadenceWidth) {
        // Both halves use integer division, so odd widths round toward the left by up to one
        // pixel.
        return screenWidth / 2 - cadenceWidth / 2;
    }

    /** Slightly below the screen center. */
    public static int cadenceY(int screenHeight) {
        return screenHeight / 2 + 18;
    }

    /** Right of the screen center, kept inside the screen edges. */
    public static int cueX(int screenWidth, int cueWidth) {
        // Example: width 480 gives max(42, 26) = 42, so the cue starts 282; width 1080 gives
        // max(42, 60) = 60, so it starts 600.
        int preferred = screenWidth / 2 + Math.max(FOCAL_GAP_X, screenWidth / 18);
        // The upper bound is raised to at least EDGE_MARGIN so a cue wider than the screen still
        // gets a valid clamp range and is pinned to the left margin.
        return Mth.m_14045_(preferred, EDGE_MARGIN, Math.max(EDGE_MARGIN, screenWidth - cueWidth - EDGE_MARGIN));
    }

    /** Below the screen center, kept inside the screen edges. */
    public static int cueY(int screenHeight) {
        // Same guard as cueX: on very short screens the upper bound never drops below 10.
        return Mth.m_14045_(screenHeight / 2 + 28, 10, Math.max(10, screenHeight - 24));
    }
}
