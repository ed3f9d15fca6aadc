// Stand-in for net.minecraft.world.item.context.UseOnContext (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.item.context;

public class UseOnContext {
}
