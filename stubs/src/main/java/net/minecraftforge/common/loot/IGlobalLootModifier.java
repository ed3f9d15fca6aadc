// Stand-in for net.minecraftforge.common.loot.IGlobalLootModifier (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.common.loot;

public class IGlobalLootModifier {
}
