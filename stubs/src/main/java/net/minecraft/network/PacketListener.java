// Stand-in for net.minecraft.network.PacketListener (Minecraft 1.20.1): the receiver of packets on one side.
package net.minecraft.network;

/**
 * Declares no methods, unlike vanilla.
 */
public interface PacketListener {
}
