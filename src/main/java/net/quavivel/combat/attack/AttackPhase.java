package net.quavivel.combat.attack;

/** Internal runtime phase for one attack execution. */
public enum AttackPhase
{
    /**
     * Phases follow this order: startup, then active, then recovery.
     */
    STARTUP,
    ACTIVE,
    RECOVERY
}
