/*
 * Phases in timeline order; IDLE means that no action is running.
 */
package net.quavivel.ai;

public enum NYDOAIActionPhase {
    IDLE, WINDUP, ACTIVE, RECOVERY
}
