/*
 * Lists nine named stages of a grapple, from STARTUP to CLEANUP.
 */
package net.quavivel.combat.grapple;

public enum CombatGrapplePhase {
    STARTUP,
    CAPTURE_WINDOW,
    CONFIRMED,
    HOLD,
    THROW,
    RELEASE,
    WHIFF_RECOVERY,
    TECH,
    CLEANUP
}
