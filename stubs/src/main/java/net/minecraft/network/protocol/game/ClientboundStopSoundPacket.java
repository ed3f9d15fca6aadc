// Stand-in for net.minecraft.network.protocol.game.ClientboundStopSoundPacket (Minecraft 1.20.1): stops a sound.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public class ClientboundStopSoundPacket implements Packet<ClientGamePacketListener> {
    private final ResourceLocation name;
    private final SoundSource source;

    public ClientboundStopSoundPacket(ResourceLocation name, SoundSource source) {
        this.name = name;
        // Both are stored only; nothing encodes them for a client.
        this.source = source;
    }


}
