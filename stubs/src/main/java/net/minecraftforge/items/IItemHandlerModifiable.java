// Stand-in for net.minecraftforge.items.IItemHandlerModifiable (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.items;

public class IItemHandlerModifiable {
}
