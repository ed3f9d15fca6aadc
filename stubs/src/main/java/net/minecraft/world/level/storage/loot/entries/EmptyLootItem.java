// Stand-in for net.minecraft.world.level.storage.loot.entries.EmptyLootItem (Minecraft 1.20.1): an entry giving
// nothing.
package net.minecraft.world.level.storage.loot.entries;

public final class EmptyLootItem {
    private EmptyLootItem() { }

    public static LootPoolEntryContainer.Builder<?> m_79533_() { return new LootItem.SimpleBuilder(null); }
}
