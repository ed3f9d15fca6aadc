// Stand-in for net.minecraftforge.network.PacketDistributor (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.network;

public class PacketDistributor {
    public static class TargetPoint { }
}
