/*
 * Host combat states; the biju brain runs only in WILD, CONTROLLED and TRIAL.
 */
package net.quavivel.ai;

public enum NYDOBijuCombatState {
    WILD,
    CONTROLLED,
    SEALING,
    FACEDOWN,
    MINDSCAPE,
    TRIAL
}
