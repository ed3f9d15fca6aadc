// Stand-in for net.minecraft.world.level.storage.loot.LootPool (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.storage.loot;

public class LootPool {
}
