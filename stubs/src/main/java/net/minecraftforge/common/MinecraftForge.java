// Stand-in for net.minecraftforge.common.MinecraftForge (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.common;

public class MinecraftForge {
}
