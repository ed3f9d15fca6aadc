/*
 * Names the three cooldown tracks: general actions, movement dashes, dash attacks.
 */
package net.quavivel.combat.core;

public enum NYCombatCooldownLane {
    ACTION,
    MOVEMENT_DASH,
    DASH_ATTACK
}
