// Stand-in for net.minecraftforge.network.NetworkDirection (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.network;

public class NetworkDirection {
}
