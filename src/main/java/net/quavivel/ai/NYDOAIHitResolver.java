/*
 * Decides whether a mob can strike living targets and runs a caller-supplied effect on each target
 * that passes. apply takes one of two paths: a DIRECT profile tests only the given primary target,
 * while any other shape grows the actor's box into a search region and hands
 * NYDOAIAreaQuery.forEachLiving a filter built on the same gate. The gate runs its checks in a
 * fixed order: target state and level, shape validity, horizontal distance and vertical gap, arc
 * wedge, then line of sight. When an area query reports that it did not execute, retryIfSkipped
 * puts a caller-built job on the runtime's hit scheduler for a short window.
 */
package net.quavivel.ai;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Stateless target resolution for melee, projectile, explosion, and jutsu impacts.
 * Validates a candidate at strike time and applies one optional effect per valid target;
 * only {@link #retryIfSkipped} enqueues work on the hit scheduler.
 */
public final class NYDOAIHitResolver {
    /**
     * Supplies the work that retryIfSkipped re-runs; the scheduler reads the returned result to
     * decide whether the job is finished or stays queued.
     */
    @FunctionalInterface
    public interface JobFactory {
        NYDOAIAreaQueryResult execute();
    }

    private NYDOAIHitResolver() { }

    /**
     * Single-target entry. It passes criticalLineOfSight as true, so every call asks the actor's
     * sensor directly, and it takes the actor's current m_20154_ vector as forward.
     */
    public static boolean canHitTarget(Mob actor, NYDOAIRuntime runtime, LivingEntity target, double range,
            double arcDegrees, double verticalTolerance, boolean requiresLineOfSight) {
        return canHitTarget(actor, runtime, target, range, arcDegrees, verticalTolerance,
                requiresLineOfSight, true, actor.m_20154_());
    }

    // Critical checks query the sensor directly; area checks go through the runtime's line-of-sight cache.
    private static boolean canHitTarget(Mob actor, NYDOAIRuntime runtime, LivingEntity target, double range,
            double arcDegrees, double verticalTolerance, boolean requiresLineOfSight,
            boolean criticalLineOfSight, Vec3 forward) {
        Objects.requireNonNull(actor, "actor");
        Objects.requireNonNull(runtime, "runtime");
        // Fails before any geometry for a null target, one failing m_6084_, one passing m_213877_,
        // or one whose m_9236_ is not the actor's.
        if (target == null || !target.m_6084_() || target.m_213877_() || target.m_9236_() != actor.m_9236_()) {
            return false;
        }
        // A malformed shape returns false instead of throwing, so a bad profile simply hits
        // nothing.
        if (!validShape(range, arcDegrees, verticalTolerance)) {
            return false;
        }

        AABB actorBox = actor.m_20191_();
        AABB targetBox = target.m_20191_();
        // Horizontal separation is compared squared against range squared, so range 3 accepts a
        // squared separation up to 9. The vertical gap is compared unsquared against
        // verticalTolerance.
        if (NYDOAICombatGeometry.horizontalDistanceSqr(actorBox, targetBox) > range * range
                || NYDOAICombatGeometry.verticalGap(actorBox, targetBox) > verticalTolerance) {
            return false;
        }
        // A full 360-degree arc skips the wedge test, so a zero or unusable forward vector cannot
        // reject anything in that case.
        if (arcDegrees < 360.0 && !insideHorizontalArc(actorBox, targetBox, forward, arcDegrees)) {
            return false;
        }
        if (!requiresLineOfSight) {
            return true;
        }
        if (criticalLineOfSight) {
            return actor.m_21574_().m_148306_(target);
        }
        // Here the sensor query is only the fallback supplier handed to runtime.hasLineOfSight.
        return runtime.hasLineOfSight(actor, target,
                () -> actor.m_21574_().m_148306_(target));
    }

    /**
     * Applies the effect to the primary target for direct profiles, otherwise collects the
     * authored area in front of {@code actor.m_20154_()}.
     */
    public static NYDOAIAreaQueryResult apply(Mob actor, NYDOAIRuntime runtime,
            @Nullable LivingEntity primaryTarget, NYDOAIHitProfile profile,
            Predicate<LivingEntity> allowed, Consumer<LivingEntity> effect) {
        // Fails fast on missing arguments. A null primaryTarget is allowed and simply yields
        // completed(0) on the direct path.
        Objects.requireNonNull(profile, "profile");
        Objects.requireNonNull(allowed, "allowed");
        Objects.requireNonNull(effect, "effect");

        // The allowed filter runs before the geometry checks, so a target it rejects never reaches
        // the line-of-sight query.
        if (profile.shape() == NYDOAIHitProfile.Shape.DIRECT) {
            // Reuse the selector's already-resolved reference; no query or search occurs.
            if (primaryTarget != null && allowed.test(primaryTarget)
                    && canHitTarget(actor, runtime, primaryTarget, profile.range(), profile.arcDegrees(),
                    profile.verticalTolerance(), profile.requiresLineOfSight())) {
                effect.accept(primaryTarget);
                return NYDOAIAreaQueryResult.completed(1);
            }
            return NYDOAIAreaQueryResult.completed(0);
        }

        // The first AABB is only broad phase; horizontal arc and Y tolerance remain authoritative.
        AABB bounds = actor.m_20191_().m_82377_(profile.range(), profile.verticalTolerance(), profile.range());
        // Captured once, so every candidate in this query is judged against the same facing.
        Vec3 forward = actor.m_20154_();
        // Each candidate must pass allowed and then the full gate with criticalLineOfSight false,
        // which routes its sight check through the runtime.
        return NYDOAIAreaQuery.forEachLiving(actor, runtime, bounds, profile.maxTargets(),
                target -> allowed.test(target) && canHitTarget(actor, runtime, target, profile.range(),
                        profile.arcDegrees(), profile.verticalTolerance(), profile.requiresLineOfSight(),
                        false, forward),
                effect);
    }

    /**
     * Does nothing unless the result reports executed() false. At world time 100, for example, the
     * retry may run on ticks 101 through 103, because the scheduler drops a job only once the time
     * is past expiresAt.
     */
    public static void retryIfSkipped(Mob actor, NYDOAIRuntime runtime, NYDOAIAreaQueryResult result,
            JobFactory retry) {
        Objects.requireNonNull(actor, "actor");
        Objects.requireNonNull(runtime, "runtime");
        Objects.requireNonNull(result, "result");
        Objects.requireNonNull(retry, "retry");
        if (result.executed()) {
            return;
        }
        // The boolean returned by enqueue is not checked, so if the scheduler queue is already
        // full, this retry is not added.
        long now = actor.m_9236_().m_46467_();
        // Retry from the next tick; the job expires three ticks from now.
        runtime.hits().enqueue(now + 1L, now + 3L, retry::execute);
    }

    /**
     * Raw-vector arc test that shares the tolerances of insideHorizontalArc. It returns false for
     * degrees of 0 or less, above 360, or non-finite, and returns true for exactly 360 without
     * normalizing anything.
     */
    static boolean insideArc(Vec3 forward, Vec3 actorToTarget, double degrees) {
        if (!validArcVectors(forward, actorToTarget) || !Double.isFinite(degrees)
                || degrees <= 0.0 || degrees > 360.0) {
            return false;
        }
        if (degrees >= 360.0) {
            return true;
        }
        // Only the horizontal components are kept, so a difference in height never moves a target
        // out of the wedge.
        Vec3 f = new Vec3(forward.f_82479_, 0.0, forward.f_82481_).m_82541_();
        Vec3 t = new Vec3(actorToTarget.f_82479_, 0.0, actorToTarget.f_82481_).m_82541_();
        // A target straight above or below has no horizontal direction and counts as inside. This
        // is checked before forward, so that case wins even when forward is degenerate.
        if (t.m_82556_() < 1.0e-8) {
            return true;
        }
        if (f.m_82556_() < 1.0e-8) {
            return false;
        }
        // Uses the cosine of half the arc. A 90-degree arc needs a unit dot product of at least
        // cos 45°, about 0.707. The 1e-9 slack keeps a target lying exactly on the edge inside
        // despite rounding.
        double threshold = Math.cos(Math.toRadians(degrees * 0.5));
        return f.m_82526_(t) + 1.0e-9 >= threshold;
    }

    /** Treats a true horizontal range overlap, including zero separation, as inside every valid wedge. */
    private static boolean insideHorizontalArc(AABB actor, AABB target, Vec3 forward, double degrees) {
        // Aims at the point of the target's footprint nearest the actor's horizontal center,
        // clamped per axis, not at the target's center. With the actor centered at x 0 and the
        // target spanning x 2 to 4, px is 2.
        double ax = (actor.f_82288_ + actor.f_82291_) * 0.5;
        double az = (actor.f_82290_ + actor.f_82293_) * 0.5;
        double px = Math.max(target.f_82288_, Math.min(ax, target.f_82291_));
        double pz = Math.max(target.f_82290_, Math.min(az, target.f_82293_));
        double dx = px - ax;
        double dz = pz - az;
        double targetLengthSquared = dx * dx + dz * dz;
        if (targetLengthSquared < 1.0e-8) {
            return true;
        }
        double forwardLengthSquared = forward.f_82479_ * forward.f_82479_
                + forward.f_82481_ * forward.f_82481_;
        // A forward vector with no horizontal component cannot define a wedge, so any target with
        // a horizontal offset is rejected.
        if (forwardLengthSquared < 1.0e-8) {
            return false;
        }
        // Dividing by the square root of both squared lengths at once gives the cosine without
        // normalizing either vector first.
        double cosine = (forward.f_82479_ * dx + forward.f_82481_ * dz)
                / Math.sqrt(forwardLengthSquared * targetLengthSquared);
        return cosine + 1.0e-9 >= Math.cos(Math.toRadians(degrees * 0.5));
    }

    // Rejects non-finite or out-of-bounds shapes so no range gate can be bypassed.
    private static boolean validShape(double range, double arcDegrees, double verticalTolerance) {
        // Range and verticalTolerance must lie in [0, 512] and the arc in (0, 360]. A range of 0
        // passes here but only admits targets with zero horizontal separation.
        return Double.isFinite(range) && range >= 0.0 && range <= 512.0
                && Double.isFinite(arcDegrees) && arcDegrees > 0.0 && arcDegrees <= 360.0
                && Double.isFinite(verticalTolerance) && verticalTolerance >= 0.0
                && verticalTolerance <= 512.0;
    }

    /**
     * All three components of both vectors must be finite, including the vertical one that
     * insideArc later discards.
     */
    private static boolean validArcVectors(Vec3 forward, Vec3 actorToTarget) {
        return forward != null && actorToTarget != null
                && Double.isFinite(forward.f_82479_) && Double.isFinite(forward.f_82480_)
                && Double.isFinite(forward.f_82481_)
                && Double.isFinite(actorToTarget.f_82479_) && Double.isFinite(actorToTarget.f_82480_)
                && Double.isFinite(actorToTarget.f_82481_);
    }
}
