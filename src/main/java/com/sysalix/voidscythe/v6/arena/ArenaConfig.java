/*
 * Defines the Forge config spec for temporary arenas. A core section covers block changes per
 * tick, region spacing, the active-arena cap and mob capture. An infinite_void section holds
 * duration, capture radius and cooldown, and a legacy section holds one duration per older domain.
 * Every value is defined once in the static block, and SPEC holds the finished spec.
 */
package com.sysalix.voidscythe.v6.arena;

import net.minecraftforge.common.ForgeConfigSpec;

public final class ArenaConfig {
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.IntValue BLOCKS_PER_TICK;
    public static final ForgeConfigSpec.IntValue REGION_SPACING;
    public static final ForgeConfigSpec.IntValue MAX_ACTIVE_ARENAS;
    public static final ForgeConfigSpec.BooleanValue CAPTURE_MOBS;

    public static final ForgeConfigSpec.IntValue INFINITE_VOID_DURATION;
    public static final ForgeConfigSpec.DoubleValue INFINITE_VOID_CAPTURE_RADIUS;
    public static final ForgeConfigSpec.IntValue INFINITE_VOID_COOLDOWN;

    public static final ForgeConfigSpec.IntValue YUJI_DURATION;
    public static final ForgeConfigSpec.IntValue UBW_DURATION;
    public static final ForgeConfigSpec.IntValue ANGEL_DURATION;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // Each push is matched by a pop before the next section starts; without it the following
        // keys would nest inside this section.
        builder.push("arena_core");
        BLOCKS_PER_TICK = builder.comment("Maximum arena block changes per server tick")
                .defineInRange("blocks_per_tick", 2048, 128, 16384);
        REGION_SPACING = builder.comment("Distance between isolated arena region centers")
                .defineInRange("region_spacing", 256, 192, 4096);
        MAX_ACTIVE_ARENAS = builder.defineInRange("max_active_arenas", 16, 1, 128);
        CAPTURE_MOBS = builder.define("capture_mobs", true);
        builder.pop();

        builder.push("infinite_void");
        // Durations are in ticks: the default 600 is 30 seconds at 20 ticks per second, and the
        // cooldown default 3600 is three minutes.
        INFINITE_VOID_DURATION = builder.defineInRange("duration_ticks", 600, 40, 72000);
        INFINITE_VOID_CAPTURE_RADIUS = builder.defineInRange("capture_radius", 18.0D, 4.0D, 64.0D);
        INFINITE_VOID_COOLDOWN = builder.defineInRange("cooldown_ticks", 3600, 20, 144000);
        builder.pop();

        builder.push("legacy_domains");
        YUJI_DURATION = builder.defineInRange("yuji_duration_ticks", 1800, 40, 72000);
        UBW_DURATION = builder.defineInRange("ubw_duration_ticks", 1800, 40, 72000);
        ANGEL_DURATION = builder.defineInRange("angel_duration_ticks", 1100, 40, 72000);
        builder.pop();

        // build runs after every define, so the spec contains all three sections.
        SPEC = builder.build();
    }

    private ArenaConfig() {
    }
}
