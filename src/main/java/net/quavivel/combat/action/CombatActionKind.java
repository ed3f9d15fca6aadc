package net.quavivel.combat.action;

/** Authoring category for a finite combat action. */
public enum CombatActionKind {
    /**
     * Authoring category chosen when an action is built.
     */
    LIGHT,
    HEAVY,
    DASH_ATTACK,
    LAUNCHER,
    AIR_CHASE,
    AIR_LIGHT,
    AIR_HEAVY,
    SLAM,
    GRAB,
    THROW,
    GUARD_BREAKER,
    COUNTER,
    LEGACY
}
