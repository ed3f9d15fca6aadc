// Stand-in for net.minecraftforge.server.ServerLifecycleHooks (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.server;

public class ServerLifecycleHooks {
}
