// Stand-in for net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition (Minecraft 1.20.1):
// passes with the given probability.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.util.RandomSource;

public record LootItemRandomChanceCondition(float probability) implements LootItemCondition {
    public static LootItemCondition.Builder m_81927_(float probability) { return () -> new LootItemRandomChanceCondition(probability); }

    /**
     * This stub takes a RandomSource, while the game's condition tests a LootContext.
     */
    @Override public boolean test(RandomSource random) { return random.m_188501_() < probability; }
}
