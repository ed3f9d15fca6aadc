// Stand-in for net.minecraft.world.entity.item.ItemEntity (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.item;

public class ItemEntity {
}
