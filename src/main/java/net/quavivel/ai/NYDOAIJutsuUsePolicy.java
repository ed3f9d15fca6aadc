/*
 * Decides whether a jutsu may be used, from a health window and a minimum engagement time that an
 * urgent health threshold can override. All ratios are validated into [0, 1] when build() runs.
 */
package net.quavivel.ai;

/** Deterministic pacing guard based on health ratio and engagement time. */
public final class NYDOAIJutsuUsePolicy {
    /**
     * Built from the defaults: health window 0 to 1, no minimum engagement, urgent override off.
     * It therefore admits any finite health ratio in [0, 1] with non-negative elapsed ticks.
     */
    public static final NYDOAIJutsuUsePolicy ALWAYS = builder().build();

    private final double minimumHealthRatio;
    private final double maximumHealthRatio;
    private final long minimumEngagementTicks;
    private final double urgentHealthRatio;

    private NYDOAIJutsuUsePolicy(Builder builder) {
        minimumHealthRatio = ratio(builder.minimumHealthRatio, "minimumHealthRatio");
        maximumHealthRatio = ratio(builder.maximumHealthRatio, "maximumHealthRatio");
        if (maximumHealthRatio < minimumHealthRatio) {
            throw new IllegalArgumentException("maximumHealthRatio must be at least minimumHealthRatio");
        }
        if (builder.minimumEngagementTicks < 0L) {
            throw new IllegalArgumentException("minimumEngagementTicks must be non-negative");
        }
        // Any negative value disables the urgent override and is stored as -1.
        if (builder.urgentHealthRatio < 0.0) {
            urgentHealthRatio = -1.0;
        } else {
            urgentHealthRatio = ratio(builder.urgentHealthRatio, "urgentHealthRatio");
        }
        minimumEngagementTicks = builder.minimumEngagementTicks;
    }

    /**
     * The health window always applies, and the urgent threshold relaxes only the time gate. With
     * a minimum of 100 ticks and urgent at 0.25, health 0.2 at tick 10 passes, health 0.5 at tick
     * 10 fails, and health 0.5 at tick 100 passes.
     */
    public boolean allows(double healthRatio, long elapsedEngagementTicks) {
        if (!Double.isFinite(healthRatio)
                || healthRatio < minimumHealthRatio || healthRatio > maximumHealthRatio
                || elapsedEngagementTicks < 0L) {
            return false;
        }
        return minimumEngagementTicks == 0L
            || elapsedEngagementTicks >= minimumEngagementTicks
            || (urgentHealthRatio >= 0.0 && healthRatio <= urgentHealthRatio);
    }

    public double minimumHealthRatio() { return minimumHealthRatio; }
    public double maximumHealthRatio() { return maximumHealthRatio; }
    public long minimumEngagementTicks() { return minimumEngagementTicks; }
    public double urgentHealthRatio() { return urgentHealthRatio; }

    public static Builder builder() { return new Builder(); }

    private static double ratio(double value, String name) {
        if (!Double.isFinite(value) || value < 0.0 || value > 1.0) {
            throw new IllegalArgumentException(name + " must be between zero and one");
        }
        return value;
    }

    public static final class Builder {
        private double minimumHealthRatio;
        private double maximumHealthRatio = 1.0;
        private long minimumEngagementTicks;
        private double urgentHealthRatio = -1.0;

        private Builder() { }

        /**
         * Both values are checked only when build() runs, which requires minimum ≤ maximum and
         * each within [0, 1].
         */
        public Builder healthRange(double minimum, double maximum) {
            minimumHealthRatio = minimum;
            maximumHealthRatio = maximum;
            return this;
        }

        public Builder minimumEngagementTicks(long value) {
            minimumEngagementTicks = value;
            return this;
        }

        /**
         * A negative value turns the override off; a value above 1 makes build() throw.
         */
        public Builder urgentAtOrBelow(double value) {
            urgentHealthRatio = value;
            return this;
        }

        public NYDOAIJutsuUsePolicy build() { return new NYDOAIJutsuUsePolicy(this); }
    }
}
