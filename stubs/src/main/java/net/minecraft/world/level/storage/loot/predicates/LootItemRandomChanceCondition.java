// Stand-in for net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.storage.loot.predicates;

public class LootItemRandomChanceCondition {
}
