// Stand-in for net.minecraft.world.item.enchantment.Enchantment (Minecraft 1.20.1): an enchantment, known by its id.
package net.minecraft.world.item.enchantment;

import java.util.HashMap;
import java.util.Map;

public class Enchantment {
    private static final Map<String, Enchantment> BY_ID = new HashMap<>();
    private final String id;

    public Enchantment(String id) {
        this.id = id;
        BY_ID.put(id, this);
    }

    /** The enchantment with this registry id, or null if none is known. */
    static Enchantment byId(String id) { return BY_ID.get(id); }

    /** The registry id written into a stack's Enchantments list. */
    public String id() { return id; }
}
