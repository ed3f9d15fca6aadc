// Stand-in for net.minecraftforge.network.NetworkHooks (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.network;

public class NetworkHooks {
}
