// Stand-in for net.minecraft.server.level.ServerLevel (host library; no real behaviour beyond what the mod calls).
package net.minecraft.server.level;

public class ServerLevel {
}
