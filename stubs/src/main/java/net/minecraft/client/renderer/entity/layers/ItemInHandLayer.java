// Stand-in for net.minecraft.client.renderer.entity.layers.ItemInHandLayer (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.renderer.entity.layers;

public class ItemInHandLayer<T,U> {
}
