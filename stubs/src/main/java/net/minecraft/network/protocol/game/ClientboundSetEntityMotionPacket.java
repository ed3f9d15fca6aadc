// Stand-in for net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket (host library; no real behaviour beyond what the mod calls).
package net.minecraft.network.protocol.game;

public class ClientboundSetEntityMotionPacket {
}
