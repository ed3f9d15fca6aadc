// Stand-in for net.minecraftforge.items.ItemHandlerHelper (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.items;

public class ItemHandlerHelper {
}
