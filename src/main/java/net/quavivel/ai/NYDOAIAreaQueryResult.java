/*
 * Outcome of an area query: SKIPPED when the budget refused it, or COMPLETED with the number of
 * entities the effect was applied to.
 */
package net.quavivel.ai;

import java.util.Objects;

public record NYDOAIAreaQueryResult(NYDOAIAreaQueryResult.Status status, int matchedEntities) {
    public enum Status { SKIPPED, COMPLETED }

    public NYDOAIAreaQueryResult {
        Objects.requireNonNull(status, "status");
        if (matchedEntities < 0) {
            throw new IllegalArgumentException("matchedEntities cannot be negative");
        }
        // A skipped result always carries 0, so callers can read the count without checking the
        // status first.
        if (status == Status.SKIPPED && matchedEntities != 0) {
            throw new IllegalArgumentException("a skipped query cannot contain matches");
        }
    }

    public static NYDOAIAreaQueryResult skipped() {
        return new NYDOAIAreaQueryResult(Status.SKIPPED, 0);
    }

    public static NYDOAIAreaQueryResult completed(int matchedEntities) {
        return new NYDOAIAreaQueryResult(Status.COMPLETED, matchedEntities);
    }

    public boolean executed() { return status == Status.COMPLETED; }
}
