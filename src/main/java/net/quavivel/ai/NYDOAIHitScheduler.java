/*
 * Holds up to eight deferred hit jobs in first-in, first-out order, each with a window of world
 * ticks whose bounds are both inclusive. tickAt works only from the head of the queue. A head that
 * is not yet due stops the pass, an expired head is discarded, and a head whose result is not
 * executed stays put and blocks everything behind it. At most two jobs execute per pass, and their
 * matched-entity counts are summed into the return value.
 */
package net.quavivel.ai;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;

import net.minecraft.world.entity.Mob;

/** Stores a tiny ordered hit queue and also bounds how many matured hits execute in one tick. */
public final class NYDOAIHitScheduler {
    /**
     * enqueue refuses new jobs beyond this count and never evicts older ones.
     */
    private static final int MAX_PENDING_HITS = 8;
    private static final int MAX_EXECUTED_PER_TICK = 2;

    @FunctionalInterface
    public interface Job {
        NYDOAIAreaQueryResult tryExecute();
    }

    private record PendingHit(long notBefore, long expiresAt, Job job) { }

    private final Deque<PendingHit> pending = new ArrayDeque<>(MAX_PENDING_HITS);

    /**
     * Returns false for a reversed window or a full queue. A one-tick window, where notBefore
     * equals expiresAt, is accepted.
     */
    public boolean enqueue(long notBefore, long expiresAt, Job job) {
        Objects.requireNonNull(job, "job");
        if (expiresAt < notBefore || pending.size() >= MAX_PENDING_HITS) {
            return false;
        }
        pending.addLast(new PendingHit(notBefore, expiresAt, job));
        return true;
    }

    public int tick(Mob actor) {
        return tickAt(actor.m_9236_().m_46467_());
    }

    int tickAt(long now) {
        int matched = 0;
        int executed = 0;
        while (true) {
            PendingHit next = pending.peekFirst();
            // Only the head is examined, so a later job that is already due still waits behind an
            // earlier one that is not.
            if (next == null || now < next.notBefore) {
                break;
            }
            if (now > next.expiresAt) {
                // Drop hits whose window has passed.
                pending.removeFirst();
                continue;
            }
            // A null result from a job throws instead of being treated as skipped.
            NYDOAIAreaQueryResult result = Objects.requireNonNull(next.job.tryExecute(), "hit job result");
            if (!result.executed()) {
                // Leave at the head until it executes or its window expires.
                break;
            }
            pending.removeFirst();
            matched += result.matchedEntities();
            executed++;
            if (executed >= MAX_EXECUTED_PER_TICK) {
                break;
            }
        }
        return matched;
    }

    public int queuedJobs() {
        return pending.size();
    }

    public void clear() {
        pending.clear();
    }
}
