// Stand-in for net.minecraft.world.level.chunk.LevelChunk (Minecraft 1.20.1): a 16-wide column of a level; a view onto
// the level's blocks and block entities in that column.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections;
    private boolean unsaved;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        int count = (level.m_151558_() - level.m_141937_()) >> 4;
        this.sections = new LevelChunkSection[count];
        for (int i = 0; i < count; i++) sections[i] = new LevelChunkSection(this, level.m_141937_() + (i << 4));
    }

    public Level level() { return level; }
    public ChunkPos m_7697_() { return pos; }
    public LevelChunkSection[] m_7103_() { return sections; }
    public int m_151564_(int y) { return (y >> 4) - (level.m_141937_() >> 4); }
    public void m_8092_(boolean unsaved) { this.unsaved = unsaved; }
    /** Height of the column at local x/z by the heightmap's rule: one above the highest block it counts. */
    public int m_5885_(Heightmap.Types type, int x, int z) {
        return level.m_6924_(type, pos.m_45604_() + (x & 15), pos.m_45605_() + (z & 15)) - 1;
    }
    public Map<BlockPos, BlockEntity> m_62954_() {
        // A fresh map on each call, unlike vanilla's own map, so writes to it change nothing.
        Map<BlockPos, BlockEntity> out = new HashMap<>();
        for (Map.Entry<BlockPos, BlockEntity> e : level.blockEntities().entrySet()) {
            if ((e.getKey().m_123341_() >> 4) == pos.f_45578_ && (e.getKey().m_123343_() >> 4) == pos.f_45579_) out.put(e.getKey(), e.getValue());
        }
        return out;
    }
}
