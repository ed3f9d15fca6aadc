// Stand-in for net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer (Minecraft 1.20.1): one weighted
// entry of a pool (an item, or nothing), with its conditions.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public class LootPoolEntryContainer {
    private final Item item;
    private final int weight;
    private final List<LootItemCondition> conditions;

    /**
     * Only the item, weight and conditions are kept, while the game's entries also carry quality
     * and, for single items, loot functions.
     */
    LootPoolEntryContainer(Item item, int weight, List<LootItemCondition> conditions) {
        this.item = item; this.weight = weight; this.conditions = List.copyOf(conditions);
    }

    /** The item given, or null for an empty entry. */
    public Item item() { return item; }
    public int weight() { return weight; }
    public List<LootItemCondition> conditions() { return conditions; }

    public static class Builder<T extends Builder<T>> {
        private final Item item;
        private int weight = 1;
        private final List<LootItemCondition> conditions = new ArrayList<>();

        Builder(Item item) { this.item = item; }

        @SuppressWarnings("unchecked")
        public T m_79707_(int weight) { this.weight = weight; return (T) this; }
        @SuppressWarnings("unchecked")
        public T m_79080_(LootItemCondition.Builder condition) { conditions.add(condition.m_6409_()); return (T) this; }
        public LootPoolEntryContainer m_7512_() { return new LootPoolEntryContainer(item, weight, conditions); }
    }
}
