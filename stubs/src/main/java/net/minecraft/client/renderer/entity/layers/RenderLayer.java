// Stand-in for net.minecraft.client.renderer.entity.layers.RenderLayer (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.renderer.entity.layers;

public class RenderLayer<T,U> {
}
