// Stand-in for net.minecraftforge.network.NetworkRegistry (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.network;

public class NetworkRegistry {
    public static class ChannelBuilder { }
}
