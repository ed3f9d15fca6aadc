/*
 * Constants for how freely movement is allowed, declared from FREE to LOCKED.
 */
package net.quavivel.combat.action;

public enum CombatMovementMode {
    FREE,
    REDUCED,
    COMMITTED,
    SCRIPTED_IMPULSE,
    LOCKED
}
