/*
 * Carries no payload: receipt alone tells the server to call activate on the Omnitrix capability
 * of the stack in the sender's clothes wrist slot.
 */
package callaria.ben10.common.network.packets;

import callaria.ben10.common.capabilities.OmnitrixProvider;
import callaria.ben10.common.network.IMessage;

import grillo78.clothes_mod.common.capabilities.ClothesInvWrapper;
import grillo78.clothes_mod.common.capabilities.ClothesProvider;
import grillo78.clothes_mod.common.items.ClothesSlot;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent when the Omnitrix key is pressed with no alien: opens or closes the dial of the sender's wrist Omnitrix.
 */
public class ActivateOmnitrix implements IMessage<ActivateOmnitrix> {
    /**
     * Nothing is written and decode reads nothing, so every instance is equivalent.
     */
    @Override
    public void encode(ActivateOmnitrix message, FriendlyByteBuf buffer) {

    }

    @Override
    public ActivateOmnitrix decode(FriendlyByteBuf buffer) {
        return new ActivateOmnitrix();
    }

    @Override
    public void handle(ActivateOmnitrix message, Supplier<NetworkEvent.Context> supplier) {
        // The lookup runs on the main server thread; if the sender has no clothes inventory or the
        // wrist stack has no Omnitrix, nothing happens.
        supplier.get().enqueueWork(() -> {
            ServerPlayer sender = supplier.get().getSender();

            sender.getCapability(ClothesProvider.CLOTHES_INVENTORY).ifPresent(capability -> {
                ClothesInvWrapper clothes = (ClothesInvWrapper) capability;
                clothes.getInventory().getStackInSlot(ClothesSlot.WRIST.getID()).getCapability(OmnitrixProvider.OMNITRIX).ifPresent(omnitrix -> {
                    omnitrix.activate(sender);
                });
            });
        });
        // Marked handled at once, even though the queued work has not run yet.
        supplier.get().setPacketHandled(true);
    }
}
