package com.sysalix.voidscythe.v6.network;

import com.sysalix.voidscythe.v6.system.HollowficationSystem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client to server: the mask key was pressed. With vasto set (Shift held) it asks to enter or leave
 * controlled Vasto Lorde; otherwise it equips or dismisses the mask. The server decides the outcome.
 */
public record HollowMaskToggleMessage(boolean vasto) {
    public static void encode(HollowMaskToggleMessage message, FriendlyByteBuf buffer) {
        // The payload is a single boolean, which decode reads back in the same place.
        buffer.writeBoolean(message.vasto);
    }

    public static HollowMaskToggleMessage decode(FriendlyByteBuf buffer) {
        return new HollowMaskToggleMessage(buffer.readBoolean());
    }

    public static void handle(HollowMaskToggleMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Queued onto the server thread; a packet without a sending player is dropped.
        context.enqueueWork(() -> {
            if (context.getSender() != null) {
                HollowficationSystem.toggle(context.getSender(), message.vasto);
            }
        });
        // The packet is marked handled at once; the toggle runs later on the server thread.
        context.setPacketHandled(true);
    }
}
