/*
 * Carries a player's chosen aspect string from client to server and applies it there for the
 * sending player, on the main thread through NYDOBijuBondProgress.chooseKuramaAspect.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.biju.bond.NYDOBijuBondProgress;

public final class BijuBondAspectChoiceMessage {
    public final String aspect;

    public BijuBondAspectChoiceMessage(String aspect) {
        // A null aspect becomes the empty string, so the field is never null when toBytes writes
        // it; the buffer constructor also passes through here.
        this.aspect = aspect == null ? "" : aspect;
    }

    public BijuBondAspectChoiceMessage(FriendlyByteBuf buffer) {
        this(buffer.m_130136_(16));
    }

    public static void toBytes(BijuBondAspectChoiceMessage message, FriendlyByteBuf buffer) {
        buffer.m_130072_(message.aspect, 16);
    }

    public static void handle(BijuBondAspectChoiceMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The sender is read before the work is queued, and the null check inside the lambda skips
        // the call when there is no sending player.
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            if (player != null) {
                NYDOBijuBondProgress.chooseKuramaAspect(player, message.aspect);
            }
        });
        context.setPacketHandled(true);
    }
}
