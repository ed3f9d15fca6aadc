// Stand-in for net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket (host library; no real behaviour beyond what the mod calls).
package net.minecraft.network.protocol.game;

public class ClientboundSetSubtitleTextPacket {
}
