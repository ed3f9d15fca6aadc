// Stand-in for net.minecraft.client.renderer.entity.RenderLayerParent (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.renderer.entity;

public class RenderLayerParent<T,U> {
}
