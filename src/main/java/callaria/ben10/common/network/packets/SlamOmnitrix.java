/*
 * Has no payload; the server calls slam on the Omnitrix of the sender's clothes wrist stack,
 * silently doing nothing if either the clothes inventory or the Omnitrix capability is absent.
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
 * Sent when the sender clicks with the dial fully open: slams the Omnitrix, which transforms the sender once the slam is over.
 */
public class SlamOmnitrix implements IMessage<SlamOmnitrix> {
    /**
     * The empty encode matches a decode that reads nothing, so adding a field means changing both
     * together.
     */
    @Override
    public void encode(SlamOmnitrix message, FriendlyByteBuf buffer) {

    }

    @Override
    public SlamOmnitrix decode(FriendlyByteBuf buffer) {
        return new SlamOmnitrix();
    }

    @Override
    public void handle(SlamOmnitrix message, Supplier<NetworkEvent.Context> supplier) {
        // Queued so the capability lookup and the slam run on the main server thread rather than
        // the network thread.
        supplier.get().enqueueWork(() -> {
            ServerPlayer sender = supplier.get().getSender();

            sender.getCapability(ClothesProvider.CLOTHES_INVENTORY).ifPresent(capability -> {
                ClothesInvWrapper clothes = (ClothesInvWrapper) capability;
                clothes.getInventory().getStackInSlot(ClothesSlot.WRIST.getID()).getCapability(OmnitrixProvider.OMNITRIX).ifPresent(omnitrix -> {
                    omnitrix.slam(sender);
                });
            });
        });
        // Set before the queued work runs.
        supplier.get().setPacketHandled(true);
    }
}
