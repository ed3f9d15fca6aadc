// Stand-in for net.minecraft.server.level.ServerChunkCache (Minecraft 1.20.1): the level's chunk source. Every chunk of
// this in-memory level is loaded; tickets are accepted and change nothing.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;
    public final ChunkMap f_8325_;
    /** This host makes no terrain. */
    private final ChunkGenerator generator = new ChunkGenerator() { };

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.f_8325_ = new ChunkMap(level);
    }

    public ChunkGenerator m_8481_() { return generator; }
    /**
     * Never null, unlike the real one when unloaded.
     */
    public LevelChunk m_7131_(int x, int z) { return new LevelChunk(level, new ChunkPos(x, z)); }
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) { }
}
