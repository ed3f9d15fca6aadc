// Stand-in for net.minecraft.world.item.enchantment.Enchantments (Minecraft 1.20.1): the enchantments the mod names.
package net.minecraft.world.item.enchantment;

public final class Enchantments {
    public static final Enchantment f_44965_ = new Enchantment("minecraft:protection");
    public static final Enchantment f_44986_ = new Enchantment("minecraft:unbreaking");

    private Enchantments() { }
}
