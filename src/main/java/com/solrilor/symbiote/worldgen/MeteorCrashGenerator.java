package com.solrilor.symbiote.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Carves a meteor crater into the terrain around a centre: a bowl, deepest in the middle, with an
 * obsidian meteor lodged at its bottom.
 */
public final class MeteorCrashGenerator {
    /** Horizontal radius of the bowl. */
    public static final int CRATER_RADIUS = 7;
    /** Depth of the bowl at its centre. */
    public static final int CRATER_DEPTH = 5;

    private MeteorCrashGenerator() {}

    public static void buildCrater(WorldGenLevel level, BlockPos center, Heightmap.Types heightmap, BoundingBox chunkBounds) {
        int cx = center.m_123341_(), cz = center.m_123343_();
        int bottom = Integer.MAX_VALUE;
        for (int dx = -CRATER_RADIUS; dx <= CRATER_RADIUS; dx++) {
            for (int dz = -CRATER_RADIUS; dz <= CRATER_RADIUS; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz) / CRATER_RADIUS;
                if (d > 1.0) continue;
                int x = cx + dx, z = cz + dz;
                int surface = level.m_6924_(heightmap, x, z);
                int depth = (int) Math.round(CRATER_DEPTH * (1.0 - d * d));
                for (int y = surface - depth; y < surface; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (chunkBounds.m_71051_(pos)) level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                }
                // The centre's Y is its surface before carving: an earlier chunk's call may have carved the centre column.
                if (dx == 0 && dz == 0) bottom = center.m_123342_() - depth;
            }
        }
        if (bottom == Integer.MAX_VALUE) return;
        // The meteor: a small obsidian ball resting at the bottom of the bowl.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = 0; dy <= 2; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx * dx + (dy - 1) * (dy - 1) + dz * dz > 2) continue;
                    BlockPos pos = new BlockPos(cx + dx, bottom - 1 + dy, cz + dz);
                    if (chunkBounds.m_71051_(pos)) level.m_7731_(pos, Blocks.f_50080_.m_49966_(), 2);
                }
            }
        }
    }
}
