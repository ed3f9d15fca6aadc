// Stand-in for net.minecraft.client.renderer.texture.AbstractTexture (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.renderer.texture;

public class AbstractTexture {
}
