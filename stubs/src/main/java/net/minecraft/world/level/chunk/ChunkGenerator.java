// Stand-in for net.minecraft.world.level.chunk.ChunkGenerator (Minecraft 1.20.1): makes terrain. This host makes no
// terrain, so the first occupied height of any column is the bottom of the world.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public abstract class ChunkGenerator {
    public int m_223235_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return level.m_141937_();
    }
}
