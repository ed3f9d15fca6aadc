// Stand-in for net.minecraft.network.protocol.Packet (host library; no real behaviour beyond what the mod calls).
package net.minecraft.network.protocol;

public class Packet<T> {
}
