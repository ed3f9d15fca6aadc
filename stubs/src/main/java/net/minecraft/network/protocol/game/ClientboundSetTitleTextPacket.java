// Stand-in for net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket (Minecraft 1.20.1): shows a title.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetTitleTextPacket implements Packet<ClientGamePacketListener> {
    private final Component text;

    public ClientboundSetTitleTextPacket(Component text) {
        // Only stored; no write or handle here.
        this.text = text;
    }

}
