// Stand-in for net.minecraft.server.MinecraftServer (host library; no real behaviour beyond what the mod calls).
package net.minecraft.server;

public class MinecraftServer {
}
