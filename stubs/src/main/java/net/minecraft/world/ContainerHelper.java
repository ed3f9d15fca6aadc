// Stand-in for net.minecraft.world.ContainerHelper (Minecraft 1.20.1): taking stacks out of slot lists.
package net.minecraft.world;

import java.util.List;
import net.minecraft.world.item.ItemStack;

public final class ContainerHelper {
    private ContainerHelper() { }

    /** Splits up to count off the stack in the slot. */
    public static ItemStack m_18969_(List<ItemStack> items, int index, int count) {
        return index >= 0 && index < items.size() && !items.get(index).m_41619_() && count > 0
                ? items.get(index).m_41620_(count) : ItemStack.f_41583_;
    }
    /** Takes the whole stack out of the slot. */
    public static ItemStack m_18966_(List<ItemStack> items, int index) {
        return index >= 0 && index < items.size() ? items.set(index, ItemStack.f_41583_) : ItemStack.f_41583_;
    }
}
