// Stand-in for net.minecraft.world.InteractionResultHolder (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world;

public class InteractionResultHolder<T> {
}
