// Stand-in for net.minecraft.server.level.ChunkMap (Minecraft 1.20.1): which players watch which chunks. Every player
// of the level watches every chunk on this small host.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    private final ServerLevel level;

    ChunkMap(ServerLevel level) { this.level = level; }

    /**
     * Boundary-only gives none here, unlike the real map's players at view edge.
     */
    public List<ServerPlayer> m_183262_(ChunkPos pos, boolean boundaryOnly) { return boundaryOnly ? List.of() : level.m_6907_(); }
}
