/*
 * The builder gathers raw values over its defaults, and build() passes them to the private
 * constructor. The constructor validates each value and throws IllegalArgumentException at the
 * first violation, so no invalid descriptor can be created. Range bounds are stored squared so
 * that isInRange can compare them directly with squared distances, while preferredRange stays
 * linear. The action's markers must contain the release marker exactly once.
 */
package net.quavivel.ai;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** Validated immutable jutsu capability. */
public final class NYDOAIJutsuDescriptor {
    private final ResourceLocation id;
    private final NYDOAIActionDefinition action;
    private final double chakraCost;
    private final double minRangeSqr;
    private final double maxRangeSqr;
    private final double preferredRange;
    private final double baseUtility;
    private final float power;
    private final ResourceLocation releaseMarker;
    @Nullable private final NYDOAIHitProfile impactProfile;
    private final boolean impactOnRelease;
    private final Set<NYDOAICombatTag> tags;
    private final NYDOAIJutsuUsePolicy usePolicy;

    private NYDOAIJutsuDescriptor(Builder builder) {
        id = builder.id;
        action = builder.action;
        chakraCost = nonNegative(builder.chakraCost, "chakraCost");
        double min = nonNegative(builder.minRange, "minRange");
        double max = nonNegative(builder.maxRange, "maxRange");
        if (max < min) {
            throw new IllegalArgumentException("maxRange must be at least minRange");
        }
        // 512 is the same upper range limit that validShape in NYDOAIHitResolver enforces.
        if (max > 512.0) {
            throw new IllegalArgumentException("maxRange exceeds the global AI safety limit");
        }
        if (!Float.isFinite(builder.power) || builder.power < 0.0F) {
            throw new IllegalArgumentException("power must be finite and non-negative");
        }
        // Squares are taken after the 512 cap, so a maximum of 32 is stored as 1024.
        minRangeSqr = squareFinite(min, "minRange");
        maxRangeSqr = squareFinite(max, "maxRange");
        // NaN, the builder's default, means unset and picks the midpoint, so range(4, 20) gives
        // 12. An explicit value must be finite and lie within [min, max].
        double preferred = Double.isNaN(builder.preferredRange) ? (min + max) * 0.5 : builder.preferredRange;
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
        releaseMarker = builder.releaseMarker;
        impactProfile = builder.impactProfile;
        impactOnRelease = builder.impactOnRelease;
        // A profile without impactOnRelease is allowed; only the reverse combination is rejected.
        if (impactOnRelease && impactProfile == null) {
            throw new IllegalArgumentException("impactOnRelease requires an impact profile");
        }

        // Counts every match instead of stopping at the first, so a missing marker and a
        // duplicated one both fail.
        int marker = 0;
        for (NYDOAIActionMarker candidate : action.markers()) {
            if (candidate.id().equals(releaseMarker)) {
                marker++;
            }
        }
        if (marker != 1) {
            throw new IllegalArgumentException(
                "Jutsu action must contain exactly one release marker " + releaseMarker);
        }
        // Copied into an unmodifiable set, so later calls on the builder cannot change this
        // descriptor.
        tags = Set.copyOf(builder.tags);
        usePolicy = builder.usePolicy;
    }

    private static double nonNegative(double value, String name) {
        if (!Double.isFinite(value) || value < 0.0) {
            throw new IllegalArgumentException(name + " must be finite and non-negative");
        }
        return value;
    }

    private static double squareFinite(double value, String name) {
        double result = value * value;
        if (!Double.isFinite(result)) {
            throw new IllegalArgumentException(name + " is too large");
        }
        return result;
    }

    /**
     * Both bounds are inclusive. range(2, 8) accepts squared distances from 4 through 64, and NaN
     * or infinite distances are rejected.
     */
    public boolean isInRange(double distanceSqr) {
        return Double.isFinite(distanceSqr)
            && distanceSqr >= minRangeSqr && distanceSqr <= maxRangeSqr;
    }

    public boolean hasTag(NYDOAICombatTag tag) {
        return tags.contains(tag);
    }

    public ResourceLocation id() { return id; }
    public NYDOAIActionDefinition action() { return action; }
    public double chakraCost() { return chakraCost; }
    public double minRangeSqr() { return minRangeSqr; }
    public double maxRangeSqr() { return maxRangeSqr; }
    public double preferredRange() { return preferredRange; }
    public double baseUtility() { return baseUtility; }
    public float power() { return power; }
    public ResourceLocation releaseMarker() { return releaseMarker; }
    @Nullable public NYDOAIHitProfile impactProfile() { return impactProfile; }
    public boolean impactOnRelease() { return impactOnRelease; }
    public Set<NYDOAICombatTag> tags() { return tags; }
    public NYDOAIJutsuUsePolicy usePolicy() { return usePolicy; }

    public static Builder builder(ResourceLocation id, NYDOAIActionDefinition action) {
        return new Builder(id, action);
    }

    public static final class Builder {
        private final ResourceLocation id;
        private final NYDOAIActionDefinition action;
        private double chakraCost;
        private double minRange;
        /**
         * Defaults when range is never called: minimum 0, maximum 32.
         */
        private double maxRange = 32.0;
        private double preferredRange = Double.NaN;
        private double baseUtility = 1.0;
        private float power = 1.0F;
        private ResourceLocation releaseMarker = NYDOAIActionMarkers.PROJECTILE_RELEASE;
        @Nullable private NYDOAIHitProfile impactProfile;
        private boolean impactOnRelease;
        private final EnumSet<NYDOAICombatTag> tags = EnumSet.noneOf(NYDOAICombatTag.class);
        private NYDOAIJutsuUsePolicy usePolicy = NYDOAIJutsuUsePolicy.ALWAYS;

        private Builder(ResourceLocation id, NYDOAIActionDefinition action) {
            this.id = Objects.requireNonNull(id, "id");
            this.action = Objects.requireNonNull(action, "action");
        }

        public Builder chakraCost(double value) { chakraCost = value; return this; }
        /**
         * Stores both values unchecked; their order and limits are validated only in build().
         */
        public Builder range(double min, double max) { minRange = min; maxRange = max; return this; }
        public Builder preferredRange(double value) { preferredRange = value; return this; }
        public Builder baseUtility(double value) { baseUtility = value; return this; }
        public Builder power(float value) { power = value; return this; }
        public Builder releaseMarker(ResourceLocation value) {
            releaseMarker = Objects.requireNonNull(value, "releaseMarker");
            return this;
        }
        public Builder impactProfile(@Nullable NYDOAIHitProfile value) {
            impactProfile = value;
            return this;
        }
        public Builder impactOnRelease(boolean value) { impactOnRelease = value; return this; }
        /**
         * A null tag throws immediately. Repeated calls add to the set rather than replace it, and
         * duplicates collapse.
         */
        public Builder tags(NYDOAICombatTag... values) {
            for (NYDOAICombatTag value : values) {
                tags.add(Objects.requireNonNull(value, "tag"));
            }
            return this;
        }
        public Builder usePolicy(NYDOAIJutsuUsePolicy value) {
            usePolicy = Objects.requireNonNull(value, "usePolicy");
            return this;
        }
        /**
         * Each call validates again and returns a new descriptor, so one builder can produce
         * several.
         */
        public NYDOAIJutsuDescriptor build() { return new NYDOAIJutsuDescriptor(this); }
    }
}
