// Stand-in for net.minecraft.world.item.UseAnim (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.item;

public class UseAnim {
}
