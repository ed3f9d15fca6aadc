// Stand-in for net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket (Minecraft 1.20.1): shows a subtitle.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetSubtitleTextPacket implements Packet<ClientGamePacketListener> {
    private final Component text;

    public ClientboundSetSubtitleTextPacket(Component text) {
        // Only stored; no write or handle here.
        this.text = text;
    }

}
