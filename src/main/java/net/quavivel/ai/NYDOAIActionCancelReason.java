/*
 * Reasons a running action can end early, passed to listeners on cancellation.
 */
package net.quavivel.ai;

public enum NYDOAIActionCancelReason {
    MANUAL,
    TARGET_LOST,
    INTERRUPTED,
    PARRIED,
    HOST_REJECTED,
    ENTITY_INVALID
}
