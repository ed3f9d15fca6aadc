// Stand-in for net.minecraft.client.renderer.texture.OverlayTexture (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
}
