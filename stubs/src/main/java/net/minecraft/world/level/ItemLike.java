// Stand-in for net.minecraft.world.level.ItemLike (Minecraft 1.20.1): anything with an item form.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item m_5456_();
}
