/*
 * Brain states; serverTick moves among IDLE, ALERT, PURSUIT and COMBAT, and halts on DISABLED.
 */
package net.quavivel.ai;

public enum NYDOAIBrainState {
    IDLE,
    ALERT,
    PURSUIT,
    COMBAT,
    RETREAT,
    RETURN_HOME,
    SCRIPTED,
    DISABLED
}
