package net.quavivel.ai;

import net.minecraft.world.entity.Mob;

/** A unit of terrain work; each call performs one step. */
@FunctionalInterface
public interface NYDOAITerrainJob {
    /**
     * Returns CONTINUE to stay at the head of the queue.
     */
    NYDOAITerrainStepResult step(Mob actor);
}
