/*
 * Builds the common config spec. Each value is defined on the shared builder in declaration order,
 * and SPEC must be built last so that it includes them all.
 */
package com.solrilor.symbiote.config;

import net.minecraftforge.common.ForgeConfigSpec;

/** Common config of the symbiote part ({@code symbiote-common.toml}). */
public final class SymbioteConfig {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    public static final ForgeConfigSpec.BooleanValue VERBOSE_LOGGING = BUILDER
            .comment("Log every strain damage scaling.")
            .define("verboseLogging", false);
    public static final ForgeConfigSpec.IntValue BOND_SLEEP = BUILDER
            .comment("Bond change for every player in a level when a night is slept through.")
            .defineInRange("bondSleep", 2, -100, 100);
    public static final ForgeConfigSpec.BooleanValue WILD_HOSTS = BUILDER
            .comment("Let spawning mobs carry a wild symbiote.")
            .define("wildHosts", true);
    /**
     * Per mille, so 25 gives a 2.5% chance; the spec corrects values outside 0..1000 to the
     * default.
     */
    public static final ForgeConfigSpec.IntValue WILD_HOST_SPAWN_CHANCE = BUILDER
            .comment("Per-mille chance that an eligible mob spawns as a wild host.")
            .defineInRange("wildHostSpawnChance", 25, 0, 1000);

    /**
     * The mod constructor registers this spec as the COMMON config.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    private SymbioteConfig() {}
}
