/*
 * Five input directions; NEUTRAL is the fallback wherever a direction is null.
 */
package net.quavivel.combat.input;

public enum CombatInputDirection {
    NEUTRAL,
    FORWARD,
    BACKWARD,
    LEFT,
    RIGHT
}
