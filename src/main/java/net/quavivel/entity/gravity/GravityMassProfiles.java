/*
 * Defines four shared preset profiles and a lookup from id string to preset. Each preset is built
 * once, when the class initialises, with positional constructor arguments, so every call must
 * follow the GravityMassProfile parameter order exactly. byId compares the given id with each
 * preset's id in turn and falls back to the base preset.
 */
package net.quavivel.entity.gravity;

public final class GravityMassProfiles {
    /**
     * The fill radius here is Math.round(80.0F / 6.0F) = round(13.33…) = 13. This preset allows at
     * most 176 blocks per absorb call, toward a target of 9200.
     */
    public static final GravityMassProfile CHIBAKU_RINNEGAN_BASE = new GravityMassProfile(
            "chibaku_rinnegan_base",
            80.0F, 106.666664F, Math.round(80.0F / 6.0F),
            2.35F,
            9200, 700, 24, 176,
            12.0, 38.0,
            new int[] {0, 4, 8, 12, 16, 22, 28, 34},
            6, 12,
            5, 7, 16,
            176, 2, 2,
            42, 36, 46, 32, 192,
            true,
            true, true, 6, 32, 4, 180, 96,
            6, 28, 3, 96, 96,
            true, true, true, false, false,
            GravityMassProfile.ReleaseMode.DOWNWARD_SATELLITE,
            "chibaku_base"
    );

    /**
     * Each argument sits on its own line but keeps the same positional order. The fill radius is 7
     * and the vertical step limit is 24 + 96 = 120.
     */
    public static final GravityMassProfile CHIBAKU_SMALL = new GravityMassProfile(
            "chibaku_small",
            80.0F,
            48.0F,
            7,
            1.85F,
            2600,
            280,
            12,
            96,
            8.0,
            24.0,
            new int[] {0, 4, 8, 12, 18, 24},
            5,
            9,
            4,
            6,
            8,
            96,
            1,
            3,
            16,
            18,
            28,
            24,
            96,
            true,
            true,
            true,
            5,
            24,
            3,
            96,
            48,
            5,
            20,
            2,
            48,
            48,
            true,
            true,
            true,
            false,
            false,
            GravityMassProfile.ReleaseMode.DOWNWARD_SATELLITE,
            "chibaku_small"
    );

    /**
     * This preset has the widest fill radius, 36, and the largest per-call absorb cap, 384. Its
     * vertical step limit is 176 + 256 = 432.
     */
    public static final GravityMassProfile PLANETARY_DEVASTATION_LARGE = new GravityMassProfile(
            "planetary_devastation_large",
            80.0F, 288.0F, 36, 4.2F,
            195000, 3200, 224, 384,
            28.0, 136.0,
            new int[] {0, 10, 20, 34, 50, 68, 88, 110, 128, 136},
            24, 64,
            8, 18, 64,
            900, 1, 3,
            36, 76, 80, 176, 256,
            true,
            true, true, 9, 56, 9, 320, 160,
            8, 44, 4, 160, 128,
            true, true, true, false, false,
            GravityMassProfile.ReleaseMode.DOWNWARD_SATELLITE,
            "planetary_large"
    );

    /**
     * This is the only preset built with HELD_MASS. Its vertical step limit is 40 + 220 = 260.
     */
    public static final GravityMassProfile TRUTH_SEEKING_PLANETARY = new GravityMassProfile(
            "truth_seeking_planetary",
            80.0F, 128.0F, 18, 2.75F,
            18000, 1200, 64, 256,
            14.0, 72.0,
            new int[] {0, 6, 12, 18, 28, 40, 56, 72},
            7, 14,
            6, 9, 32,
            320, 2, 3,
            64, 48, 72, 40, 220,
            true,
            true, true, 6, 36, 4, 240, 120,
            6, 32, 3, 120, 120,
            true, true, true, false, false,
            GravityMassProfile.ReleaseMode.HELD_MASS,
            "truth_seeking_placeholder"
    );

    /**
     * The checks run in declaration order, and the first matching id wins. A null or unknown id
     * matches none of them, because equals on a literal with null returns false, so the base
     * preset comes back. A caller therefore can't tell a miss from a real request for the base id.
     */
    public static GravityMassProfile byId(String id) {
        if (CHIBAKU_RINNEGAN_BASE.id.equals(id)) {
            return CHIBAKU_RINNEGAN_BASE;
        }
        if (CHIBAKU_SMALL.id.equals(id)) {
            return CHIBAKU_SMALL;
        }
        if (PLANETARY_DEVASTATION_LARGE.id.equals(id)) {
            return PLANETARY_DEVASTATION_LARGE;
        }
        if (TRUTH_SEEKING_PLANETARY.id.equals(id)) {
            return TRUTH_SEEKING_PLANETARY;
        }
        return CHIBAKU_RINNEGAN_BASE;
    }

    /**
     * The private constructor stops instantiation, so the class only serves its static members.
     */
    private GravityMassProfiles() {
    }
}
