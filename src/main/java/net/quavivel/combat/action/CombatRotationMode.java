/*
 * Constants for how freely rotation is allowed, declared from FREE to LOCKED.
 */
package net.quavivel.combat.action;

public enum CombatRotationMode {
    FREE,
    LIMITED,
    TARGET_ASSIST,
    COMMITTED_DIRECTION,
    LOCKED
}
