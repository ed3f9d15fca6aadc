/*
 * Holds the tuning of a tailed-beast AI as one immutable value. Callers start with builder(id),
 * chain setters that only store raw values, and call build(), which hands the builder to the
 * private constructor. All checking happens there, so a bad value surfaces as an exception from
 * build() rather than from the setter. The shared finite and nonNegative helpers reject NaN,
 * infinities and negatives, and the target range is also capped. The getters then return the
 * validated fields and unmodifiable list copies, so a preset cannot change after it is built.
 */
package net.quavivel.ai;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Validated immutable combat preset of a tailed beast: action catalog, combat phases, faction,
 * targeting and movement ranges, utility bias and tether.
 */
public final class NYDOAIBijuPreset {
    private final ResourceLocation id;
    private final List<NYDOAIBijuActionDescriptor> actions;
    private final List<NYDOAICombatPhaseDescriptor> combatPhases;
    private final NYDOAIFactionProfile factionProfile;
    private final double targetRange;
    private final double targetVerticalRange;
    private final double pursuitSpeed;
    private final double maxGroundSpeed;
    private final float maxUpStep;
    private final double actionUtilityBias;
    private final double tetherRange;

    private NYDOAIBijuPreset(Builder builder) {
        // The builder constructor already rejected a null id, so no check is repeated here.
        id = builder.id;
        // Copies so later builder calls cannot change a built preset.
        actions = List.copyOf(builder.actions);
        combatPhases = List.copyOf(builder.combatPhases);
        // The faction setter accepts null; the null is only caught here, as a NullPointerException
        // naming "faction".
        factionProfile = Objects.requireNonNull(builder.factionProfile, "faction");
        targetRange = nonNegative(builder.targetRange, "targetRange");
        targetVerticalRange = nonNegative(builder.targetVerticalRange, "targetVerticalRange");
        // Runs after nonNegative, so a NaN or negative range fails with that message first; 512.0
        // itself is allowed, 512.5 is not. The vertical range has no such cap.
        if (targetRange > 512.0) {
            throw new IllegalArgumentException("targetRange exceeds the global AI safety limit");
        }
        pursuitSpeed = nonNegative(builder.pursuitSpeed, "pursuitSpeed");
        maxGroundSpeed = nonNegative(builder.maxGroundSpeed, "maxGroundSpeed");
        // Validated as a double and only then narrowed to float, so the default 2.0 becomes 2.0F.
        maxUpStep = (float) nonNegative(builder.maxUpStep, "maxUpStep");
        // Only finiteness is required, so a negative bias such as -0.5 is accepted.
        actionUtilityBias = finite(builder.actionUtilityBias, "actionUtilityBias");
        tetherRange = nonNegative(builder.tetherRange, "tetherRange");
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
    /**
     * Returns the unmodifiable copy made in the constructor, so add or remove calls on it throw
     * UnsupportedOperationException.
     */
    public List<NYDOAIBijuActionDescriptor> actions() { return actions; }
    public List<NYDOAICombatPhaseDescriptor> combatPhases() { return combatPhases; }
    public NYDOAIFactionProfile factionProfile() { return factionProfile; }
    public double targetRange() { return targetRange; }
    public double targetVerticalRange() { return targetVerticalRange; }
    public double pursuitSpeed() { return pursuitSpeed; }
    public double maxGroundSpeed() { return maxGroundSpeed; }
    public float maxUpStep() { return maxUpStep; }
    public double actionUtilityBias() { return actionUtilityBias; }
    public double tetherRange() { return tetherRange; }

    public static Builder builder(ResourceLocation id) {
        return new Builder(id);
    }

    /**
     * Unset values: no actions or phases, neutral faction, the brain's default ranges and speeds
     * (64/40 targeting, 1.15 pursuit, 0.75 ground speed, step 2, tether 192) and zero bias.
     */
    public static final class Builder {
        private final ResourceLocation id;
        /**
         * Each build() copies this list, so one builder can produce several presets; actions added
         * after a build show up only in later builds.
         */
        private final List<NYDOAIBijuActionDescriptor> actions = new ArrayList<>();
        private final List<NYDOAICombatPhaseDescriptor> combatPhases = new ArrayList<>();
        private NYDOAIFactionProfile factionProfile = NYDOAIFactions.NEUTRAL;
        private double targetRange = 64.0;
        private double targetVerticalRange = 40.0;
        private double pursuitSpeed = 1.15;
        private double maxGroundSpeed = 0.75;
        private double maxUpStep = 2.0;
        private double actionUtilityBias;
        private double tetherRange = 192.0;

        private Builder(ResourceLocation id) {
            this.id = Objects.requireNonNull(id, "id");
        }

        /**
         * Unlike the scalar setters, this rejects null at once with a NullPointerException naming
         * "action"; duplicates are kept, in insertion order.
         */
        public Builder action(NYDOAIBijuActionDescriptor value) { actions.add(Objects.requireNonNull(value, "action")); return this; }
        public Builder phase(NYDOAICombatPhaseDescriptor value) { combatPhases.add(Objects.requireNonNull(value, "phase")); return this; }
        public Builder faction(NYDOAIFactionProfile value) { factionProfile = value; return this; }

        /** Horizontal and vertical target acquisition ranges. */
        public Builder targetRanges(double horizontal, double vertical) { targetRange = horizontal; targetVerticalRange = vertical; return this; }

        /**
         * The scalar setters store values unchecked; out-of-range values only fail when build()
         * runs the constructor.
         */
        public Builder pursuitSpeed(double value) { pursuitSpeed = value; return this; }

        /** Maximum ground speed and step-up height. */
        public Builder movementLimits(double groundSpeed, double upStep) { maxGroundSpeed = groundSpeed; maxUpStep = upStep; return this; }

        public Builder actionUtilityBias(double value) { actionUtilityBias = value; return this; }
        public Builder tetherRange(double value) { tetherRange = value; return this; }

        public NYDOAIBijuPreset build() {
            return new NYDOAIBijuPreset(this);
        }
    }
}
