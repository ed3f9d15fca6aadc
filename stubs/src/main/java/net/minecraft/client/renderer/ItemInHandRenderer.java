// Stand-in for net.minecraft.client.renderer.ItemInHandRenderer (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
