/*
 * Chooses which living entities an attack hits and which entity a lock-on should pick. To resolve
 * an attack, it collects hitbox matches along an aim direction, which is either fixed by the
 * active attack or supplied by aim assist. It may then add an air-chase contact and reorders the
 * list so preferred targets come first. Finally it trims the list to the cap, or to a single
 * entity for focused attacks. Lock-on candidates come from a cone test and are ranked by a
 * weighted score of angle and distance.
 */
package net.quavivel.combat.target;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.quavivel.combat.action.CombatActionKind;
import net.quavivel.combat.aim.NYCombatAimAssist;
import net.quavivel.combat.air.CombatAirManager;
import net.quavivel.combat.attack.ActiveCombatAttack;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.attack.CombatMotionProfiles;
import net.quavivel.combat.attack.CombatTargetingMode;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.hitbox.ConeHitbox;
import net.quavivel.combat.hitbox.HitboxResolver;
import net.quavivel.combat.hitbox.HitboxShape;

public final class CombatTargeting {
    private CombatTargeting(){}

    public static List<LivingEntity> resolveAttackTargets(ServerPlayer player, NYCombatState state, CombatAttack attack) {
        // Uses the attack's own hitbox and target cap, and the chained overload below requires
        // line of sight.
        return resolveAttackTargets(player, state, attack, attack.hitbox(), attack.maxTargets());
    }

    public static List<LivingEntity> resolveAttackTargets(ServerPlayer player, NYCombatState state, CombatAttack attack, HitboxShape hitbox, int targetCap) {
        return resolveAttackTargets(player, state, attack, hitbox, targetCap, true);
    }

    public static List<LivingEntity> resolveAttackTargets(
            ServerPlayer player,
            NYCombatState state,
            CombatAttack attack,
            HitboxShape hitbox,
            int targetCap,
            boolean requireLineOfSight
    ) {
        // Collects more than the cap so that preferred entities just beyond it survive until the
        // final trim. An area attack with cap 3 collects 9; other modes collect at least 8.
        int cap = Math.max(1, targetCap);
        int collectionCap = attack.targetingMode() == CombatTargetingMode.AREA
                ? cap + 6
                : Math.max(8, cap);
        Vec3 aimLook = attackLook(player, state, attack);
        List<LivingEntity> targets = new ArrayList<>(
                HitboxResolver.resolve(player, hitbox, collectionCap, attack.sweepPadding(), aimLook, requireLineOfSight)
        );
        ActiveCombatAttack activeAttack = state == null ? null : state.getActiveAttack();
        LivingEntity lockedPrimary = entityByUuid(player, activeAttack == null ? null : activeAttack.primaryTarget());
        boolean onlyLockedPrimaryAllowed = activeAttack != null && activeAttack.isPrimaryTargetLocked();
        // During an air chase, the chase target can be added even if the hitbox missed it, as long
        // as strict contact holds. A locked primary takes precedence over the air manager's chase
        // target.
        if (activeAttack != null && activeAttack.definition().kind() == CombatActionKind.AIR_CHASE) {
            LivingEntity airChase = lockedPrimary != null ? lockedPrimary : CombatAirManager.chaseTarget(player);
            if (airChase != null
                    && !targets.contains(airChase)
                    && CombatAirManager.isStrictChaseContact(player, airChase)) {
                targets.add(airChase);
            }
        }
        // With a locked primary, the attack becomes single-purpose: if that entity is not among
        // the hits, nothing is hit at all.
        if (onlyLockedPrimaryAllowed && (lockedPrimary == null || !targets.contains(lockedPrimary))) {
            return List.of();
        }

        // Each prioritize call moves an entity that was already found to the front, so later calls
        // win. The final order starts with the locked primary when locking applies, then the air
        // chase when its window is open, then the aim-assist lock, confirmed target and aim hint.
        prioritize(targets, entityById(player, state == null ? 0 : state.getAimHintEntityId(player.m_9236_().m_46467_())));
        prioritize(targets, entityByUuid(player, state == null ? null : state.getConfirmedTargetId(player.m_9236_().m_46467_())));
        prioritize(targets, lockedPrimary);
        prioritize(targets, NYCombatAimAssist.currentValidLock(player, state, attack).orElse(null));

        LivingEntity airChase = CombatAirManager.chaseTarget(player);
        if (CombatAirManager.hasAirRouteWindow(player)) {
            prioritize(targets, airChase);
        }
        if (onlyLockedPrimaryAllowed) {
            prioritize(targets, lockedPrimary);
        }

        if (targets.isEmpty()) {
            return List.of();
        }
        // Focused attacks ignore the cap and hit only the highest-priority entity.
        if (attack.targetingMode() == CombatTargetingMode.FOCUSED) {
            return List.of(targets.get(0));
        }
        return targets.size() <= cap
                ? List.copyOf(targets)
                : List.copyOf(targets.subList(0, cap));
    }

    public static LivingEntity lockedAttackTarget(ServerPlayer player, NYCombatState state, CombatAttack attack) {
        if (player == null || state == null || attack == null || !state.hasLockOnTarget()) {
            return null;
        }
        Entity entity = player.m_9236_().m_6815_(state.getLockOnTargetId());
        if (!(entity instanceof LivingEntity target)) {
            return null;
        }
        Vec3 aimLook = attackLook(player, state, attack);
        // Checks the locked entity against the attack hitbox, using a cap of 24 and a padding of
        // at least 0.18. It returns the entity only if it is among the matches.
        List<LivingEntity> matches = HitboxResolver.resolve(player, attack.hitbox(), 24, Math.max(attack.sweepPadding(), 0.18D), aimLook);
        return matches.contains(target) ? target : null;
    }

    /**
     * 锥形范围内的候选目标，按朝向夹角与距离排序，最多 16 个。
     */
    public static List<LivingEntity> acquireLockCandidates(ServerPlayer player, double range, double widthDegrees, double verticalSpread) {
        // The look direction is flattened so only horizontal facing counts. Looking straight up or
        // down yields a zero vector, which gives every offset candidate an angle of 90 degrees.
        Vec3 look = horizontal(player.m_20154_());
        return HitboxResolver.resolveCone(player, new ConeHitbox(range, widthDegrees, verticalSpread), 24, 0.24D)
                .stream()
                .sorted((a, b) -> Double.compare(lockScore(player, a, look), lockScore(player, b, look)))
                .limit(16)
                .toList();
    }

    public static boolean isLockCandidate(ServerPlayer player, LivingEntity target, double range, double widthDegrees, double verticalSpread) {
        if (player == null || target == null) {
            return false;
        }
        // Runs the full cone search and ranking each time, so a target outside the top 16 does not
        // count as a candidate.
        List<LivingEntity> matches = acquireLockCandidates(player, range, widthDegrees, verticalSpread);
        return matches.contains(target);
    }

    /**
     * Lower scores are better. The angle is measured horizontally between the look and the line
     * joining points at 0.55 of each entity's m_20206_. The squared angle is weighted 0.72 and
     * m_20280_ is weighted 0.06, so 10 degrees with an m_20280_ of 25 scores 72 + 1.5 = 73.5. A
     * target with no horizontal offset gets 180 degrees, the worst angle.
     */
    private static double lockScore(ServerPlayer player, LivingEntity target, Vec3 look) {
        Vec3 delta = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D)
                .m_82546_(player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.55D, 0.0D));
        Vec3 horizontal = horizontal(delta);
        double angle = horizontal.m_82556_() < 0.0001D
                ? 180.0D
                : Math.toDegrees(Math.acos(Mth.m_14008_(look.m_82526_(horizontal), -1.0D, 1.0D)));
        return angle * angle * 0.72D + player.m_20280_(target) * 0.06D;
    }

    private static LivingEntity entityByUuid(ServerPlayer player, UUID uuid) {
        if (player == null || uuid == null || !(player.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        Entity entity = level.m_8791_(uuid);
        return entity instanceof LivingEntity living && living.m_6084_() && !living.m_213877_() ? living : null;
    }

    /**
     * Ids of zero or less mean no entity, which is how a null state's aim hint arrives here. As
     * with the UUID lookup, entities that are not living, not alive (m_6084_), or flagged by
     * m_213877_ are rejected.
     */
    private static LivingEntity entityById(ServerPlayer player, int entityId) {
        if (player == null || entityId <= 0) {
            return null;
        }
        Entity entity = player.m_9236_().m_6815_(entityId);
        return entity instanceof LivingEntity living && living.m_6084_() && !living.m_213877_() ? living : null;
    }

    /**
     * Only reorders the list. A preferred entity not already present is ignored, and its first
     * occurrence is moved to index 0.
     */
    private static void prioritize(List<LivingEntity> targets, LivingEntity preferred) {
        if (preferred != null && targets.remove(preferred)) {
            targets.add(0, preferred);
        }
    }

    /**
     * The active attack's stored direction is used only when this exact attack instance is the
     * active one and its motion profile locks direction at contact. Otherwise, aim assist supplies
     * the look.
     */
    private static Vec3 attackLook(ServerPlayer player, NYCombatState state, CombatAttack attack) {
        ActiveCombatAttack active = state == null ? null : state.getActiveAttack();
        if (active != null
                && active.attack() == attack
                && CombatMotionProfiles.resolve(active.definition()).lockDirectionAtContact()) {
            return active.attackDirection(player.m_20154_());
        }
        return NYCombatAimAssist.assistedLook(player, state, attack);
    }

    private static Vec3 horizontal(Vec3 vector) {
        Vec3 horizontal = new Vec3(vector.f_82479_, 0.0D, vector.f_82481_);
        return horizontal.m_82556_() < 0.0001D ? Vec3.f_82478_ : horizontal.m_82541_();
    }
}
