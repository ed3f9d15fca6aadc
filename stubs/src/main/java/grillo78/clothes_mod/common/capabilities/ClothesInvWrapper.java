// Stand-in for grillo78.clothes_mod.common.capabilities.ClothesInvWrapper (Clothes mod): a player's worn clothes,
// one inventory slot per ClothesSlot. As the mod's sync does, a change on the server is copied to the client's player
// of the same id.
package grillo78.clothes_mod.common.capabilities;

import grillo78.clothes_mod.common.items.ClothesSlot;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.items.ItemStackHandler;

public class ClothesInvWrapper implements INBTSerializable<CompoundTag> {
    private final ItemStackHandler inventory;

    public ClothesInvWrapper(Player wearer) {
        this.inventory = new ItemStackHandler(ClothesSlot.values().length) {
            @Override
            protected void onContentsChanged(int slot) {
                if (wearer.m_9236_().f_46443_ || FMLEnvironment.dist != Dist.CLIENT) return;
                LocalPlayer local = Minecraft.m_91087_().f_91074_;
                if (local != null && local.m_19879_() == wearer.m_19879_()) {
                    local.getCapability(ClothesProvider.CLOTHES_INVENTORY).ifPresent(c -> c.deserializeNBT(serializeNBT()));
                }
            }
        };
    }

    public ItemStackHandler getInventory() { return inventory; }

    @Override
    public CompoundTag serializeNBT() { return inventory.serializeNBT(); }

    @Override
    public void deserializeNBT(CompoundTag nbt) { inventory.deserializeNBT(nbt); }
}
