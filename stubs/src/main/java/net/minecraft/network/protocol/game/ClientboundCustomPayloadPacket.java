// Stand-in for net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket (Minecraft 1.20.1): a mod channel
// payload sent to the client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;

public class ClientboundCustomPayloadPacket implements Packet<ClientGamePacketListener> {
    private final ResourceLocation identifier;
    private final FriendlyByteBuf data;

    /**
     * No payload size check here; the game rejects payloads over 1 MiB.
     */
    public ClientboundCustomPayloadPacket(ResourceLocation identifier, FriendlyByteBuf data) {
        this.identifier = identifier;
        this.data = data;
    }

    /** getIdentifier */
    public ResourceLocation m_132042_() { return identifier; }

}
