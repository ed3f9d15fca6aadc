// Stand-in for grillo78.clothes_mod.common.capabilities.ClothesInvWrapper (Clothes mod): a player's worn clothes,
// one inventory slot per ClothesSlot.
package grillo78.clothes_mod.common.capabilities;

import grillo78.clothes_mod.common.items.ClothesSlot;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.items.ItemStackHandler;

public class ClothesInvWrapper implements INBTSerializable<CompoundTag> {
    private final ItemStackHandler inventory = new ItemStackHandler(ClothesSlot.values().length);

    public ItemStackHandler getInventory() { return inventory; }

    @Override
    public CompoundTag serializeNBT() { return inventory.serializeNBT(); }

    @Override
    public void deserializeNBT(CompoundTag nbt) { inventory.deserializeNBT(nbt); }
}
