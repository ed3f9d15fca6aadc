// Stand-in for net.minecraft.world.level.levelgen.feature.ConfiguredFeature (Minecraft 1.20.1): a world generation
// feature with its settings. Features come from data packs; none are loaded on this host.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public abstract class ConfiguredFeature<FC, F> {
    /** Places the feature; true if it placed anything. */
    public abstract boolean m_224953_(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos pos);
}
