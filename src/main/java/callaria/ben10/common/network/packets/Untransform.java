/*
 * No payload; on the main server thread the sender's clothes wrist stack is checked for an
 * Omnitrix and, if one is found, untransform is called on it with the sender.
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
 * Sent when the Omnitrix key is pressed while transformed: turns the sender back.
 */
public class Untransform implements IMessage<Untransform> {
    /**
     * Nothing to write, since the message means the same every time.
     */
    @Override
    public void encode(Untransform message, FriendlyByteBuf buffer) {

    }

    @Override
    public Untransform decode(FriendlyByteBuf buffer) {
        return new Untransform();
    }

    @Override
    public void handle(Untransform message, Supplier<NetworkEvent.Context> supplier) {
        supplier.get().enqueueWork(() -> {
            ServerPlayer sender = supplier.get().getSender();

            // A sender without a clothes inventory, or with no Omnitrix on the wrist, gets no
            // response at all.
            sender.getCapability(ClothesProvider.CLOTHES_INVENTORY).ifPresent(capability -> {
                ClothesInvWrapper clothes = (ClothesInvWrapper) capability;
                clothes.getInventory().getStackInSlot(ClothesSlot.WRIST.getID()).getCapability(OmnitrixProvider.OMNITRIX).ifPresent(omnitrix -> {
                    omnitrix.untransform(sender);
                });
            });
        });
        // Marked handled straight away; the queued work runs later.
        supplier.get().setPacketHandled(true);
    }
}
