// Stand-in for net.minecraft.client.color.item.ItemColors (Minecraft 1.20.1): the item tint table.
package net.minecraft.client.color.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.ItemLike;

public class ItemColors {
    private final Map<ItemLike, ItemColor> colors = new HashMap<>();

    /** register */
    public void m_92689_(ItemColor color, ItemLike... items) {
        for (ItemLike item : items) {
            // Nothing here reads these tints back.
            colors.put(item, color);
        }
    }
}
