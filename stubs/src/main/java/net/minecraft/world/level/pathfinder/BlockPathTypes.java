// Stand-in for net.minecraft.world.level.pathfinder.BlockPathTypes (Minecraft 1.20.1): path node kinds with their
// default malus.
package net.minecraft.world.level.pathfinder;

public enum BlockPathTypes {
    BLOCKED(-1.0F), OPEN(0.0F), WALKABLE(0.0F), WATER(8.0F), LAVA(-1.0F), DANGER_FIRE(8.0F), DAMAGE_FIRE(16.0F);

    /**
     * The malus is dropped here; the game keeps it per type.
     */
    BlockPathTypes(float malus) { }
}
