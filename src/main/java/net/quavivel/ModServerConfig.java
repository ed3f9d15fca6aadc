/*
 * Declares a Forge configuration spec covering player chakra limits, optional starter progression,
 * the tutorial switch, Amaterasu damage scaling, Susanoo phase health and Biju Bond trial, rage,
 * final-bond and trade tuning. A single static initializer drives one ForgeConfigSpec.Builder
 * through nested sections: it pushes a section path, defines typed values with defaults and
 * allowed ranges, pops back, and finally builds SPEC from everything defined. Each public field is
 * a handle that other code reads through get(). Forge's config values throw if read before their
 * config has been loaded. The class holds no instance state.
 */
package net.quavivel;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Final, with a private constructor, so it serves only as a namespace for the static spec and its
 * value handles.
 */
public final class ModServerConfig {
    /**
     * Assigned last in the static block, after every define call, so the built spec covers every
     * handle declared below.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Forge corrects a stored value outside 100 to 10,000,000 when the file is loaded, so readers
     * never see an out-of-range cap.
     */
    public static final ForgeConfigSpec.DoubleValue MAX_PLAYER_CHAKRA;
    /**
     * Handles for the starting_progression section; the switch defaults to false, so the starter
     * grant applies only when a server opts in.
     */
    public static final ForgeConfigSpec.BooleanValue START_AS_NINJA;
    public static final ForgeConfigSpec.DoubleValue STARTING_NINJA_XP;
    public static final ForgeConfigSpec.DoubleValue STARTING_CHAKRA;
    public static final ForgeConfigSpec.BooleanValue START_AS_NINJA_UNLOCK_POWERS;
    public static final ForgeConfigSpec.BooleanValue START_AS_NINJA_GIVE_BASIC_JUTSU;
    public static final ForgeConfigSpec.BooleanValue TUTORIAL_ENABLED;

    /**
     * Handles for the techniques.amaterasu section: three boolean switches followed by the numeric
     * scaling parameters.
     */
    public static final ForgeConfigSpec.BooleanValue AMATERASU_SCALE_DAMAGE_BY_TARGET_HEALTH;
    public static final ForgeConfigSpec.BooleanValue AMATERASU_SCALE_DIRECT_IMPACT_DAMAGE;
    public static final ForgeConfigSpec.BooleanValue AMATERASU_SCALE_BURN_DAMAGE;
    /**
     * The allowed range of 1 to 200 ticks spans every tick up to once per 10 seconds at 20 ticks
     * per second.
     */
    public static final ForgeConfigSpec.IntValue AMATERASU_SCALED_BURN_DAMAGE_INTERVAL_TICKS;
    /**
     * Stored as a fraction, not a percentage, so the range 0.0 to 1.0 covers 0% to 100% of target
     * max health.
     */
    public static final ForgeConfigSpec.DoubleValue AMATERASU_TARGET_HEALTH_DAMAGE_PERCENT;
    /**
     * This bound and the maximum below are each range-checked on their own; the spec does not
     * check that the minimum stays at or below the maximum.
     */
    public static final ForgeConfigSpec.DoubleValue AMATERASU_MIN_DAMAGE_PER_HIT;
    public static final ForgeConfigSpec.DoubleValue AMATERASU_MAX_DAMAGE_PER_HIT;
    public static final ForgeConfigSpec.DoubleValue AMATERASU_PLAYER_DAMAGE_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue AMATERASU_BOSS_DAMAGE_MULTIPLIER;
    /**
     * The lower limit of 1.0 means that setting it to 1.0 makes almost any living target count as
     * boss-like.
     */
    public static final ForgeConfigSpec.DoubleValue AMATERASU_BOSS_HEALTH_THRESHOLD;

    /**
     * Handles for the susanoo.durability section; the defaults rise 80, 140, 220, 340, 340, 500,
     * with armored and humanoid sharing 340, and every phase has a floor of 1.0.
     */
    public static final ForgeConfigSpec.DoubleValue SUSANOO_HEALTH_CAGE;
    public static final ForgeConfigSpec.DoubleValue SUSANOO_HEALTH_SKELETON;
    public static final ForgeConfigSpec.DoubleValue SUSANOO_HEALTH_CLOTHED;
    public static final ForgeConfigSpec.DoubleValue SUSANOO_HEALTH_ARMORED;
    public static final ForgeConfigSpec.DoubleValue SUSANOO_HEALTH_HUMANOID;
    public static final ForgeConfigSpec.DoubleValue SUSANOO_HEALTH_WINGED;
    /**
     * Ranges from 0.0 to 10.0, which allows at most +1000% extra health at full mastery.
     */
    public static final ForgeConfigSpec.DoubleValue SUSANOO_HEALTH_MASTERY_BONUS;

    /**
     * Handles for the top-level biju_bond section, mixing tick durations, chakra costs, XP gates
     * and success chances.
     */
    public static final ForgeConfigSpec.BooleanValue BIJU_BOND_TRIALS_REQUIRED;
    /**
     * Ranges from 0 to 72000 ticks, which is 0 to 1 hour at 20 ticks per second; 0 is allowed.
     */
    public static final ForgeConfigSpec.IntValue BIJU_BOND_COOLDOWN_TICKS;
    /**
     * The upper limit of 12000 ticks is 10 minutes; 0 is allowed.
     */
    public static final ForgeConfigSpec.IntValue BIJU_BOND_COMBAT_LOCK_TICKS;
    /**
     * A value of 0.0 is allowed, which leaves a zero-size check area.
     */
    public static final ForgeConfigSpec.DoubleValue BIJU_BOND_ENEMY_RADIUS;
    /**
     * The floor of 200 ticks keeps every trial at least 10 seconds long; the cap of 72000 ticks is
     * 1 hour.
     */
    public static final ForgeConfigSpec.IntValue BIJU_BOND_TRIAL_DURATION_TICKS;
    /**
     * The floor of 0.1 keeps the multiplier positive, so a trial can be scaled down to one tenth
     * but never to zero.
     */
    public static final ForgeConfigSpec.DoubleValue BIJU_BOND_DIFFICULTY_MULTIPLIER;
    public static final ForgeConfigSpec.BooleanValue BIJU_BOND_AUTO_APPLY_REWARD;
    /**
     * The level 2 and level 3 thresholds are each checked only against 0 to 10,000,000; the
     * defaults of 3600 and 4800 rise, but the spec does not enforce that order.
     */
    public static final ForgeConfigSpec.IntValue BIJU_BOND_LEVEL_2_XP;
    public static final ForgeConfigSpec.IntValue BIJU_BOND_LEVEL_3_XP;
    public static final ForgeConfigSpec.BooleanValue BIJU_BOND_RAGE_ENABLED;
    /**
     * Paired with the window below: with the defaults, 3 force attempts within 200 ticks (10
     * seconds).
     */
    public static final ForgeConfigSpec.IntValue BIJU_BOND_RAGE_FORCE_ATTEMPTS;
    /**
     * Ranges from 20 ticks (1 second) to 6000 ticks (5 minutes).
     */
    public static final ForgeConfigSpec.IntValue BIJU_BOND_RAGE_FORCE_WINDOW_TICKS;
    public static final ForgeConfigSpec.IntValue BIJU_BOND_RAGE_DURATION_TICKS;
    public static final ForgeConfigSpec.IntValue BIJU_BOND_RAGE_COOLDOWN_TICKS;
    /**
     * Expressed per second while the durations around it are in ticks, so whoever applies it must
     * convert units.
     */
    public static final ForgeConfigSpec.DoubleValue BIJU_BOND_RAGE_CHAKRA_COST_PER_SECOND;
    public static final ForgeConfigSpec.IntValue BIJU_BOND_FINAL_DURATION_TICKS;
    /**
     * The upper limit of 240000 ticks is 200 minutes at 20 ticks per second.
     */
    public static final ForgeConfigSpec.IntValue BIJU_BOND_FINAL_COOLDOWN_TICKS;
    /**
     * A one-off cost at activation, separate from the per-second drain defined next.
     */
    public static final ForgeConfigSpec.DoubleValue BIJU_BOND_FINAL_ACTIVATION_COST;
    public static final ForgeConfigSpec.DoubleValue BIJU_BOND_FINAL_CHAKRA_COST_PER_SECOND;
    public static final ForgeConfigSpec.IntValue BIJU_BOND_TRADE_COOLDOWN_TICKS;
    /**
     * All three chances are fractions from 0.0 to 1.0; the defaults rise 0.20, 0.40, 0.60, but
     * each is range-checked on its own, so later phases are not forced to be higher.
     */
    public static final ForgeConfigSpec.DoubleValue BIJU_BOND_TRADE_BASE_CHANCE;
    public static final ForgeConfigSpec.DoubleValue BIJU_BOND_TRADE_P1_CHANCE;
    public static final ForgeConfigSpec.DoubleValue BIJU_BOND_TRADE_P2_CHANCE;

    static {
        // One builder accumulates every section and value; its current path decides the full key
        // of each define call.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // A comment set just before push is attached to the section rather than to a value, and
        // push makes player_progression the prefix of keys until the matching pop, so this key is
        // stored as player_progression.max_player_chakra.
        builder.comment("Player progression and chakra limits.").push("player_progression");
        MAX_PLAYER_CHAKRA = builder
                .comment("Maximum chakra a player can naturally reach.",
                        "Default keeps the original public beta limit at 50,000.",
                        "RP servers can raise this, for example 500000.0.",
                        "The ninja XP cap is derived from this value because player max chakra is based on ninja XP * 0.5.")
                .defineInRange("max_player_chakra", 50000.0D, 100.0D, 10000000.0D);
        // Without this pop, later sections would nest under player_progression, changing every
        // later key path so that existing config files would no longer match.
        builder.pop();

        builder.comment("Optional starter progression for servers that want every new player to begin as a ninja.")
                .push("starting_progression");
        // define with a boolean default makes a boolean value; Forge corrects a non-boolean stored
        // entry when the file is loaded.
        START_AS_NINJA = builder
                .comment("If true, players receive starter ninja progression once, without needing commands.")
                .define("start_as_ninja", false);
        STARTING_NINJA_XP = builder
                .comment("Ninja XP granted by Start as Ninja. 300 is enough to become a ninja without making the player high level.")
                .defineInRange("starting_ninja_xp", 300.0D, 1.0D, 10000000.0D);
        STARTING_CHAKRA = builder
                .comment("Minimum stored chakra granted by Start as Ninja after starter XP is applied.")
                .defineInRange("starting_chakra", 100.0D, 0.0D, 10000000.0D);
        START_AS_NINJA_UNLOCK_POWERS = builder
                .comment("If true, starter ninjas immediately unlock chakra/passive ninja powers without needing vanilla XP level 10.")
                .define("start_as_ninja_unlock_powers", true);
        START_AS_NINJA_GIVE_BASIC_JUTSU = builder
                .comment("If true, starter ninjas receive the base Ninjutsu item plus two basic nature affinities once.")
                .define("start_as_ninja_give_basic_jutsu", true);
        builder.pop();

        // Produces the key tutorial.enabled.
        builder.comment("Guided tutorial. The nydoTutorials gamerule remains the live per-world switch.").push("tutorial");
        TUTORIAL_ENABLED = builder
                .comment("Master server switch for the persistent ninja tutorial.",
                        "When false, saved tutorial stages are paused rather than completed or deleted.")
                .define("enabled", true);
        builder.pop();

        // Two pushes form the path techniques.amaterasu; the pending comment is used up by the
        // first push, so it lands on the techniques section.
        builder.comment("Amaterasu balance. Percent-health scaling is enabled by default for server/RP balance.")
                .push("techniques").push("amaterasu");
        AMATERASU_SCALE_DAMAGE_BY_TARGET_HEALTH = builder
                .comment("Master switch. Enabled by default: Amaterasu scales from the target's max health instead of only using fixed damage.",
                        "Direct impact and burn ticking can still be controlled separately below.")
                .define("scale_damage_by_target_health", true);
        AMATERASU_SCALE_DIRECT_IMPACT_DAMAGE = builder
                .comment("If true and the master switch is enabled, Amaterasu projectile/direct impact damage uses percent-health scaling.")
                .define("scale_direct_impact_damage", true);
        AMATERASU_SCALE_BURN_DAMAGE = builder
                .comment("If true and the master switch is enabled, the long Amaterasu burning effect uses percent-health scaling.")
                .define("scale_burning_effect_damage", true);
        AMATERASU_SCALED_BURN_DAMAGE_INTERVAL_TICKS = builder
                .comment("How often the scaled burning effect deals damage, in ticks. 20 ticks = once per second.",
                        "The old fixed burn still ticks every tick when percent-health scaling is disabled.")
                .defineInRange("scaled_burn_damage_interval_ticks", 20, 1, 200);
        AMATERASU_TARGET_HEALTH_DAMAGE_PERCENT = builder
                .comment("Percent of target max health used as scaled Amaterasu damage per configured hit. 0.015 = 1.5%.")
                .defineInRange("target_health_damage_percent", 0.015D, 0.0D, 1.0D);
        AMATERASU_MIN_DAMAGE_PER_HIT = builder
                .comment("Minimum scaled Amaterasu damage before player/boss multipliers are applied.")
                .defineInRange("min_damage_per_hit", 2.0D, 0.0D, 10000.0D);
        AMATERASU_MAX_DAMAGE_PER_HIT = builder
                .comment("Maximum scaled Amaterasu damage before player/boss multipliers are applied. Keeps high-health bosses from being deleted instantly.")
                .defineInRange("max_damage_per_hit", 80.0D, 0.0D, 100000.0D);
        AMATERASU_PLAYER_DAMAGE_MULTIPLIER = builder
                .comment("Extra multiplier when the target is a player. Use this to keep PvP fair.")
                .defineInRange("player_damage_multiplier", 0.65D, 0.0D, 1000.0D);
        AMATERASU_BOSS_DAMAGE_MULTIPLIER = builder
                .comment("Extra multiplier for boss-like targets. Boss-like currently means target max health >= boss_health_threshold.")
                .defineInRange("boss_damage_multiplier", 0.50D, 0.0D, 1000.0D);
        AMATERASU_BOSS_HEALTH_THRESHOLD = builder
                .comment("Targets with at least this max health are treated as boss-like for the Amaterasu boss multiplier.")
                .defineInRange("boss_health_threshold", 200.0D, 1.0D, 10000000.0D);
        // pop returns the builder, so the chained pops close both amaterasu and techniques; each
        // push needs its own pop or later keys shift.
        builder.pop().pop();

        // Same two-level pattern, giving keys such as susanoo.durability.cage_base_health.
        builder.comment("Global Susanoo durability curve. Character-specific differences remain in SusanooProfiles.")
                .push("susanoo").push("durability");
        SUSANOO_HEALTH_CAGE = builder
                .comment("Base health of the rib-cage phase before Susanoo mastery and profile multipliers.")
                .defineInRange("cage_base_health", 80.0D, 1.0D, 100000.0D);
        SUSANOO_HEALTH_SKELETON = builder
                .comment("Base health of the skeleton phase before Susanoo mastery and profile multipliers.")
                .defineInRange("skeleton_base_health", 140.0D, 1.0D, 100000.0D);
        SUSANOO_HEALTH_CLOTHED = builder
                .comment("Base health of the clothed phase before Susanoo mastery and profile multipliers.")
                .defineInRange("clothed_base_health", 220.0D, 1.0D, 100000.0D);
        SUSANOO_HEALTH_ARMORED = builder
                .comment("Base health of the armored phase before Susanoo mastery and profile multipliers.")
                .defineInRange("armored_base_health", 340.0D, 1.0D, 100000.0D);
        SUSANOO_HEALTH_HUMANOID = builder
                .comment("Base health of the complete humanoid phase before wings, mastery and profile multipliers.")
                .defineInRange("humanoid_base_health", 340.0D, 1.0D, 100000.0D);
        SUSANOO_HEALTH_WINGED = builder
                .comment("Base health of the winged phase before Susanoo mastery and profile multipliers.")
                .defineInRange("winged_base_health", 500.0D, 1.0D, 100000.0D);
        SUSANOO_HEALTH_MASTERY_BONUS = builder
                .comment("Maximum extra health ratio supplied by Susanoo XP. 0.65 means +65% at maximum mastery.",
                        "The curve uses square root progression so early mastery matters without exploding at the cap.")
                .defineInRange("max_mastery_health_bonus", 0.65D, 0.0D, 10.0D);
        // Closes durability and then susanoo, returning to the root path before biju_bond is
        // opened.
        builder.pop().pop();

        // Opened at the root, so its keys read as biju_bond.cooldown_ticks and so on.
        builder.comment("NYDO Biju Bond progression. Gates advanced Jinchuriki forms behind inner-realm trials.").push("biju_bond");
        BIJU_BOND_TRIALS_REQUIRED = builder
                .comment("If true, XP marks the next Biju form as pending and the player must win an inner-realm trial from a bed.")
                .define("trials_required", true);
        BIJU_BOND_COOLDOWN_TICKS = builder
                .comment("Cooldown after failing or leaving a Biju Bond trial. 2400 ticks = 2 minutes.")
                .defineInRange("cooldown_ticks", 2400, 0, 72000);
        BIJU_BOND_COMBAT_LOCK_TICKS = builder
                .comment("How long after dealing or receiving damage a player is blocked from entering a Biju Bond trial. 300 ticks = 15 seconds.")
                .defineInRange("combat_lock_ticks", 300, 0, 12000);
        BIJU_BOND_ENEMY_RADIUS = builder
                .comment("Hostile/boss check radius around the bed before entering a Biju Bond trial.")
                .defineInRange("enemy_radius", 18.0D, 0.0D, 128.0D);
        BIJU_BOND_TRIAL_DURATION_TICKS = builder
                .comment("Maximum duration of an inner Biju fight. 3600 ticks = 3 minutes.")
                .defineInRange("trial_duration_ticks", 3600, 200, 72000);
        BIJU_BOND_DIFFICULTY_MULTIPLIER = builder
                .comment("Global health/damage multiplier for the inner Biju trial.")
                .defineInRange("difficulty_multiplier", 1.0D, 0.1D, 100.0D);
        BIJU_BOND_AUTO_APPLY_REWARD = builder
                .comment("If true, winning the trial immediately applies the pending cloak form instead of asking the player to press the power key again.")
                .define("auto_apply_reward", true);
        BIJU_BOND_LEVEL_2_XP = builder
                .comment("Biju cloak XP required before the level 2 inner-realm trial becomes pending. Default preserves current beta behavior.")
                .defineInRange("level_2_required_xp", 3600, 0, 10000000);
        BIJU_BOND_LEVEL_3_XP = builder
                .comment("Biju cloak XP required before the level 3 inner-realm trial becomes pending. Default preserves current beta behavior.")
                .defineInRange("level_3_required_xp", 4800, 0, 10000000);
        BIJU_BOND_RAGE_ENABLED = builder
                .comment("If true, repeatedly forcing a pending Biju form without completing its trial can trigger a short control-conflict rage state.")
                .define("rage_enabled", true);
        BIJU_BOND_RAGE_FORCE_ATTEMPTS = builder
                .comment("How many repeated force attempts inside the window trigger Biju Bond Rage. This does not count the first XP gate notice.")
                .defineInRange("rage_force_attempts", 3, 1, 20);
        BIJU_BOND_RAGE_FORCE_WINDOW_TICKS = builder
                .comment("Time window for repeated force attempts. 200 ticks = 10 seconds.")
                .defineInRange("rage_force_window_ticks", 200, 20, 6000);
        BIJU_BOND_RAGE_DURATION_TICKS = builder
                .comment("Duration of Biju Bond Rage once control conflict triggers. 220 ticks = 11 seconds.")
                .defineInRange("rage_duration_ticks", 220, 20, 2400);
        BIJU_BOND_RAGE_COOLDOWN_TICKS = builder
                .comment("Cooldown after Biju Bond Rage ends or is interrupted. 1200 ticks = 1 minute.")
                .defineInRange("rage_cooldown_ticks", 1200, 0, 72000);
        BIJU_BOND_RAGE_CHAKRA_COST_PER_SECOND = builder
                .comment("Chakra drained each second while Biju Bond Rage is active. If the player cannot pay, rage collapses.")
                .defineInRange("rage_chakra_cost_per_second", 45.0D, 0.0D, 100000.0D);
        BIJU_BOND_FINAL_DURATION_TICKS = builder
                .comment("Duration of the endgame Final Bond/Baryon-like state. 240 ticks = 12 seconds.")
                .defineInRange("final_bond_duration_ticks", 240, 20, 12000);
        BIJU_BOND_FINAL_COOLDOWN_TICKS = builder
                .comment("Cooldown after Final Bond ends. 6000 ticks = 5 minutes.")
                .defineInRange("final_bond_cooldown_ticks", 6000, 0, 240000);
        BIJU_BOND_FINAL_ACTIVATION_COST = builder
                .comment("Flat chakra cost to activate Final Bond.")
                .defineInRange("final_bond_activation_cost", 1200.0D, 0.0D, 1000000.0D);
        BIJU_BOND_FINAL_CHAKRA_COST_PER_SECOND = builder
                .comment("Chakra drained each second while Final Bond is active.")
                .defineInRange("final_bond_chakra_cost_per_second", 180.0D, 0.0D, 100000.0D);
        BIJU_BOND_TRADE_COOLDOWN_TICKS = builder
                .comment("Cooldown for asking the Biju for emergency power. 2400 ticks = 2 minutes.")
                .defineInRange("trade_cooldown_ticks", 2400, 0, 72000);
        BIJU_BOND_TRADE_BASE_CHANCE = builder
                .comment("Base success chance for asking the Biju for power.")
                .defineInRange("trade_base_chance", 0.20D, 0.0D, 1.0D);
        BIJU_BOND_TRADE_P1_CHANCE = builder
                .comment("Success chance after Phase 1 XP reaches 1600.")
                .defineInRange("trade_phase1_chance", 0.40D, 0.0D, 1.0D);
        BIJU_BOND_TRADE_P2_CHANCE = builder
                .comment("Success chance after Phase 2 XP reaches 3600.")
                .defineInRange("trade_phase2_chance", 0.60D, 0.0D, 1.0D);
        // Returns the builder to the root path before the spec is built.
        builder.pop();

        // Built only after every field is assigned, which also meets Java's rule that each static
        // final field is set exactly once in the initializer.
        SPEC = builder.build();
    }

    /**
     * Private and empty, so the class can never be instantiated.
     */
    private ModServerConfig() {
    }
}
