package com.solrilor.symbiote.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** The meteor crater on flat ground, built chunk by chunk as a structure piece builds it. */
class MeteorCrashGeneratorTest {
    @Test
    void aCraterOnAChunkEdgeRestsItsMeteorAtOneDepthInBothChunks() {
        ServerLevel level = ServerLauncher.start().level();
        // flat stone with its surface (first air) at Y 64; the centre is the last column of the chunk at X 4000..4015
        for (int x = 4000; x <= 4031; x++)
            for (int z = 4000; z <= 4015; z++)
                for (int y = 55; y < 64; y++) level.m_7731_(new BlockPos(x, y, z), Blocks.f_50069_.m_49966_(), 2);
        BlockPos center = new BlockPos(4015, 64, 4008);
        MeteorCrashGenerator.buildCrater(level, center, Heightmap.Types.WORLD_SURFACE_WG, new BoundingBox(4000, -64, 4000, 4015, 319, 4015));
        MeteorCrashGenerator.buildCrater(level, center, Heightmap.Types.WORLD_SURFACE_WG, new BoundingBox(4016, -64, 4000, 4031, 319, 4015));

        // a bowl 5 deep from Y 64 has its bottom at 59, so the meteor spans Y 58 to 60 either side of the chunk edge
        for (int x : new int[] {4014, 4016}) {
            int lowest = 50;
            while (level.m_8055_(new BlockPos(x, lowest, 4008)).m_60734_() != Blocks.f_50080_) lowest++;
            assertEquals(58, lowest, "lowest obsidian at X " + x);
        }
    }
}
