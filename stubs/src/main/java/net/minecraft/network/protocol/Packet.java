// Stand-in for net.minecraft.network.protocol.Packet (Minecraft 1.20.1): a message to a packet listener. Nothing goes
// over a wire here; a packet is a data record.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/**
 * Unlike the game's Packet, declares no write or handle method.
 */
public interface Packet<T extends PacketListener> {
}
