// Stand-in for net.minecraftforge.items.IItemHandler (Forge 47): slot-based item storage.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

/**
 * Lacks insertItem, getSlotLimit and isItemValid of Forge's interface.
 */
public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    ItemStack extractItem(int slot, int amount, boolean simulate);
}
