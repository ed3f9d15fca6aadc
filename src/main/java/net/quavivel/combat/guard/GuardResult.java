/*
 * Describes how a guarded hit ended for callers; NONE means no guard was applied.
 */
package net.quavivel.combat.guard;

import net.quavivel.combat.action.CombatOutcome;

public record GuardResult(boolean blocked, boolean broken, float damageMultiplier, float knockbackMultiplier,
                          CombatOutcome outcome) {
    public static final GuardResult NONE = new GuardResult(false, false, 1.0F, 1.0F, CombatOutcome.NONE);

    /**
     * Derives the outcome from the flags: not blocked gives NONE, broken gives GUARD_BREAK,
     * otherwise BLOCKED.
     */
    public GuardResult(boolean blocked, boolean broken, float damageMultiplier, float knockbackMultiplier) {
        this(blocked, broken, damageMultiplier, knockbackMultiplier,
                !blocked ? CombatOutcome.NONE : broken ? CombatOutcome.GUARD_BREAK : CombatOutcome.BLOCKED);
    }

    public GuardResult {
        // A null outcome is stored as NONE.
        outcome = outcome == null ? CombatOutcome.NONE : outcome;
    }
}
