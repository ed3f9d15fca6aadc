/*
 * Defines four ready-made GravityImpactProfile presets and resolves a stored profile name back to
 * one of them. Each preset passes its 50 values positionally, matching the constructor's parameter
 * order. byId accepts a preset's full id or its short alias, and returns the Chibaku base preset
 * for any other string, including null.
 */
package net.quavivel.entity.gravity;

public final class GravityImpactProfiles
{
    /**
     * With 10 live pieces, fallback launch directions are 36° apart. Shape sinking uses half the
     * piece's thickness up to 14 blocks, removing up to 640 blocks per tick.
     */
    public static final GravityImpactProfile CHIBAKU_RINNEGAN_BASE_IMPACT = new GravityImpactProfile(
        "chibaku_rinnegan_base_impact",
        8,
        10,
        1800,
        10,
        112,
        420,
        190,
        0.42F,
        1.05F,
        0.52F,
        0.93F,
        60.0F,
        60.0F,
        18.0F,
        true,
        false,
        false,
        true,
        false,
        64,
        48,
        60,
        640,
        24.0F,
        1.65F,
        42.0F,
        12,
        2,
        30,
        0.22F,
        false,
        10,
        2.0F,
        30,
        0.30F,
        320,
        1.0F,
        180,
        true,
        0.68F,
        22,
        34,
        0.16F,
        true,
        0.50F,
        14,
        0.16F,
        640,
        180
    );

    /**
     * With 4 live pieces, fallback directions are 90° apart, and a mass-512 piece launches at 0.16
     * + 0.08 = 0.24, under the 0.38 cap. Sinking is capped at 7, so a piece 20 rows thick sinks
     * ceil(10) = 10, clamped to 7.
     */
    public static final GravityImpactProfile CHIBAKU_SMALL_IMPACT = new GravityImpactProfile(
        "chibaku_small_impact",
        3,
        4,
        900,
        4,
        96,
        220,
        100,
        0.16F,
        0.38F,
        0.32F,
        0.84F,
        32.0F,
        32.0F,
        9.0F,
        true,
        false,
        false,
        true,
        false,
        32,
        24,
        32,
        128,
        6.0F,
        0.75F,
        12.0F,
        2,
        1,
        5,
        0.08F,
        true,
        4,
        0.8F,
        8,
        0.22F,
        128,
        0.85F,
        90,
        false,
        0.45F,
        7,
        20,
        0.10F,
        true,
        0.50F,
        7,
        0.12F,
        320,
        120
    );

    /**
     * Shape sinking is off, so sinkDepth returns 0. The post-fracture sink speed is 0, so no
     * downward speed is forced. A mass-2048 piece launches at 0.42 + 2 × 0.16 = 0.74, within the
     * 1.10 cap.
     */
    public static final GravityImpactProfile PLANETARY_DEVASTATION_LARGE_IMPACT = new GravityImpactProfile(
        "planetary_devastation_large_impact",
        5,
        5,
        56000,
        5,
        224,
        520,
        260,
        0.42F,
        1.10F,
        0.58F,
        0.80F,
        224.0F,
        180.0F,
        96.0F,
        true,
        false,
        false,
        true,
        false,
        120,
        96,
        256,
        4096,
        96.0F,
        2.8F,
        240.0F,
        72,
        0,
        96,
        0.16F,
        true,
        5,
        0.0F,
        5,
        0.82F,
        2048,
        0.84F,
        36,
        true,
        0.0F,
        0,
        0,
        0.0F,
        false,
        0.0F,
        0,
        0.0F,
        0,
        90
    );

    /**
     * Shape sinking is off here too. Falling pieces are still pushed down at 0.15 for their first
     * 32 ticks while airborne.
     */
    public static final GravityImpactProfile TRUTH_SEEKING_PLANETARY_IMPACT = new GravityImpactProfile(
        "truth_seeking_planetary_impact",
        5,
        6,
        3200,
        6,
        128,
        360,
        150,
        0.24F,
        0.62F,
        0.38F,
        0.86F,
        72.0F,
        72.0F,
        16.0F,
        true,
        false,
        false,
        true,
        false,
        64,
        48,
        72,
        192,
        12.0F,
        1.1F,
        28.0F,
        4,
        1,
        10,
        0.14F,
        true,
        10,
        1.8F,
        28,
        0.30F,
        320,
        1.0F,
        180,
        false,
        0.62F,
        24,
        32,
        0.15F,
        false,
        0.0F,
        0,
        0.0F,
        0,
        0
    );

    private GravityImpactProfiles()
    {
    }

    public static GravityImpactProfile byId(String id)
    {
        if (CHIBAKU_RINNEGAN_BASE_IMPACT.id.equals(id) || "chibaku_base".equals(id))
        {
            return CHIBAKU_RINNEGAN_BASE_IMPACT;
        }
        if (CHIBAKU_SMALL_IMPACT.id.equals(id) || "chibaku_small".equals(id))
        {
            return CHIBAKU_SMALL_IMPACT;
        }
        if (PLANETARY_DEVASTATION_LARGE_IMPACT.id.equals(id) || "planetary_large".equals(id))
        {
            return PLANETARY_DEVASTATION_LARGE_IMPACT;
        }
        if (TRUTH_SEEKING_PLANETARY_IMPACT.id.equals(id) || "truth_seeking_placeholder".equals(id))
        {
            return TRUTH_SEEKING_PLANETARY_IMPACT;
        }
        // Any id that matches no preset or alias, null included, gets the base preset.
        return CHIBAKU_RINNEGAN_BASE_IMPACT;
    }
}
