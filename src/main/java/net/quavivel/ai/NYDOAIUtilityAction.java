/*
 * Scores one candidate combat action for a mob, where NEGATIVE_INFINITY means the action cannot be
 * taken now. The Builder collects settings with defaults, and build() hands it to the private
 * constructor. The constructor validates everything once and stores distances squared, so evaluate
 * can compare them directly with the context's squared distance. evaluate checks for a target, the
 * range and the condition, then adds the modifier to the base utility. minimumUtility and
 * repetitionPenalty are only exposed here, for the caller to apply.
 */
package net.quavivel.ai;

import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

import net.minecraft.world.entity.Mob;

public final class NYDOAIUtilityAction<T extends Mob> {
    private final NYDOAIActionDefinition definition;
    private final boolean requiresTarget;
    private final double minDistanceSqr;
    private final double maxDistanceSqr;
    private final double baseUtility;
    private final double minimumUtility;
    private final double repetitionPenalty;
    private final Predicate<NYDOAICombatContext<T>> condition;
    private final ToDoubleFunction<NYDOAICombatContext<T>> utilityModifier;

    private NYDOAIUtilityAction(Builder<T> builder) {
        this.definition = builder.definition;
        this.requiresTarget = builder.requiresTarget;
        // The 512 cap is checked on the raw value before squaring. A NaN maxDistance passes this
        // test because comparisons with NaN are false, and squareNonNegative rejects it below.
        if (builder.maxDistance > 512.0D) {
            throw new IllegalArgumentException("maxDistance exceeds the global AI safety limit");
        }
        this.minDistanceSqr = squareNonNegative(builder.minDistance, "minDistance");
        this.maxDistanceSqr = squareNonNegative(builder.maxDistance, "maxDistance");
        // Squared values keep the same order as non-negative distances. range(2, 10) stores 4 and
        // 100, while range(5, 3) stores 25 and 9 and fails here.
        if (this.maxDistanceSqr < this.minDistanceSqr) {
            throw new IllegalArgumentException("maxDistance must be at least minDistance");
        }
        if (!Double.isFinite(builder.baseUtility) || builder.baseUtility < 0.0D) {
            throw new IllegalArgumentException("baseUtility must be finite and non-negative");
        }
        this.baseUtility = builder.baseUtility;
        // Unlike baseUtility, minimumUtility may be negative.
        if (!Double.isFinite(builder.minimumUtility)) {
            throw new IllegalArgumentException("minimumUtility must be finite");
        }
        if (!Double.isFinite(builder.repetitionPenalty) || builder.repetitionPenalty < 0.0D) {
            throw new IllegalArgumentException("repetitionPenalty must be finite and non-negative");
        }
        this.minimumUtility = builder.minimumUtility;
        this.repetitionPenalty = builder.repetitionPenalty;
        this.condition = builder.condition;
        this.utilityModifier = builder.utilityModifier;
    }

    /**
     * Rejects NaN, infinities and negatives, then also rejects a finite value whose square
     * overflows to infinity, such as 1e200.
     */
    private static double squareNonNegative(double value, String name) {
        if (!Double.isFinite(value) || value < 0.0D) {
            throw new IllegalArgumentException(name + " must be finite and non-negative");
        }
        double squared = value * value;
        if (!Double.isFinite(squared)) {
            throw new IllegalArgumentException(name + " is too large");
        }
        return squared;
    }

    public double evaluate(NYDOAICombatContext<T> context) {
        if (this.requiresTarget && context.target() == null) {
            return Double.NEGATIVE_INFINITY;
        }
        // Range is enforced only when a target exists, so an action with requiresTarget(false) and
        // no target skips it. With range(2, 10), a distanceSqr of 50 passes and 120 fails.
        if (context.target() != null
                && (context.distanceSqr() < this.minDistanceSqr || context.distanceSqr() > this.maxDistanceSqr)) {
            return Double.NEGATIVE_INFINITY;
        }
        if (!this.condition.test(context)) {
            return Double.NEGATIVE_INFINITY;
        }

        double modifier = this.utilityModifier.applyAsDouble(context);
        double score = this.baseUtility + modifier;
        // A modifier that returns NaN or an infinity makes the whole score NEGATIVE_INFINITY
        // instead of an unbounded winner.
        return Double.isFinite(score) ? score : Double.NEGATIVE_INFINITY;
    }

    public NYDOAIActionDefinition definition() {
        return this.definition;
    }

    public double minimumUtility() {
        return this.minimumUtility;
    }

    public double repetitionPenalty() {
        return this.repetitionPenalty;
    }

    public static <T extends Mob> Builder<T> builder(NYDOAIActionDefinition definition) {
        return new Builder<>(definition);
    }

    /**
     * By default a target is required, the range is 0 to 512, base utility is 1.0, the minimum is
     * 0 and the penalty is 0.35. The default condition always passes and the default modifier adds
     * zero. Setters do no checks; numbers are validated only in build(), which makes a new action
     * from the current values on each call.
     */
    public static final class Builder<T extends Mob> {
        private final NYDOAIActionDefinition definition;
        private boolean requiresTarget = true;
        private double minDistance;
        private double maxDistance = 512.0D;
        private double baseUtility = 1.0D;
        private double minimumUtility;
        private double repetitionPenalty = 0.35D;
        private Predicate<NYDOAICombatContext<T>> condition = context -> true;
        private ToDoubleFunction<NYDOAICombatContext<T>> utilityModifier = context -> 0.0D;

        private Builder(NYDOAIActionDefinition definition) {
            this.definition = Objects.requireNonNull(definition, "definition");
        }

        public Builder<T> requiresTarget(boolean value) {
            this.requiresTarget = value;
            return this;
        }

        public Builder<T> range(double min, double max) {
            this.minDistance = min;
            this.maxDistance = max;
            return this;
        }

        public Builder<T> baseUtility(double value) {
            this.baseUtility = value;
            return this;
        }

        public Builder<T> minimumUtility(double value) {
            this.minimumUtility = value;
            return this;
        }

        public Builder<T> repetitionPenalty(double value) {
            this.repetitionPenalty = value;
            return this;
        }

        public Builder<T> condition(Predicate<NYDOAICombatContext<T>> value) {
            this.condition = Objects.requireNonNull(value, "condition");
            return this;
        }

        public Builder<T> utilityModifier(ToDoubleFunction<NYDOAICombatContext<T>> value) {
            this.utilityModifier = Objects.requireNonNull(value, "utilityModifier");
            return this;
        }

        public NYDOAIUtilityAction<T> build() {
            return new NYDOAIUtilityAction<>(this);
        }
    }
}
