// Stand-in for net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket (Minecraft 1.20.1): a chunk
// (with light) as sent to clients.
package net.minecraft.network.protocol.game;

import java.util.BitSet;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

public class ClientboundLevelChunkWithLightPacket implements Packet<ClientGamePacketListener> {
    private final LevelChunk chunk;

    /**
     * Light arguments are ignored; the game copies chunk and light data.
     */
    public ClientboundLevelChunkWithLightPacket(LevelChunk chunk, LevelLightEngine light, BitSet skyChanged, BitSet blockChanged) {
        this.chunk = chunk;
    }

    /** the chunk sent */
    public LevelChunk chunk() { return chunk; }
}
