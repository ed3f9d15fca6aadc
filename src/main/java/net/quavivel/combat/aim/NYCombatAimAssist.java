/*
 * Turns a player's view into an attack direction on the horizontal plane, nudged toward a nearby
 * target. assistedLook first tries the lock-on target stored in NYCombatState, then falls back to
 * the best soft candidate found by a box search. Both paths share isFocusable, which checks range
 * and line of sight, and they share the same angle and turn-limit helpers. A lock gets a wider
 * capture cone, longer reach and faster turning than soft assist.
 */
package net.quavivel.combat.aim;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.attack.CombatTargetingMode;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.hitbox.HitboxResolver;

public final class NYCombatAimAssist {
    private static final double LOCK_ASSIST_EXTRA_RANGE = 1.35;
    private static final double SOFT_ASSIST_EXTRA_RANGE = 0.65;

    /**
     * A flat look below the length threshold, or a missing attack, disables assist entirely. A
     * valid lock always wins over soft assist, even when a soft candidate would need less turning.
     */
    public static Vec3 assistedLook(ServerPlayer player, NYCombatState state, CombatAttack attack) {
        Vec3 baseLook = horizontal(player.m_20154_());
        if (baseLook.m_82556_() < 0.0001 || attack == null) {
            return baseLook;
        }

        AssistCandidate locked = lockedCandidate(player, state, attack, baseLook).orElse(null);
        if (locked != null) {
            return rotateToward(baseLook, locked.direction(), locked.maxTurnDegrees());
        }

        AssistCandidate soft = softCandidate(player, attack, baseLook).orElse(null);
        if (soft != null) {
            return rotateToward(baseLook, soft.direction(), soft.maxTurnDegrees());
        }
        return baseLook;
    }

    /**
     * With a null player, the base look is a constant vector. lockedCandidate rejects a null
     * player before using it, so the result is simply empty.
     */
    public static Optional<LivingEntity> currentValidLock(ServerPlayer player, NYCombatState state, CombatAttack attack) {
        Vec3 baseLook = player == null ? Vec3.f_82478_ : horizontal(player.m_20154_());
        return lockedCandidate(player, state, attack, baseLook).map(AssistCandidate::target);
    }

    public static boolean isFocusable(ServerPlayer player, LivingEntity target, double range) {
        if (player == null || target == null || target == player || !target.m_6084_() || target.m_213877_() || target.m_5833_()) {
            return false;
        }
        if (!HitboxResolver.isCombatTarget(player, target)) {
            return false;
        }
        // Range is compared against squared distance, so no square root is needed. A range of 4.0
        // becomes a limit of 16.0.
        double maxRangeSqr = range * range;
        return player.m_20280_(target) <= maxRangeSqr && hasCleanLine(player, target);
    }

    private static Optional<AssistCandidate> lockedCandidate(ServerPlayer player, NYCombatState state, CombatAttack attack, Vec3 baseLook) {
        if (player == null || state == null || attack == null || !state.hasLockOnTarget()) {
            return Optional.empty();
        }
        if (!(player.m_9236_().m_6815_(state.getLockOnTargetId()) instanceof LivingEntity target)) {
            return Optional.empty();
        }
        // The reach is never below 6.0. For example, range 3.0 with a dash gives 3.0 + 1.35 + 1.4
        // = 5.75, which is raised to 6.0.
        double maxRange = Math.max(6.0, attack.range() + LOCK_ASSIST_EXTRA_RANGE + (attack.dashImpulse() > 0.0 ? 1.4 : 0.0));
        if (!isFocusable(player, target, maxRange)) {
            return Optional.empty();
        }
        Vec3 direction = directionTo(player, target);
        if (direction.m_82556_() < 0.0001) {
            return Optional.empty();
        }
        double angle = angleBetween(baseLook, direction);
        // For a dash cleave, the cone is 44 × 0.82 = 36.08 from captureDegrees plus 18, giving
        // 54.08 degrees. A target further off the current look drops the lock-based assist for
        // this call.
        double capture = captureDegrees(attack, true) + (attack.dashImpulse() > 0.0 ? 18.0 : 14.0);
        if (angle > capture) {
            return Optional.empty();
        }
        // For a dash with trackingStrength 0.3, the turn limit is (19 + 3) × 1.45 = 31.9 degrees.
        // The floor of 18 only matters for weak, non-dash cleaves.
        double maxTurn = Math.max(18.0, maxTurnDegrees(attack, true) * 1.45);
        return Optional.of(new AssistCandidate(target, direction, maxTurn, angle));
    }

    private static Optional<AssistCandidate> softCandidate(ServerPlayer player, CombatAttack attack, Vec3 baseLook) {
        // AREA attacks get no soft assist, although they can still follow a lock.
        if (player == null || attack == null || attack.targetingMode() == CombatTargetingMode.AREA) {
            return Optional.empty();
        }
        double range = Math.max(3.25, attack.range() + SOFT_ASSIST_EXTRA_RANGE);
        double capture = attack.dashImpulse() > 0.0 ? 18.0 : 12.5;
        // The search box grows by range sideways and by verticalRange + 0.65 up and down.
        // isFocusable then trims the corners of that box back to a true radius.
        AABB search = player.m_20191_().m_82377_(range, attack.verticalRange() + SOFT_ASSIST_EXTRA_RANGE, range);
        return player.m_9236_().m_6443_(LivingEntity.class, search, target -> isFocusable(player, target, range)).stream()
                .map(target -> {
                    Vec3 direction = directionTo(player, target);
                    double angle = angleBetween(baseLook, direction);
                    return new AssistCandidate(target, direction, maxTurnDegrees(attack, false), angle);
                })
                .filter(candidate -> candidate.direction().m_82556_() >= 0.0001 && candidate.angleDegrees() <= capture)
                // Prefer close targets, with a small penalty for how far off-axis they are
                .min(Comparator.comparingDouble(candidate -> player.m_20280_(candidate.target()) + candidate.angleDegrees() * 0.18));
    }

    private static double captureDegrees(CombatAttack attack, boolean locked) {
        double base = attack.dashImpulse() > 0.0 ? 44.0 : attack.heavy() ? 34.0 : 28.0;
        if (attack.targetingMode() == CombatTargetingMode.CLEAVE) {
            base *= 0.82;
        }
        // The unlocked cone is capped at 18 degrees. softCandidate uses its own fixed cones, so
        // only the locked form is reached here.
        return locked ? base : Math.min(base, 18.0);
    }

    private static double maxTurnDegrees(CombatAttack attack, boolean locked) {
        double base = attack.dashImpulse() > 0.0 ? 19.0 : attack.heavy() ? 14.0 : 10.0;
        base += Math.min(5.0, attack.trackingStrength() * 10.0);
        if (attack.targetingMode() == CombatTargetingMode.CLEAVE) {
            base *= 0.75;
        }
        // Soft assist caps turning at 7.5 degrees per call, so an unlocked nudge stays small.
        return locked ? base : Math.min(base, 7.5);
    }

    private static Vec3 rotateToward(Vec3 from, Vec3 to, double maxDegrees) {
        if (from.m_82556_() < 0.0001 || to.m_82556_() < 0.0001) {
            return from;
        }
        double angle = angleBetween(from, to);
        if (angle <= maxDegrees) {
            return to;
        }
        // Blending linearly between the two vectors only approximates the limit. For 40 degrees
        // off with a 10-degree cap, the blend is 0.25 and the result turns about 9.7 degrees.
        double blend = Mth.m_14008_(maxDegrees / Math.max(0.0001, angle), 0.0, 1.0);
        return horizontal(from.m_82490_(1.0 - blend).m_82549_(to.m_82490_(blend)));
    }

    /**
     * The dot product is only a cosine when both inputs are already flattened through horizontal.
     * A near-zero vector returns 180, which fails every capture test.
     */
    private static double angleBetween(Vec3 a, Vec3 b) {
        if (a.m_82556_() < 0.0001 || b.m_82556_() < 0.0001) {
            return 180.0;
        }
        return Math.toDegrees(Math.acos(Mth.m_14008_(a.m_82526_(b), -1.0, 1.0)));
    }

    private static Vec3 directionTo(ServerPlayer player, LivingEntity target) {
        Vec3 origin = player.m_20182_().m_82520_(0.0, player.m_20206_() * 0.52, 0.0);
        Vec3 targetPoint = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.52, 0.0);
        return horizontal(targetPoint.m_82546_(origin));
    }

    // Line of sight counts as clean if no block is hit before (or just past) the target's hitbox
    private static boolean hasCleanLine(ServerPlayer player, LivingEntity target) {
        Vec3 eye = player.m_146892_().m_82492_(0.0, 0.12, 0.0);
        Vec3 targetPoint = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.58, 0.0);
        AABB targetBox = target.m_20191_().m_82400_(0.22);
        Optional<Vec3> entityClip = targetBox.m_82371_(eye, targetPoint);
        double entityDistance = entityClip.map(point -> point.m_82554_(eye)).orElseGet(() -> targetPoint.m_82554_(eye));
        BlockHitResult blockHit = player.m_9236_().m_45547_(new ClipContext(eye, targetPoint, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Allowing 0.3 past the entity's entry point keeps blocks that the inflated box overlaps
        // from counting as obstructions.
        return blockHit.m_6662_() == HitResult.Type.MISS || blockHit.m_82450_().m_82554_(eye) + 0.3 >= entityDistance;
    }

    private static Vec3 horizontal(Vec3 vector) {
        Vec3 flat = new Vec3(vector.f_82479_, 0.0, vector.f_82481_);
        // Vectors that are nearly vertical collapse to the constant vector. Callers detect this
        // through the same 0.0001 squared-length check.
        return flat.m_82556_() < 0.0001 ? Vec3.f_82478_ : flat.m_82541_();
    }

    /**
     * angleDegrees is kept so the soft filter and score can reuse it without recomputing.
     */
    private record AssistCandidate(LivingEntity target, Vec3 direction, double maxTurnDegrees, double angleDegrees) {
    }

    private NYCombatAimAssist() {
    }
}
