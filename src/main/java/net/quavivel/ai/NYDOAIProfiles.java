package net.quavivel.ai;

import net.minecraft.resources.ResourceLocation;

/**
 * The runtime budgets of the ninja NPCs. Activity is full within 48 blocks of a player and
 * reduced within 96 (bosses: 64 and 128); beyond that the AI is dormant.
 */
public final class NYDOAIProfiles {
    /** Ordinary hostile or allied ninja. */
    public static final NYDOAIProfile NINJA_STANDARD = new NYDOAIProfile(id("ninja_standard"),
            2, 10, 10, 20, 40, 5, 2, 8,
            16, 32, 12, 4,
            600L, 0.85F,
            48.0 * 48.0, 96.0 * 96.0);

    /** Bosses decide every tick, look wider and remember threats longer. */
    public static final NYDOAIProfile NINJA_BOSS = new NYDOAIProfile(id("ninja_boss"),
            1, 5, 8, 20, 20, 3, 2, 4,
            24, 48, 20, 8,
            1_200L, 0.92F,
            64.0 * 64.0, 128.0 * 128.0);

    /** Service NPCs (teachers, merchants): slow cadence, small budgets. */
    public static final NYDOAIProfile NINJA_SERVICE = new NYDOAIProfile(id("ninja_service"),
            4, 20, 20, 40, 60, 10, 3, 12,
            8, 16, 6, 2,
            300L, 0.75F,
            32.0 * 32.0, 64.0 * 64.0);

    /**
     * Constants only. Ranges are passed squared: 48.0 * 48.0 is 2304 and 96.0 * 96.0 is 9216.
     */
    private NYDOAIProfiles() {
    }

    /**
     * For example, id("ninja_standard") gives quavivel:ai/ninja_standard.
     */
    private static ResourceLocation id(String path) {
        return new ResourceLocation("quavivel", "ai/" + path);
    }
}
