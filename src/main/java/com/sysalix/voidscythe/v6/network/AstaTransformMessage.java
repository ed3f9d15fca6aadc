/*
 * Carries one flag from a player to AstaDemonSlayerItem.swap, choosing which hand's item is
 * swapped. The flag travels as a single boolean.
 */
package com.sysalix.voidscythe.v6.network;

import com.sysalix.voidscythe.v6.item.AstaDemonSlayerItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.network.NetworkEvent;

public record AstaTransformMessage(boolean offHand) {
    public static void encode(AstaTransformMessage message, FriendlyByteBuf buffer) {
        buffer.writeBoolean(message.offHand);
    }

    public static AstaTransformMessage decode(FriendlyByteBuf buffer) {
        return new AstaTransformMessage(buffer.readBoolean());
    }

    public static void handle(AstaTransformMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // enqueueWork defers the swap to the main game thread instead of the network thread that
        // calls handle.
        context.enqueueWork(() -> {
            // getSender is null when the packet arrives on the client, so only a packet sent by a
            // player reaches the swap. true selects OFF_HAND and false selects MAIN_HAND.
            if (context.getSender() != null) {
                AstaDemonSlayerItem.swap(context.getSender(), message.offHand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
            }
        });
        context.setPacketHandled(true);
    }
}
