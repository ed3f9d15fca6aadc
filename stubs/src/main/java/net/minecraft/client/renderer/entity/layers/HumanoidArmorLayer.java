// Stand-in for net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.renderer.entity.layers;

public class HumanoidArmorLayer<T,U,V> {
}
