/*
 * Result of one terrain job step; CONTINUE keeps the job queued.
 */
package net.quavivel.ai;

public enum NYDOAITerrainStepResult {
    CONTINUE,
    COMPLETE,
    ABORT
}
