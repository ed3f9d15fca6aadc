// Stand-in for net.minecraft.network.protocol.game.ServerGamePacketListener (Minecraft 1.20.1): the server's
// play-state packet receiver.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ServerGamePacketListener extends PacketListener {
}
