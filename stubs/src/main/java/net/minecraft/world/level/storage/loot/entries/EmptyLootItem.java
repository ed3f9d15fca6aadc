// Stand-in for net.minecraft.world.level.storage.loot.entries.EmptyLootItem (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.storage.loot.entries;

public class EmptyLootItem {
}
