/*
 * Holds the tuning of a ninja NPC AI as one immutable value, built the same way as the
 * tailed-beast preset: builder(id), chained setters that store raw values, then build(), whose
 * private constructor validates everything and throws on the first bad field. Besides copying the
 * jutsu list, it derives a loadout from that copy, so jutsuCatalog() and jutsuLoadout() are built
 * from the same jutsu. Combat phases cannot be configured here and are always an empty list.
 * Ranges, speeds, chakra pool and regeneration must be finite and non-negative, biases only
 * finite, and the retreat ratio must lie in 0..1.
 */
package net.quavivel.ai;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Validated immutable combat preset of a ninja NPC: taijutsu style, jutsu catalog, faction,
 * targeting and movement ranges, utility biases, chakra pool and regeneration, tether and retreat
 * threshold.
 */
public final class NYDOAINinjaPreset {
    private final ResourceLocation id;
    private final String taijutsuStyleId;
    private final NYDOAITaijutsuControlMode taijutsuControlMode;
    private final NYDOAINinjaEngagementMode engagementMode;
    private final boolean proactivelyTargetsPlayers;
    private final List<NYDOAIJutsuDescriptor> jutsuCatalog;
    private final NYDOAIJutsuLoadout jutsuLoadout;
    private final List<NYDOAICombatPhaseDescriptor> combatPhases;
    private final NYDOAIFactionProfile factionProfile;
    private final double targetRange;
    private final double targetVerticalRange;
    private final double meleeRange;
    private final double pursuitSpeed;
    private final double maxGroundSpeed;
    private final float maxUpStep;
    private final double taijutsuUtilityBias;
    private final double jutsuUtilityBias;
    private final double chakraCapacity;
    private final double combatChakraRegenPerSecond;
    private final double idleChakraRegenPerSecond;
    private final double tetherRange;
    private final double retreatHealthRatio;

    private NYDOAINinjaPreset(Builder builder) {
        id = builder.id;
        // The style, control and engagement setters accept null; a null is only rejected here,
        // with a NullPointerException naming the field.
        taijutsuStyleId = Objects.requireNonNull(builder.taijutsuStyleId, "taijutsuStyle");
        taijutsuControlMode = Objects.requireNonNull(builder.taijutsuControlMode, "taijutsuControl");
        engagementMode = Objects.requireNonNull(builder.engagementMode, "engagementMode");
        proactivelyTargetsPlayers = builder.proactivelyTargetsPlayers;
        // Copies so later builder calls cannot change a built preset.
        jutsuCatalog = List.copyOf(builder.jutsuCatalog);
        // Built from the copied list rather than the builder's, so later jutsu() calls on the
        // builder cannot make the loadout differ from this preset's catalog.
        jutsuLoadout = NYDOAIJutsuLoadout.fromCatalog(jutsuCatalog);
        // The builder offers no phase setter, so every ninja preset reports no combat phases.
        combatPhases = List.of();
        factionProfile = Objects.requireNonNull(builder.factionProfile, "faction");
        targetRange = nonNegative(builder.targetRange, "targetRange");
        targetVerticalRange = nonNegative(builder.targetVerticalRange, "targetVerticalRange");
        // Checked after nonNegative, so -1 fails as non-negative and 600 as over the limit; 512.0
        // is still allowed. Vertical and melee ranges are not capped.
        if (targetRange > 512.0) {
            throw new IllegalArgumentException("targetRange exceeds the global AI safety limit");
        }
        // Not compared with targetRange, so a melee range larger than the target range is
        // accepted.
        meleeRange = nonNegative(builder.meleeRange, "meleeRange");
        pursuitSpeed = nonNegative(builder.pursuitSpeed, "pursuitSpeed");
        maxGroundSpeed = nonNegative(builder.maxGroundSpeed, "maxGroundSpeed");
        // Validated as a double, then narrowed to float, so the default 1.0 becomes 1.0F.
        maxUpStep = (float) nonNegative(builder.maxUpStep, "maxUpStep");
        // Both biases are only required to be finite and may be negative.
        taijutsuUtilityBias = finite(builder.taijutsuUtilityBias, "taijutsuUtilityBias");
        jutsuUtilityBias = finite(builder.jutsuUtilityBias, "jutsuUtilityBias");
        // A capacity of 0, the builder default, passes; the two regeneration rates also default to
        // 0.
        chakraCapacity = nonNegative(builder.chakraCapacity, "chakraCapacity");
        combatChakraRegenPerSecond = nonNegative(builder.combatChakraRegenPerSecond, "combatChakraRegen");
        idleChakraRegenPerSecond = nonNegative(builder.idleChakraRegenPerSecond, "idleChakraRegen");
        tetherRange = nonNegative(builder.tetherRange, "tetherRange");
        // Written as a negated range test so NaN fails too: NaN >= 0.0 is false, which makes the
        // whole condition true. For example 0.25 and 1.0 pass, while 1.01 and -0.1 throw.
        if (!(builder.retreatHealthRatio >= 0.0 && builder.retreatHealthRatio <= 1.0)) {
            throw new IllegalArgumentException("retreatHealthRatio must be within 0..1");
        }
        // Stored straight from the builder because the test above already excludes NaN and
        // infinities.
        retreatHealthRatio = builder.retreatHealthRatio;
    }

    private static double finite(double value, String name) {
        if (!Double.isFinite(value)) {
            throw new IllegalArgumentException(name + " must be finite");
        }
        return value;
    }

    /**
     * Calls finite first, so NaN or an infinity fails with "must be finite" before the sign test;
     * -0.0 passes because -0.0 < 0.0 is false.
     */
    private static double nonNegative(double value, String name) {
        if (finite(value, name) < 0.0) {
            throw new IllegalArgumentException(name + " must be non-negative");
        }
        return value;
    }

    public ResourceLocation id() { return id; }
    public String taijutsuStyleId() { return taijutsuStyleId; }
    public NYDOAITaijutsuControlMode taijutsuControlMode() { return taijutsuControlMode; }
    public NYDOAINinjaEngagementMode engagementMode() { return engagementMode; }
    public boolean proactivelyTargetsPlayers() { return proactivelyTargetsPlayers; }
    /**
     * Returns the unmodifiable copy made in the constructor, so add or remove calls on it throw
     * UnsupportedOperationException.
     */
    public List<NYDOAIJutsuDescriptor> jutsuCatalog() { return jutsuCatalog; }
    /**
     * Returns the same loadout instance on every call, derived once at construction.
     */
    public NYDOAIJutsuLoadout jutsuLoadout() { return jutsuLoadout; }
    public List<NYDOAICombatPhaseDescriptor> combatPhases() { return combatPhases; }
    public NYDOAIFactionProfile factionProfile() { return factionProfile; }
    public double targetRange() { return targetRange; }
    public double targetVerticalRange() { return targetVerticalRange; }
    public double meleeRange() { return meleeRange; }
    public double pursuitSpeed() { return pursuitSpeed; }
    public double maxGroundSpeed() { return maxGroundSpeed; }
    public float maxUpStep() { return maxUpStep; }
    public double taijutsuUtilityBias() { return taijutsuUtilityBias; }
    public double jutsuUtilityBias() { return jutsuUtilityBias; }
    public double chakraCapacity() { return chakraCapacity; }
    public double combatChakraRegenPerSecond() { return combatChakraRegenPerSecond; }
    public double idleChakraRegenPerSecond() { return idleChakraRegenPerSecond; }
    public double tetherRange() { return tetherRange; }
    public double retreatHealthRatio() { return retreatHealthRatio; }

    public static Builder builder(ResourceLocation id) {
        return new Builder(id);
    }

    /**
     * Unset values: engagement RETALIATE_ONLY, players not proactively targeted, neutral faction,
     * no jutsu, zero biases and regeneration.
     */
    public static final class Builder {
        private final ResourceLocation id;
        /**
         * Other defaults not in the class comment: AUTOMATIC taijutsu control, 32/16 targeting,
         * melee 3, pursuit 1.0, ground speed 0.35, step 1, tether 64 and retreat ratio 0.
         */
        private String taijutsuStyleId = NYDOAINinjaPresets.NORMAL_TAIJUTSU_STYLE;
        private NYDOAITaijutsuControlMode taijutsuControlMode = NYDOAITaijutsuControlMode.AUTOMATIC;
        private NYDOAINinjaEngagementMode engagementMode = NYDOAINinjaEngagementMode.RETALIATE_ONLY;
        private boolean proactivelyTargetsPlayers;
        /**
         * Each build() copies this list, so one builder can produce several presets; jutsu added
         * after a build show up only in later builds.
         */
        private final List<NYDOAIJutsuDescriptor> jutsuCatalog = new ArrayList<>();
        private NYDOAIFactionProfile factionProfile = NYDOAIFactions.NEUTRAL;
        private double targetRange = 32.0;
        private double targetVerticalRange = 16.0;
        private double meleeRange = 3.0;
        private double pursuitSpeed = 1.0;
        private double maxGroundSpeed = 0.35;
        private double maxUpStep = 1.0;
        private double taijutsuUtilityBias;
        private double jutsuUtilityBias;
        private double chakraCapacity;
        private double combatChakraRegenPerSecond;
        private double idleChakraRegenPerSecond;
        private double tetherRange = 64.0;
        private double retreatHealthRatio;

        private Builder(ResourceLocation id) {
            this.id = Objects.requireNonNull(id, "id");
        }

        public Builder taijutsuStyle(String value) { taijutsuStyleId = value; return this; }
        public Builder taijutsuControl(NYDOAITaijutsuControlMode value) { taijutsuControlMode = value; return this; }
        public Builder engagementMode(NYDOAINinjaEngagementMode value) { engagementMode = value; return this; }
        public Builder proactivelyTargetsPlayers(boolean value) { proactivelyTargetsPlayers = value; return this; }
        /**
         * Unlike the other setters, this rejects null at once with a NullPointerException naming
         * "jutsu"; duplicates are kept, in insertion order.
         */
        public Builder jutsu(NYDOAIJutsuDescriptor value) { jutsuCatalog.add(Objects.requireNonNull(value, "jutsu")); return this; }
        public Builder faction(NYDOAIFactionProfile value) { factionProfile = value; return this; }

        /** Horizontal and vertical target acquisition ranges. */
        public Builder targetRanges(double horizontal, double vertical) { targetRange = horizontal; targetVerticalRange = vertical; return this; }

        public Builder meleeRange(double value) { meleeRange = value; return this; }
        public Builder pursuitSpeed(double value) { pursuitSpeed = value; return this; }

        /** Maximum ground speed and step-up height. */
        public Builder movementLimits(double groundSpeed, double upStep) { maxGroundSpeed = groundSpeed; maxUpStep = upStep; return this; }

        /** Utility added to taijutsu and to jutsu choices. */
        public Builder combatBias(double taijutsu, double jutsu) { taijutsuUtilityBias = taijutsu; jutsuUtilityBias = jutsu; return this; }

        /** Chakra pool and its regeneration per second while fighting and while idle. */
        public Builder chakra(double capacity, double combatRegen, double idleRegen) {
            // All three are stored unchecked; build() then requires each to be finite and
            // non-negative, so chakra(100, 2, 0.5) passes and chakra(100, -1, 0) throws.
            chakraCapacity = capacity;
            combatChakraRegenPerSecond = combatRegen;
            idleChakraRegenPerSecond = idleRegen;
            return this;
        }

        public Builder tetherRange(double value) { tetherRange = value; return this; }
        /**
         * The value is only checked at build(), where it must lie in 0..1; the default 0 passes.
         */
        public Builder retreatHealthRatio(double value) { retreatHealthRatio = value; return this; }

        /**
         * Can throw IllegalArgumentException or NullPointerException from the constructor's
         * checks. The constructor only reads the builder, so a failed build leaves it unchanged
         * and ready for a corrected retry.
         */
        public NYDOAINinjaPreset build() {
            return new NYDOAINinjaPreset(this);
        }
    }
}
