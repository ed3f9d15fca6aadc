// Stand-in for net.minecraft.client.renderer.texture.TextureAtlas (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.renderer.texture;

public class TextureAtlas {
}
