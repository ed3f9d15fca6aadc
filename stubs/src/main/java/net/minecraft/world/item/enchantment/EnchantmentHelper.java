// Stand-in for net.minecraft.world.item.enchantment.EnchantmentHelper (Minecraft 1.20.1): reads and writes a stack's Enchantments list.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() { }

    /** getEnchantments: each known enchantment on the stack with its level; a repeated id keeps its first level. */
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        Map<Enchantment, Integer> result = new LinkedHashMap<>();
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return result;
        ListTag list = tag.m_128437_("Enchantments", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            Enchantment enchantment = Enchantment.byId(entry.m_128461_("id"));
            // In vanilla a later repeat wins.
            if (enchantment != null) result.putIfAbsent(enchantment, entry.m_128451_("lvl"));
        }
        return result;
    }

    /** setEnchantments: replaces the stack's Enchantments list with these entries. */
    public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        ListTag list = new ListTag();
        for (Map.Entry<Enchantment, Integer> e : enchantments.entrySet()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("id", e.getKey().id());
            entry.m_128376_("lvl", (short) e.getValue().intValue());
            list.add(entry);
        }
        // Vanilla removes the key when the list is empty.
        stack.m_41784_().m_128365_("Enchantments", list);
    }
}
