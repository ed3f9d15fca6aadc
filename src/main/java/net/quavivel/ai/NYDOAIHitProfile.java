/*
 * Immutable description of how far, how wide and how many targets an action may hit. Builder
 * starts from defaults and its setters store raw values. The constructor validates everything
 * during build and throws IllegalArgumentException for any value outside its range.
 */
package net.quavivel.ai;

import java.util.Objects;

/** Spatial hit contract for one brain-selected action. */
public final class NYDOAIHitProfile {
    /**
     * DIRECT is limited to one target, and RADIAL always ends up with a 360-degree arc. ARC keeps
     * the configured arc.
     */
    public enum Shape { DIRECT, ARC, RADIAL }

    private final Shape shape;
    private final double range;
    private final double arcDegrees;
    private final double verticalTolerance;
    private final int maxTargets;
    private final boolean requiresLineOfSight;

    private NYDOAIHitProfile(Builder builder) {
        this.shape = builder.shape;
        // Range 0 is allowed, and the upper limit is 512.
        this.range = finiteRange(builder.range, "range");
        // The arc is checked before RADIAL forces 360. So RADIAL with arcDegrees(0) still throws,
        // while arcDegrees(90) is accepted and stored as 360.
        if (!Double.isFinite(builder.arcDegrees) || builder.arcDegrees <= 0.0 || builder.arcDegrees > 360.0) {
            throw new IllegalArgumentException("arcDegrees must be above zero and at most 360");
        }
        if (!Double.isFinite(builder.verticalTolerance) || builder.verticalTolerance < 0.0
            || builder.verticalTolerance > NYDOAIConfigBounds.MAX_AUTHORED_COMBAT_RANGE) {
            throw new IllegalArgumentException("verticalTolerance is outside the global safety limit");
        }
        // Hard cap of 128 targets per action.
        if (builder.maxTargets < 1 || builder.maxTargets > 128) {
            throw new IllegalArgumentException("maxTargets must be between 1 and 128");
        }
        // The default is already one target, so DIRECT fails only after an explicit maxTargets
        // other than 1.
        if (shape == Shape.DIRECT && builder.maxTargets != 1) {
            throw new IllegalArgumentException("DIRECT hit profiles must target exactly one entity");
        }
        this.arcDegrees = shape == Shape.RADIAL ? 360.0 : builder.arcDegrees;
        this.verticalTolerance = builder.verticalTolerance;
        this.maxTargets = builder.maxTargets; this.requiresLineOfSight = builder.requiresLineOfSight;
    }

    private static double finiteRange(double value, String name) {
        if (!Double.isFinite(value) || value < 0.0 || value > NYDOAIConfigBounds.MAX_AUTHORED_COMBAT_RANGE) {
            throw new IllegalArgumentException(name + " is outside the global safety limit");
        }
        return value;
    }

    public Shape shape() { return shape; }
    public double range() { return range; }
    public double arcDegrees() { return arcDegrees; }
    public double verticalTolerance() { return verticalTolerance; }
    public int maxTargets() { return maxTargets; }
    public boolean requiresLineOfSight() { return requiresLineOfSight; }

    public static Builder builder(Shape shape) { return new Builder(shape); }

    public static final class Builder {
        private final Shape shape;
        /**
         * Defaults: range 3, 120-degree arc, vertical tolerance 2.5, one target, line of sight
         * required.
         */
        private double range = 3.0;
        private double arcDegrees = 120.0;
        private double verticalTolerance = 2.5;
        private int maxTargets = 1;
        private boolean requiresLineOfSight = true;

        private Builder(Shape shape) {
            this.shape = Objects.requireNonNull(shape, "shape");
            // Keeps the builder's default in line with the constructor's RADIAL override.
            if (shape == Shape.RADIAL) arcDegrees = 360.0;
        }

        public Builder range(double value) { this.range = value; return this; }
        public Builder arcDegrees(double value) { this.arcDegrees = value; return this; }
        public Builder verticalTolerance(double value) { this.verticalTolerance = value; return this; }
        public Builder maxTargets(int value) { this.maxTargets = value; return this; }
        public Builder requiresLineOfSight(boolean value) { this.requiresLineOfSight = value; return this; }
        public NYDOAIHitProfile build() { return new NYDOAIHitProfile(this); }
    }
}
