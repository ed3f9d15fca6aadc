// Stand-in for net.minecraft.world.item.ItemDisplayContext (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.item;

public class ItemDisplayContext {
}
