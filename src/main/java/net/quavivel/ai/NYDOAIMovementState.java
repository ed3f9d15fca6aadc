/*
 * Tracks one mover's last path target, its progress baseline and its failure count, and uses them
 * to throttle re-paths. On each move the controller calls targetMoved and maybe
 * beginChangedDestination, then detectStall, canAttemptPath and recordPathAttempt, in that order.
 * Both failed paths and stalls push the next attempt back by 5 ticks per consecutive failure,
 * capped at 40. For example, the third failure waits 15 ticks and the eighth or later waits 40.
 */
package net.quavivel.ai;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Per-service navigation health with bounded re-path backoff. */
public final class NYDOAIMovementState {
    /**
     * A progress verdict is made at most once per this many ticks.
     */
    private static final int PROGRESS_CHECK_INTERVAL = 20;

    @Nullable private Vec3 lastPathTarget;
    @Nullable private Vec3 lastProgressPosition;
    private long lastProgressCheck = Long.MIN_VALUE;
    private long nextPathAttempt;
    private int consecutiveFailures;

    boolean targetMoved(Vec3 target, double thresholdSqr) {
        // With no recorded target the destination always counts as moved. A move of exactly the
        // threshold counts as moved too.
        return lastPathTarget == null || lastPathTarget.m_82557_(target) >= thresholdSqr;
    }
    void beginChangedDestination(Vec3 actorPosition, long now) {
        // Progress must describe the current destination, not the route being abandoned.
        lastProgressPosition = actorPosition;
        lastProgressCheck = now;
        nextPathAttempt = now;
        consecutiveFailures = 0;
    }

    void recordPathAttempt(Vec3 target, boolean success, long now) {
        lastPathTarget = target;
        if (success) {
            // A success removes only one failure, so a route that keeps failing keeps part of its
            // backoff.
            consecutiveFailures = Math.max(0, consecutiveFailures - 1);
            nextPathAttempt = now;
            return;
        }
        consecutiveFailures++;
        nextPathAttempt = now + Math.min(40L, 5L * consecutiveFailures);
    }

    boolean canAttemptPath(long now) {
        return now >= nextPathAttempt;
    }

    boolean detectStall(Mob actor, Vec3 target, double arrivalDistanceSqr, long now) {
        // The first call after a reset only sets the baseline and never reports a stall.
        if (lastProgressPosition == null) {
            lastProgressPosition = actor.m_20182_();
            lastProgressCheck = now;
            return false;
        }
        if (now - lastProgressCheck < PROGRESS_CHECK_INTERVAL) return false;

        double movedSqr = actor.m_20182_().m_82557_(lastProgressPosition);
        double remainingSqr = actor.m_20182_().m_82557_(target);
        lastProgressPosition = actor.m_20182_();
        lastProgressCheck = now;

        // Moving less than 0.5 blocks (0.25 squared) over the interval while still outside the
        // arrival range counts as a stall and adds a failure.
        if (remainingSqr > arrivalDistanceSqr && movedSqr < 0.25D) {
            consecutiveFailures++;
            nextPathAttempt = now + Math.min(40L, 5L * consecutiveFailures);
            return true;
        }
        consecutiveFailures = Math.max(0, consecutiveFailures - 1);
        return false;
    }

    public int consecutiveFailures() {
        return consecutiveFailures;
    }

    public void reset() {
        lastPathTarget = null;
        lastProgressPosition = null;
        lastProgressCheck = Long.MIN_VALUE;
        // Setting this to zero allows an immediate path attempt at any non-negative time.
        nextPathAttempt = 0L;
        consecutiveFailures = 0;
    }
}
