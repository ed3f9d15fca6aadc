/*
 * A builder gathers a tailed-beast action's settings, and the private constructor checks them all
 * at once, throwing IllegalArgumentException on the first bad value. A built descriptor therefore
 * has finite, non-negative numbers, a max range of at most 512, a preferred range inside its band,
 * and exactly one matching release marker among the action's markers. The range bounds are squared
 * on the way in, so isInRange can test a squared distance without taking a square root. Builder
 * setters only record values; nothing is checked until build.
 */
package net.quavivel.ai;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** Validated immutable tailed-beast action capability: its action, cost, range band and role. */
public final class NYDOAIBijuActionDescriptor {
    /** What the action does; scoring weighs distance differently for each role. */
    public enum Role {
        MELEE, SWEEP, SLAM, PROJECTILE, AREA, ROAR, MOBILITY
    }

    private final ResourceLocation id;
    private final NYDOAIActionDefinition action;
    private final Role role;
    private final double chakraCost;
    /**
     * Squared bounds: a range of 2 to 10 is stored as 4 and 100.
     */
    private final double minRangeSqr;
    private final double maxRangeSqr;
    /**
     * Kept in blocks, not squared like the bounds.
     */
    private final double preferredRange;
    private final double baseUtility;
    private final float power;
    private final boolean requiresLineOfSight;
    private final ResourceLocation releaseMarker;
    @Nullable private final NYDOAIHitProfile hitProfile;
    private final boolean resolvesHitOnRelease;

    private NYDOAIBijuActionDescriptor(Builder builder) {
        id = builder.id;
        action = builder.action;
        role = builder.role;
        chakraCost = nonNegative(builder.chakraCost, "chakraCost");
        double min = nonNegative(builder.minRange, "minRange");
        double max = nonNegative(builder.maxRange, "maxRange");
        // Runs only after both bounds are known to be finite and non-negative; equal bounds are
        // allowed and give a band of a single distance.
        if (max < min) {
            throw new IllegalArgumentException("maxRange must be at least minRange");
        }
        // The limit applies to the unsquared max, so maxRangeSqr never exceeds 262144.
        if (max > 512.0) {
            throw new IllegalArgumentException("maxRange exceeds the global AI safety limit");
        }
        // Float.isFinite rejects NaN and both infinities before the sign test.
        if (!Float.isFinite(builder.power) || builder.power < 0.0F) {
            throw new IllegalArgumentException("power must be finite and non-negative");
        }
        // Stored squared, so range checks compare squared distances.
        minRangeSqr = min * min;
        maxRangeSqr = max * max;
        // NaN is the builder's unset marker; the default is the midpoint of the band.
        double preferred = Double.isNaN(builder.preferredRange) ? (min + max) * 0.5 : builder.preferredRange;
        // An explicitly set value still goes through the same check; the midpoint default, 8 for a
        // range of 4 to 12, always lies inside the band.
        preferred = nonNegative(preferred, "preferredRange");
        if (preferred < min || preferred > max) {
            throw new IllegalArgumentException("preferredRange must be inside the authored range");
        }
        if (!Double.isFinite(builder.baseUtility) || builder.baseUtility < 0.0) {
            throw new IllegalArgumentException("baseUtility must be finite and non-negative");
        }
        preferredRange = preferred;
        baseUtility = builder.baseUtility;
        power = builder.power;
        requiresLineOfSight = builder.requiresLineOfSight;
        releaseMarker = builder.releaseMarker;
        hitProfile = builder.hitProfile;
        resolvesHitOnRelease = builder.resolvesHitOnRelease;
        // hitProfile is assigned just above, so this check sees the builder's value.
        if (resolvesHitOnRelease && hitProfile == null) {
            throw new IllegalArgumentException("resolvesHitOnRelease requires a hit profile");
        }
        // The release marker must occur exactly once, or release would fire never or twice.
        int marker = 0;
        // Each matching marker counts, so two markers with the same id fail just as none does.
        for (NYDOAIActionMarker candidate : action.markers()) {
            if (candidate.id().equals(releaseMarker)) {
                marker++;
            }
        }
        if (marker != 1) {
            throw new IllegalArgumentException(
                "Biju action must contain exactly one release marker " + releaseMarker);
        }
    }

    /**
     * Returns the value unchanged so it can be used inline; NaN, infinities and negatives throw,
     * while -0.0 passes because it does not compare below 0.0.
     */
    private static double nonNegative(double value, String name) {
        if (!Double.isFinite(value) || value < 0.0) {
            throw new IllegalArgumentException(name + " must be finite and non-negative");
        }
        return value;
    }

    /**
     * Callers must pass a squared distance: with a range of 2 to 10, a target 3 blocks away gives
     * 9, which lies inside 4 to 100.
     */
    public boolean isInRange(double distanceSqr) {
        // Both bounds inclusive; NaN or infinite distances never count as in range.
        return Double.isFinite(distanceSqr)
            && distanceSqr >= minRangeSqr && distanceSqr <= maxRangeSqr;
    }

    public ResourceLocation id() { return id; }
    public NYDOAIActionDefinition action() { return action; }
    public Role role() { return role; }
    public double chakraCost() { return chakraCost; }
    public double minRangeSqr() { return minRangeSqr; }
    public double maxRangeSqr() { return maxRangeSqr; }
    public double preferredRange() { return preferredRange; }
    public double baseUtility() { return baseUtility; }
    public float power() { return power; }
    public boolean requiresLineOfSight() { return requiresLineOfSight; }
    public ResourceLocation releaseMarker() { return releaseMarker; }
    @Nullable public NYDOAIHitProfile hitProfile() { return hitProfile; }
    public boolean resolvesHitOnRelease() { return resolvesHitOnRelease; }

    /**
     * id, action and role are checked for null right away, in the Builder constructor.
     */
    public static Builder builder(ResourceLocation id, NYDOAIActionDefinition action, Role role) {
        return new Builder(id, action, role);
    }

    public static final class Builder {
        private final ResourceLocation id;
        private final NYDOAIActionDefinition action;
        private final Role role;
        /**
         * Defaults to zero, as does minRange.
         */
        private double chakraCost;
        private double minRange;
        /** Unset: range 0 to 32, free, power 1, line of sight required, projectile release marker. */
        private double maxRange = 32.0;
        /**
         * NaN marks unset because no value that passes validation can be NaN.
         */
        private double preferredRange = Double.NaN;
        private double baseUtility = 1.0;
        private float power = 1.0F;
        private boolean requiresLineOfSight = true;
        private ResourceLocation releaseMarker = NYDOAIActionMarkers.PROJECTILE_RELEASE;
        @Nullable private NYDOAIHitProfile hitProfile;
        private boolean resolvesHitOnRelease;

        private Builder(ResourceLocation id, NYDOAIActionDefinition action, Role role) {
            this.id = Objects.requireNonNull(id, "id");
            this.action = Objects.requireNonNull(action, "action");
            this.role = Objects.requireNonNull(role, "role");
        }

        public Builder chakraCost(double value) { chakraCost = value; return this; }
        /**
         * Sets both bounds at once; their order and size are checked only in build.
         */
        public Builder range(double min, double max) { minRange = min; maxRange = max; return this; }
        public Builder preferredRange(double value) { preferredRange = value; return this; }
        public Builder baseUtility(double value) { baseUtility = value; return this; }
        public Builder power(float value) { power = value; return this; }
        public Builder requiresLineOfSight(boolean value) { requiresLineOfSight = value; return this; }
        /**
         * Unlike the other setters, this one rejects null immediately.
         */
        public Builder releaseMarker(ResourceLocation value) {
            releaseMarker = Objects.requireNonNull(value, "releaseMarker");
            return this;
        }
        /**
         * Null is allowed here, but then resolvesHitOnRelease must stay false or build throws.
         */
        public Builder hitProfile(@Nullable NYDOAIHitProfile value) { hitProfile = value; return this; }
        public Builder resolvesHitOnRelease(boolean value) { resolvesHitOnRelease = value; return this; }
        /**
         * Throws IllegalArgumentException on any invalid setting; the constructor only reads the
         * builder, so the same builder can build again.
         */
        public NYDOAIBijuActionDescriptor build() { return new NYDOAIBijuActionDescriptor(this); }
    }
}
