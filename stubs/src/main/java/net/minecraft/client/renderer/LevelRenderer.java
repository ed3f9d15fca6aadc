// Stand-in for net.minecraft.client.renderer.LevelRenderer (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.renderer;

public class LevelRenderer {
}
