/*
 * Chooses a combat target for a mob within a horizontal range and a vertical gap. Invalid ranges
 * or a level that is not a ServerLevel give null. Remembered threats are tried first, filtered by
 * distance, vertical gap and threatAllowed; if none qualifies, a budgeted scan of the actor's box
 * grown by the ranges returns the nearest entity passing proactiveAllowed, or the scan's value
 * when it finds nothing or is skipped.
 */
package net.quavivel.ai;

import java.util.Objects;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Shared target acquisition. Remembered threats in range are preferred;
 * otherwise the nearest allowed living entity is found by the bounded scanner.
 */
public final class NYDOAITargeting {
    private NYDOAITargeting() {}

    /**
     * Uses the same range horizontally and vertically.
     */
    @Nullable
    public static LivingEntity acquire(
        Mob actor,
        NYDOAIRuntime runtime,
        double range,
        Predicate<LivingEntity> allowed
    ) {
        return acquire(actor, runtime, range, range, allowed);
    }

    @Nullable
    public static LivingEntity acquire(
        Mob actor,
        NYDOAIRuntime runtime,
        double range,
        double verticalRange,
        Predicate<LivingEntity> allowed
    ) {
        // Uses one predicate for both remembered threats and the fresh scan.
        return acquire(actor, runtime, range, verticalRange, allowed, allowed);
    }

    /**
     * Split policy: threatAllowed filters remembered threats, while
     * proactiveAllowed filters targets found by a fresh scan.
     */
    @Nullable
    public static LivingEntity acquire(
        Mob actor,
        NYDOAIRuntime runtime,
        double range,
        double verticalRange,
        Predicate<LivingEntity> threatAllowed,
        Predicate<LivingEntity> proactiveAllowed
    ) {
        Objects.requireNonNull(actor, "actor");
        Objects.requireNonNull(runtime, "runtime");
        Objects.requireNonNull(threatAllowed, "threatAllowed");
        Objects.requireNonNull(proactiveAllowed, "proactiveAllowed");
        if (
            !Double.isFinite(range)
            || range <= 0D
            || !Double.isFinite(verticalRange)
            || verticalRange <= 0D
            || !(actor.m_9236_() instanceof ServerLevel level)
        ) {
            return null;
        }

        // A finite but huge range, such as 1e200, squares to infinity and throws rather than
        // matching everything.
        double rangeSquared = range * range;
        if (!Double.isFinite(rangeSquared)) {
            throw new IllegalArgumentException("range is too large");
        }
        // The threat memory itself drops dead or removed entries, so this filter only checks the
        // actor, distance, vertical gap and policy.
        LivingEntity threat = runtime.threats().highest(
            level,
            candidate -> candidate != actor
                && NYDOAICombatGeometry.distanceSqr(actor, candidate) <= rangeSquared
                && NYDOAICombatGeometry.verticalGap(
                    actor.m_20191_(),
                    candidate.m_20191_()
                ) <= verticalRange
                && threatAllowed.test(candidate)
        );
        if (threat != null) {
            return threat;
        }

        // The scan has no such pruning, so it adds its own status checks; scores are negated
        // squared distances, so squared distances of 9 and 25 give -9, and the nearer entity wins.
        NYDOAISensorResult<LivingEntity> result = NYDOAITargetSensor.findBest(
            actor,
            runtime,
            LivingEntity.class,
            actor.m_20191_().m_82377_(range, verticalRange, range),
            candidate -> candidate != actor
                && candidate.m_6084_()
                && !candidate.m_213877_()
                && proactiveAllowed.test(candidate),
            candidate -> -NYDOAICombatGeometry.distanceSqr(actor, candidate)
        );
        return result.value();
    }
}
