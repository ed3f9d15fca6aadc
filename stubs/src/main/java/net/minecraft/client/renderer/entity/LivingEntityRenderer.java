// Stand-in for net.minecraft.client.renderer.entity.LivingEntityRenderer (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.renderer.entity;

public class LivingEntityRenderer<T,U> {
}
