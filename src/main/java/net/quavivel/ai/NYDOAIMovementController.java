/*
 * Moves a mob toward an entity or a point and reports the outcome as a NYDOAIMoveResult. The
 * entity overload checks the target and then passes its position to the point overload. The point
 * overload checks arrival, asks NYDOAIMovementState whether the destination changed or progress
 * stalled, and starts a new path only when one is needed. It also needs both the backoff and
 * runtime.shouldRefreshPath to allow it. An invalid target or arrival stops the mob and resets the
 * movement state. A stall stops the mob but keeps the state, so the backoff it set still applies.
 */
package net.quavivel.ai;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Applies conservative navigation settings for NYDO AI entities. */
public final class NYDOAIMovementController {
    /** Squared target movement required before the previous path is considered stale. */
    private static final double TARGET_REPATH_DISTANCE_SQR = 4.0D;

    private NYDOAIMovementController() {}

    /**
     * Bounds a real walking speed without applying a floor that can hasten an already slow mob.
     */
    public static double boundedGroundSpeedModifier(Mob actor,
            double requestedModifier, double maxGroundSpeed) {
        // The public overload throws on a null actor and reads the actor's movement attribute
        // before bounding.
        if (actor == null) throw new IllegalArgumentException("actor is required");
        return boundedGroundSpeedModifier(
            actor.m_21133_(Attributes.f_22279_),
            requestedModifier, maxGroundSpeed);
    }

    /**
     * The cap is the modifier at which the movement attribute times the modifier equals
     * maxGroundSpeed, and the result is the smaller of that cap and the request. Example:
     * attribute 0.25, requested 1.5, max 0.3 gives a cap of 1.2, so the result is 1.2. Attribute
     * 0.1 with request 1.0 gives a cap of 3.0, so the result stays 1.0.
     */
    static double boundedGroundSpeedModifier(double movementAttribute,
            double requestedModifier, double maxGroundSpeed) {
        if (!Double.isFinite(movementAttribute) || movementAttribute < 0.0D
                || !Double.isFinite(requestedModifier) || requestedModifier <= 0.0D
                || !Double.isFinite(maxGroundSpeed) || maxGroundSpeed <= 0.0D) {
            throw new IllegalArgumentException(
                "movement configuration must be finite and positive; runtime attribute cannot be negative");
        }
        // A zero movement attribute cannot be scaled, so the requested modifier is returned unchanged.
        if (movementAttribute == 0.0D) return requestedModifier;
        return Math.min(requestedModifier, maxGroundSpeed / movementAttribute);
    }

    /** Distinguishes a grounded mob from mobs whose base movement is disabled. */
    public static boolean hasUsableGroundMovement(Mob actor) {
        if (actor == null) return false;
        double baseSpeed = actor.m_21133_(Attributes.f_22279_);
        // NaN, infinite, zero and negative attribute values all count as having no usable ground
        // movement.
        return Double.isFinite(baseSpeed) && baseSpeed > 0.0D;
    }

    public static NYDOAIMoveResult moveTo(Mob actor, NYDOAIRuntime runtime, LivingEntity target,
            double speedModifier, double arrivalDistance) {
        // A dead target, a target on another level, or no target at all stops the mob rather than
        // chasing it.
        if (target == null || !target.m_6084_() || target.m_9236_() != actor.m_9236_()) {
            stop(actor);
            runtime.movement().reset();
            return NYDOAIMoveResult.INVALID;
        }
        return moveTo(actor, runtime, target.m_20182_(), speedModifier, arrivalDistance);
    }

    public static NYDOAIMoveResult moveTo(Mob actor, NYDOAIRuntime runtime, Vec3 destination,
            double speedModifier, double arrivalDistance) {
        // A bad destination returns INVALID, while bad speed or arrival values throw. Because the
        // destination is checked first, a null destination with a bad speed still returns INVALID.
        if (destination == null || !finite(destination)) {
            stop(actor);
            runtime.movement().reset();
            return NYDOAIMoveResult.INVALID;
        }
        if (!Double.isFinite(speedModifier) || speedModifier <= 0.0D) {
            throw new IllegalArgumentException("speedModifier must be finite and positive");
        }
        if (!Double.isFinite(arrivalDistance) || arrivalDistance < 0.0D) {
            throw new IllegalArgumentException("arrivalDistance must be finite and non-negative");
        }
        // Comparing squared values avoids a square root. An arrival distance of 0 counts only the
        // exact position as arrived.
        double arrivalSqr = arrivalDistance * arrivalDistance;
        if (actor.m_20182_().m_82557_(destination) <= arrivalSqr) {
            stop(actor);
            runtime.movement().reset();
            return NYDOAIMoveResult.ARRIVED;
        }

        long now = actor.m_9236_().m_46467_();
        NYDOAIMovementState state = runtime.movement();
        // lastPathTarget changes only when a path is attempted. Until then every call counts as a
        // changed destination and restarts the progress window.
        boolean destinationChanged = state.targetMoved(destination, TARGET_REPATH_DISTANCE_SQR);
        // This must run before detectStall, so a new destination does not inherit the lack of
        // progress from the route being abandoned.
        if (destinationChanged) state.beginChangedDestination(actor.m_20182_(), now);
        if (state.detectStall(actor, destination, arrivalSqr, now)) {
            stop(actor);
            return NYDOAIMoveResult.STALLED;
        }

        // Re-path when navigation is done, the actor is blocked horizontally, or the destination moved.
        boolean needsPath = actor.m_21573_().m_26571_()
            || actor.f_19862_ || destinationChanged;
        if (!needsPath) return NYDOAIMoveResult.PATH_ACTIVE;
        // canAttemptPath is tested first, so shouldRefreshPath is not consulted while the backoff
        // is still running.
        if (!state.canAttemptPath(now) || !runtime.shouldRefreshPath(actor)) {
            return NYDOAIMoveResult.DEFERRED;
        }

        boolean started = actor.m_21573_().m_26519_(destination.f_82479_, destination.f_82480_,
            destination.f_82481_, speedModifier);
        // The attempt is recorded whether it succeeded or not, which updates the backoff and the
        // last path target.
        state.recordPathAttempt(destination, started, now);
        return started ? NYDOAIMoveResult.PATH_STARTED : NYDOAIMoveResult.PATH_FAILED;
    }

    private static boolean finite(Vec3 value) {
        return Double.isFinite(value.f_82479_) && Double.isFinite(value.f_82480_)
            && Double.isFinite(value.f_82481_);
    }

    public static void stop(Mob actor) {
        actor.m_21573_().m_26573_();
        actor.m_21566_().m_24988_(0.0F, 0.0F);
    }
}
