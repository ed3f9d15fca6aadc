/*
 * Unmodifiable record of work-budget counters taken at one game time, each map keyed by
 * NYDOAIWorkType.
 */
package net.quavivel.ai;

import java.util.Map;
import java.util.Objects;

public record NYDOAIBudgetSnapshot(
        long gameTime,
        Map<NYDOAIWorkType, Integer> usedThisTick,
        Map<NYDOAIWorkType, Long> grantedRequests,
        Map<NYDOAIWorkType, Long> deniedRequests,
        Map<NYDOAIWorkType, Long> grantedUnits,
        Map<NYDOAIWorkType, Long> deniedUnits,
        Map<NYDOAIWorkType, Integer> waitingActors) {
    /**
     * Each map is null-checked and then copied with Map.copyOf, so later changes to the source
     * maps do not show through, and any null key or value throws NullPointerException.
     */
    public NYDOAIBudgetSnapshot {
        usedThisTick = Map.copyOf(Objects.requireNonNull(usedThisTick, "usedThisTick"));
        grantedRequests = Map.copyOf(Objects.requireNonNull(grantedRequests, "grantedRequests"));
        deniedRequests = Map.copyOf(Objects.requireNonNull(deniedRequests, "deniedRequests"));
        grantedUnits = Map.copyOf(Objects.requireNonNull(grantedUnits, "grantedUnits"));
        deniedUnits = Map.copyOf(Objects.requireNonNull(deniedUnits, "deniedUnits"));
        waitingActors = Map.copyOf(Objects.requireNonNull(waitingActors, "waitingActors"));
    }
}
