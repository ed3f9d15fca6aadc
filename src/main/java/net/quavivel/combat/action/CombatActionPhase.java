package net.quavivel.combat.action;

/** Phases of a combat action. */
public enum CombatActionPhase {
    /**
     * Phases in timeline order.
     */
    STARTUP,
    ACTIVE,
    RECOVERY,
    COMPLETE
}
