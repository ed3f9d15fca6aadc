// Stand-in for net.minecraft.world.item.enchantment.Enchantment (Minecraft 1.20.1): an enchantment, known by its id.
package net.minecraft.world.item.enchantment;

public class Enchantment {
    private final String id;

    public Enchantment(String id) { this.id = id; }

    /** The registry id written into a stack's Enchantments list. */
    public String id() { return id; }
}
