/*
 * Synced view of an entity's action. The constructor pairs IDLE with a null id and every running
 * phase with a non-null id, so isRunning matches phase != IDLE.
 */
package net.quavivel.ai;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public record NYDOAIActionSyncState(@Nullable ResourceLocation actionId, NYDOAIActionPhase phase,
                                    long startedAtGameTime) {
    public NYDOAIActionSyncState {
        Objects.requireNonNull(phase, "phase");
        if ((actionId == null) != (phase == NYDOAIActionPhase.IDLE)) {
            throw new IllegalArgumentException("IDLE requires no action id and running phases require one");
        }
    }

    public static final NYDOAIActionSyncState IDLE =
            new NYDOAIActionSyncState(null, NYDOAIActionPhase.IDLE, 0L);

    public boolean isRunning() {
        return actionId != null && phase != NYDOAIActionPhase.IDLE;
    }

    /**
     * Started at 100: game time 130 gives 30, game time 95 clamps to 0, and an IDLE state always
     * gives 0.
     */
    public long elapsed(long gameTime) {
        return isRunning() ? Math.max(0L, gameTime - startedAtGameTime) : 0L;
    }
}
