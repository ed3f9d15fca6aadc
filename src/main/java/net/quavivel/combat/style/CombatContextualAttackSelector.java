/*
 * Maps the last combat outcome and the input direction to an index into a style's heavy or dash
 * list. Both methods clamp a non-positive count to one, treat a null state as no outcome and a
 * null direction as neutral.
 */
package net.quavivel.combat.style;

import net.quavivel.combat.action.CombatOutcome;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.input.CombatInputDirection;

public final class CombatContextualAttackSelector {
    private CombatContextualAttackSelector() {
    }

    /**
     * A counter hit or guard break forces the last heavy; left or right picks index 1, clamped for
     * short lists, e.g. count 2 and LEFT gives min(1, 1) = 1.
     */
    public static int heavyIndex(NYCombatState state, CombatInputDirection direction, int count) {
        int size = Math.max(1, count);
        if (size == 1) {
            return 0;
        }

        CombatOutcome lastOutcome = state == null ? CombatOutcome.NONE : state.getLastOutcome();
        if (lastOutcome == CombatOutcome.COUNTER_HIT || lastOutcome == CombatOutcome.GUARD_BREAK) {
            return size - 1;
        }

        return switch (safeDirection(direction)) {
            case LEFT, RIGHT -> Math.min(1, size - 1);
            case BACKWARD -> size - 1;
            case NEUTRAL, FORWARD -> 0;
        };
    }

    /**
     * Unlike heavyIndex, only COUNTER_HIT overrides direction here, and left, right and backward
     * all share the last entry.
     */
    public static int dashIndex(NYCombatState state, CombatInputDirection direction, int count) {
        int size = Math.max(1, count);
        if (size == 1) {
            return 0;
        }

        CombatOutcome lastOutcome = state == null ? CombatOutcome.NONE : state.getLastOutcome();
        if (lastOutcome == CombatOutcome.COUNTER_HIT) {
            return size - 1;
        }

        return switch (safeDirection(direction)) {
            case LEFT, RIGHT, BACKWARD -> size - 1;
            case NEUTRAL, FORWARD -> 0;
        };
    }

    private static CombatInputDirection safeDirection(CombatInputDirection direction) {
        return direction == null ? CombatInputDirection.NEUTRAL : direction;
    }
}
