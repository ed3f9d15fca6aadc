// Stand-in for net.minecraft.client.color.item.ItemColor (Minecraft 1.20.1): a tint per item stack and tint index.
package net.minecraft.client.color.item;

import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ItemColor {
    /** getColor */
    int m_92671_(ItemStack stack, int tintIndex);
}
