// Stand-in for net.minecraft.world.level.storage.loot.predicates.LootItemCondition (Minecraft 1.20.1): a condition
// on a loot roll.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Predicate;
import net.minecraft.util.RandomSource;

/**
 * Tests a RandomSource here, not a LootContext as in the game.
 */
public interface LootItemCondition extends Predicate<RandomSource> {
    @FunctionalInterface
    interface Builder {
        LootItemCondition m_6409_();
    }
}
