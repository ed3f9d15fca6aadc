// Stand-in for net.minecraft.client.renderer.texture.TextureManager (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
