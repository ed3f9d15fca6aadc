// Stand-in for net.minecraft.world.level.chunk.LevelChunkSection (Minecraft 1.20.1): a 16x16x16 part of a chunk; a
// view onto its level's blocks.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final LevelChunk chunk;
    private final int bottomY;

    LevelChunkSection(LevelChunk chunk, int bottomY) { this.chunk = chunk; this.bottomY = bottomY; }

    private BlockPos at(int x, int y, int z) {
        return new BlockPos(chunk.m_7697_().m_45604_() + x, bottomY + y, chunk.m_7697_().m_45605_() + z);
    }

    public BlockState m_62982_(int x, int y, int z) { return chunk.level().m_8055_(at(x, y, z)); }
    /** Writes the state straight into the section (no neighbour updates); returns the old state. */
    public BlockState m_62991_(int x, int y, int z, BlockState state, boolean useLocks) {
        BlockPos p = at(x, y, z);
        BlockState old = chunk.level().m_8055_(p);
        chunk.level().putBlockDirect(p, state);
        return old;
    }
}
