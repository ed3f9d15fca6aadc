/*
 * Reaction states a hit can impose. Hit groups turn a null reaction into NONE and allow air tech
 * for LAUNCHED or AIR_HIT.
 */
package net.quavivel.combat.action;

public enum CombatReactionType {
    NONE,
    HITSTUN,
    LIGHT_HITSTUN,
    HEAVY_HITSTUN,
    GUARD_STUN,
    COUNTER_STAGGER,
    PARRY_STAGGER,
    LAUNCHED,
    AIRBORNE,
    AIR_HIT,
    SLAMMED,
    KNOCKDOWN,
    WALL_STAGGER,
    GROUND_BOUNCE,
    AIR_TECH,
    TECH_RECOVERY,
    FAILED_AIR_TECH,
    WHIFF_RECOVERY,
    GRAB_STARTUP,
    GRAPPLE_ATTACKER,
    GRAPPLE_VICTIM
}
