// Stand-in for net.minecraft.world.level.WorldGenLevel (Minecraft 1.20.1): the level seen by world generation.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
}
