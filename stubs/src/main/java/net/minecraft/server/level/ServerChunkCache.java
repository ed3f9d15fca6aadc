// Stand-in for net.minecraft.server.level.ServerChunkCache (Minecraft 1.20.1): the level's chunk source. All chunks
// of this in-memory level are always loaded, so tickets are only recorded.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    public ServerChunkCache(ServerLevel level) { }

    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) { }
}
