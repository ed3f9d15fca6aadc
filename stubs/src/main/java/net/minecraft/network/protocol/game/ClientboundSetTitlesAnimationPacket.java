// Stand-in for net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket (Minecraft 1.20.1): title timings.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundSetTitlesAnimationPacket implements Packet<ClientGamePacketListener> {
    private final int fadeIn;
    private final int stay;
    private final int fadeOut;

    public ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) {
        this.fadeIn = fadeIn;
        this.stay = stay;
        // Timings are stored only; nothing writes or handles them.
        this.fadeOut = fadeOut;
    }



}
