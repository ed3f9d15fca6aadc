/*
 * Kinds of combat intent; accept rate-limits each kind in its own bucket.
 */
package net.quavivel.combat.input;

public enum CombatIntentType {
    LIGHT,
    HEAVY,
    DASH_ATTACK,
    MOVEMENT_DASH,
    GUARD,
    GRAB,
    CHARGED_ATTACK,
    HELD_ATTACK,
    CHARGED_RELEASE,
    HELD_ATTACK_CANCEL
}
