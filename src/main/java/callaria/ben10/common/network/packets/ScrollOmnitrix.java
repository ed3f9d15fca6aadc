/*
 * Carries one int from client to server and, on the main server thread, hands it unchanged to
 * scroll on the Omnitrix found in the sender's clothes wrist slot, doing nothing when either
 * capability is missing.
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
 * Sent when the mouse wheel turns with the dial open: turns the dial of the sender's wrist
 * Omnitrix one alien forward (positive direction) or back.
 */
public class ScrollOmnitrix implements IMessage<ScrollOmnitrix> {
    /**
     * Written and read as a full four-byte int and passed to scroll as received, so this class
     * defines only what its sign means.
     */
    private int direction;

    /**
     * The no-arg form exists for the codec instance PacketHandler registers; its direction stays
     * 0.
     */
    public ScrollOmnitrix() {
    }

    public ScrollOmnitrix(int direction) {
        this.direction = direction;
    }

    @Override
    public void encode(ScrollOmnitrix message, FriendlyByteBuf buffer) {
        buffer.writeInt(message.direction);
    }

    @Override
    public ScrollOmnitrix decode(FriendlyByteBuf buffer) {
        // Builds a new message rather than filling the codec instance, so separate packets never
        // share a field.
        return new ScrollOmnitrix(buffer.readInt());
    }

    @Override
    public void handle(ScrollOmnitrix message, Supplier<NetworkEvent.Context> supplier) {
        supplier.get().enqueueWork(() -> {
            ServerPlayer sender = supplier.get().getSender();

            sender.getCapability(ClothesProvider.CLOTHES_INVENTORY).ifPresent(capability -> {
                ClothesInvWrapper clothes = (ClothesInvWrapper) capability;
                clothes.getInventory().getStackInSlot(ClothesSlot.WRIST.getID()).getCapability(OmnitrixProvider.OMNITRIX).ifPresent(omnitrix -> {
                    omnitrix.scroll(sender, message.direction);
                });
            });
        });
        supplier.get().setPacketHandled(true);
    }
}
