// Stand-in for net.minecraft.client.Minecraft (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client;

public class Minecraft {
}
