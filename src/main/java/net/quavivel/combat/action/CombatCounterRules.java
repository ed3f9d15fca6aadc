/*
 * Decides whether a target is in a counter window by checking sources in order and returning on
 * the first that applies. First it checks the reaction manager flag, then the active attack of a
 * player or action-runtime holder, and then the phase of a native AI host's current action.
 */
package net.quavivel.combat.action;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.quavivel.ai.NYDOAIActionInstance;
import net.quavivel.ai.NYDOAIActionPhase;
import net.quavivel.ai.NYDONinjaAIHost;
import net.quavivel.combat.attack.ActiveCombatAttack;
import net.quavivel.combat.core.NYCombatManager;
import net.quavivel.combat.reaction.CombatReactionManager;

/**
 * Central reaction-window predicate for players, combat action holders and native AI hosts.
 */
public final class CombatCounterRules {
    public static boolean isCounterVulnerable(LivingEntity target, long now) {
        if (CombatReactionManager.isCounterVulnerable(target)) {
            return true;
        }
        if (target instanceof ServerPlayer targetPlayer) {
            ActiveCombatAttack action = NYCombatManager.getState(targetPlayer).getActiveAttack();
            // The attack's elapsed time at now is tested against the definition's own counter
            // window. With no active attack, the result is false.
            return action != null && action.definition().isCounterVulnerableAt(action.elapsed(now));
        }
        if (target instanceof CombatActionRuntimeHolder holder) {
            ActiveCombatAttack action = holder.currentCombatAction();
            return action != null && action.definition().isCounterVulnerableAt(action.elapsed(now));
        }
        if (target instanceof NYDONinjaAIHost host) {
            NYDOAIActionInstance action = host.nydoAIRuntime().actions().current();
            NYDOAIActionPhase phase = host.nydoAIRuntime().actions().phase();
            // An AI host is vulnerable only while it has a current action in WINDUP or RECOVERY.
            return action != null && (phase == NYDOAIActionPhase.WINDUP || phase == NYDOAIActionPhase.RECOVERY);
        }
        return false;
    }

    private CombatCounterRules() {
    }
}
