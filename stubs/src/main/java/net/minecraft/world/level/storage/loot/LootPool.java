// Stand-in for net.minecraft.world.level.storage.loot.LootPool (Minecraft 1.20.1): a named pool of weighted entries.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool {
    private final String name;
    private final List<LootPoolEntryContainer> entries;

    /**
     * The rolls provider is dropped in this stub, while the game's pool keeps it to set how many
     * entries each roll draws.
     */
    LootPool(String name, NumberProvider rolls, List<LootPoolEntryContainer> entries) {
        this.name = name; this.entries = List.copyOf(entries);
    }

    public String getName() { return name; }
    public List<LootPoolEntryContainer> entries() { return entries; }

    public static Builder m_79043_() { return new Builder(); }

    public static class Builder {
        private String name;
        private NumberProvider rolls = ConstantValue.m_165692_(1.0F);
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();

        public Builder name(String name) { this.name = name; return this; }
        public Builder m_165133_(NumberProvider rolls) { this.rolls = rolls; return this; }
        public Builder m_79076_(LootPoolEntryContainer.Builder<?> entry) { entries.add(entry.m_7512_()); return this; }
        public LootPool m_79082_() { return new LootPool(name, rolls, entries); }
    }
}
