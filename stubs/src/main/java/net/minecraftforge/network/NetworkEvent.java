// Stand-in for net.minecraftforge.network.NetworkEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.network;

public class NetworkEvent {
    public static class Context { }
}
