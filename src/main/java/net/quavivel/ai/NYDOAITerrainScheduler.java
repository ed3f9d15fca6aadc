/*
 * Runs queued terrain jobs in FIFO order, stepping the head job until it stops continuing. Each
 * tick is limited by the profile's per-tick step count and by TERRAIN work units from the runtime.
 */
package net.quavivel.ai;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;

import net.minecraft.world.entity.Mob;

/**
 * Bounded queue of incremental terrain jobs. Enqueue is rejected when full;
 * each step of the head job costs one terrain work unit.
 */
public final class NYDOAITerrainScheduler {
    private static final int MAX_QUEUED_JOBS = 8;

    private final Deque<NYDOAITerrainJob> jobs = new ArrayDeque<>(MAX_QUEUED_JOBS);

    public boolean enqueue(NYDOAITerrainJob job) {
        Objects.requireNonNull(job, "job");
        if (jobs.size() >= MAX_QUEUED_JOBS) {
            return false;
        }
        jobs.addLast(job);
        return true;
    }

    /**
     * Returns the number of steps run; because the acquire check comes last, no unit is taken once
     * the limit is reached or the queue is empty.
     */
    public int tick(Mob actor, NYDOAIRuntime runtime) {
        int processed = 0;
        int perActorLimit = runtime.profile().maxTerrainStepsPerTick();
        while (
            processed < perActorLimit
            && !jobs.isEmpty()
            && runtime.tryAcquire(actor, NYDOAIWorkType.TERRAIN, 1)
        ) {
            NYDOAITerrainJob job = jobs.peekFirst();
            NYDOAITerrainStepResult result = Objects.requireNonNull(
                job.step(actor),
                "terrain step result"
            );
            processed++;
            // CONTINUE keeps the job for the next step; COMPLETE and ABORT remove it, but only if
            // it is still at the head after its step.
            if (result != NYDOAITerrainStepResult.CONTINUE && jobs.peekFirst() == job) {
                jobs.removeFirst();
            }
        }
        return processed;
    }

    public int queuedJobs() {
        return jobs.size();
    }

    public void clear() {
        jobs.clear();
    }
}
