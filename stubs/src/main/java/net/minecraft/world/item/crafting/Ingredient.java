// Stand-in for net.minecraft.world.item.crafting.Ingredient (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.item.crafting;

public class Ingredient {
}
