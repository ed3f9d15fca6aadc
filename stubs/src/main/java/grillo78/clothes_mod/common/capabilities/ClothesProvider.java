// Stand-in for grillo78.clothes_mod.common.capabilities.ClothesProvider (Clothes mod): the clothes capability of a
// player, saved with the player.
package grillo78.clothes_mod.common.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

public class ClothesProvider implements ICapabilitySerializable<CompoundTag> {
    public static final Capability<ClothesInvWrapper> CLOTHES_INVENTORY = CapabilityManager.get(new CapabilityToken<>() { });

    private final ClothesInvWrapper clothes;
    private final LazyOptional<ClothesInvWrapper> holder;

    public ClothesProvider(Player wearer) {
        this.clothes = new ClothesInvWrapper(wearer);
        this.holder = LazyOptional.of(() -> clothes);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return CLOTHES_INVENTORY.orEmpty(cap, holder);
    }

    @Override
    public CompoundTag serializeNBT() { return clothes.serializeNBT(); }

    @Override
    public void deserializeNBT(CompoundTag nbt) { clothes.deserializeNBT(nbt); }
}
