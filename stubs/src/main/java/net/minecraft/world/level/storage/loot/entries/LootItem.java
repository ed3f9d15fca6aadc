// Stand-in for net.minecraft.world.level.storage.loot.entries.LootItem (Minecraft 1.20.1): an entry giving an item.
package net.minecraft.world.level.storage.loot.entries;

import net.minecraft.world.level.ItemLike;

public final class LootItem {
    private LootItem() { }

    public static LootPoolEntryContainer.Builder<?> m_79579_(ItemLike item) { return new SimpleBuilder(item); }

    static final class SimpleBuilder extends LootPoolEntryContainer.Builder<SimpleBuilder> {
        /**
         * This stub keeps only the item, while the game's entry also carries item functions.
         */
        SimpleBuilder(ItemLike item) { super(item == null ? null : item.m_5456_()); }
    }
}
