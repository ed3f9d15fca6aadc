/*
 * Gives each item stack it is attached to one Omnitrix built from that stack and exposes it
 * through the OMNITRIX capability. The same instance answers every capability query and every save
 * or load, so state restored by deserializeNBT is what later callers see.
 */
package callaria.ben10.common.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Attaches an Omnitrix to each Omnitrix item stack and saves it with the stack.
 */
public class OmnitrixProvider implements ICapabilitySerializable<CompoundTag> {
    /**
     * Resolved from the type token; queries compare against this object by identity.
     */
    public static final Capability<Omnitrix> OMNITRIX = CapabilityManager.get(new CapabilityToken<>() {});

    private final Omnitrix omnitrix;
    private final LazyOptional<Omnitrix> optional;

    public OmnitrixProvider(ItemStack stack) {
        this.omnitrix = new Omnitrix(stack);
        this.optional = LazyOptional.of(() -> omnitrix);
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // The direction is ignored, and any other capability gets an empty result.
        return cap == OMNITRIX ? optional.cast() : LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        return omnitrix.serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        omnitrix.deserializeNBT(nbt);
    }
}
