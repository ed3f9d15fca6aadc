// Stand-in for net.minecraft.world.item.SpawnEggItem (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.item;

public class SpawnEggItem {
}
