/*
 * Read-only record of one runtime's state at a moment, built by NYDOAIRuntime.snapshot; actionId
 * is null when no action definition is current, and targetId may be null.
 */
package net.quavivel.ai;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public record NYDOAIRuntimeSnapshot(ResourceLocation profileId,
                                    NYDOAIActivityTier activityTier,
                                    NYDOAIBrainState brainState,
                                    @Nullable ResourceLocation actionId,
                                    NYDOAIActionPhase actionPhase,
                                    @Nullable UUID targetId,
                                    int movementFailures,
                                    int queuedTerrainJobs,
                                    int queuedHitJobs) {
}
