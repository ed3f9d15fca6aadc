/*
 * Maps elapsed ticks to a phase. With windup 5, active 3 and recovery 4: ticks 0–4 give WINDUP,
 * 5–7 ACTIVE, 8–11 RECOVERY, and 12 or more IDLE. Negative input counts as 0.
 */
package net.quavivel.ai;

public final class NYDOAIActionTimeline {
    private NYDOAIActionTimeline() {}

    public static NYDOAIActionPhase phaseAt(NYDOAIActionDefinition action, long elapsedTicks) {
        long elapsed = Math.max(0L, elapsedTicks);
        if (elapsed < action.windupTicks()) return NYDOAIActionPhase.WINDUP;
        if (elapsed < (long) action.windupTicks() + action.activeTicks()) {
            return NYDOAIActionPhase.ACTIVE;
        }
        return elapsed < action.totalDurationTicks()
                ? NYDOAIActionPhase.RECOVERY
                : NYDOAIActionPhase.IDLE;
    }

    /**
     * There is no clamp here, but a negative value is still below a total of at least 1, so the
     * result is false.
     */
    public static boolean isComplete(NYDOAIActionDefinition action, long elapsedTicks) {
        return elapsedTicks >= action.totalDurationTicks();
    }
}
