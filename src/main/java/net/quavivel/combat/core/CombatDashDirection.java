/*
 * Lists the four directions a combat dash can be tagged with.
 */
package net.quavivel.combat.core;

public enum CombatDashDirection {
    FORWARD,
    BACKWARD,
    LEFT,
    RIGHT
}
