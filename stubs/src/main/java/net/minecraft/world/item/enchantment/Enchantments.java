// Stand-in for net.minecraft.world.item.enchantment.Enchantments (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.item.enchantment;

public class Enchantments {
}
