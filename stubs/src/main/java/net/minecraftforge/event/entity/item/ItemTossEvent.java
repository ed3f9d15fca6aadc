// Stand-in for net.minecraftforge.event.entity.item.ItemTossEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.event.entity.item;

public class ItemTossEvent {
}
