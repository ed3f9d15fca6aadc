package net.quavivel.ai;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Validated immutable runtime budget of an AI: how often it decides, scans for targets, refreshes
 * paths and idles (multiplied when no player is near), how many candidates it may evaluate per
 * pass, and how its threat memory decays.
 *
 * @param threatDecayPerSecond factor (0..1) a threat is scaled by per 20 ticks
 * @param fullActivityRangeSqr squared distance to the nearest player for full activity
 * @param reducedActivityRangeSqr squared distance for reduced activity; farther is dormant
 */
public record NYDOAIProfile(
        ResourceLocation id,
        int decisionInterval,
        int targetScanInterval,
        int pathRefreshInterval,
        int idleInterval,
        int activityRefreshInterval,
        int lineOfSightCacheTicks,
        int reducedIntervalMultiplier,
        int dormantIntervalMultiplier,
        int maxTargetEvaluations,
        int maxAreaEvaluations,
        int maxUtilityEvaluations,
        int maxTerrainStepsPerTick,
        long threatForgetTicks,
        float threatDecayPerSecond,
        double fullActivityRangeSqr,
        double reducedActivityRangeSqr) {

    /**
     * Intervals and multipliers must be at least 1, and so must every evaluation cap. A
     * line-of-sight cache of 0 ticks and 0 terrain steps per tick are allowed, and threats must be
     * remembered for at least 1 tick.
     */
    public NYDOAIProfile {
        Objects.requireNonNull(id, "id");
        if (decisionInterval < 1 || targetScanInterval < 1 || pathRefreshInterval < 1 || idleInterval < 1
                || activityRefreshInterval < 1 || reducedIntervalMultiplier < 1 || dormantIntervalMultiplier < 1) {
            throw new IllegalArgumentException("intervals and multipliers must be at least 1");
        }
        if (lineOfSightCacheTicks < 0 || maxTargetEvaluations < 1 || maxAreaEvaluations < 1
                || maxUtilityEvaluations < 1 || maxTerrainStepsPerTick < 0 || threatForgetTicks < 1L) {
            throw new IllegalArgumentException("invalid evaluation budget");
        }
        // With 0.85, about 0.44 of a threat is left after five periods of 20 ticks. 0 wipes a
        // threat at once and 1 keeps it whole.
        if (!Float.isFinite(threatDecayPerSecond) || threatDecayPerSecond < 0F || threatDecayPerSecond > 1F) {
            throw new IllegalArgumentException("threatDecayPerSecond must be within 0..1");
        }
        // The negated comparisons also refuse NaN. Equal ranges are allowed and leave no reduced
        // band.
        if (!(fullActivityRangeSqr >= 0.0) || !(reducedActivityRangeSqr >= fullActivityRangeSqr)) {
            throw new IllegalArgumentException("activity ranges must be ordered and non-negative");
        }
    }
}
