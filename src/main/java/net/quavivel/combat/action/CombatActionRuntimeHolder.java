package net.quavivel.combat.action;

import javax.annotation.Nullable;

import net.quavivel.combat.attack.ActiveCombatAttack;

/** Exposes the combat action currently running, if any. */
public interface CombatActionRuntimeHolder {
    /**
     * Null when no action is running.
     */
    @Nullable
    ActiveCombatAttack currentCombatAction();
}
