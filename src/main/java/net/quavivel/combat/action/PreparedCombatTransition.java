/*
 * Carries the result of turning a buffered combat input into a transition from an active attack.
 * On ACCEPTED it holds the resolved transition, attack, definition, style, stamina cost, preserved
 * target and prepared use, while reject builds the failed form.
 */
package net.quavivel.combat.action;

import java.util.UUID;

import net.quavivel.combat.attack.ActiveCombatAttack;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.input.CombatBufferedInput;
import net.quavivel.combat.style.CombatStyle;

public record PreparedCombatTransition(
        Result result,
        ActiveCombatAttack source,
        CombatBufferedInput input,
        CombatTransition transition,
        CombatAttack attack,
        CombatActionDefinition definition,
        CombatStyle style,
        int staminaCost,
        UUID preservedTarget,
        CombatActionUseRules.PreparedUse preparedUse
) {
    public enum Result {
        ACCEPTED,
        INVALID_INPUT,
        EXPIRED_INPUT,
        INVALID_TARGET,
        INSUFFICIENT_STAMINA,
        INSUFFICIENT_CHAKRA,
        MISSING_SKILL,
        BLOCKED_BY_REACTION,
        MISSING_ANIMATION,
        INVALID_DIRECTION,
        COOLDOWN,
        TARGET_SWITCH_NOT_ALLOWED,
        INVALID_OUTCOME,
        SERVER_REJECTED
    }

    public boolean accepted() { return result == Result.ACCEPTED; }

    /**
     * Keeps only the source and input; every other field is null and staminaCost is 0, so check
     * accepted before reading them.
     */
    public static PreparedCombatTransition reject(
            Result result,
            ActiveCombatAttack source,
            CombatBufferedInput input
    ) {
        return new PreparedCombatTransition(result, source, input, null, null, null, null, 0, null, null);
    }
}
