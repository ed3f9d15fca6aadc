// Stand-in for net.minecraft.network.FriendlyByteBuf (host library; no real behaviour beyond what the mod calls).
package net.minecraft.network;

public class FriendlyByteBuf {
}
