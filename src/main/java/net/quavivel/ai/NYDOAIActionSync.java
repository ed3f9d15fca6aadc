/*
 * Lets an entity record, clear and report its current action's id, phase and start time.
 */
package net.quavivel.ai;

import net.minecraft.resources.ResourceLocation;

public interface NYDOAIActionSync {
    void nydoAISyncAction(ResourceLocation actionId, NYDOAIActionPhase phase, long startedAtGameTime);
    void nydoAIClearSyncedAction();
    NYDOAIActionSyncState nydoAIActionSyncState();
}
