/*
 * Sends control input for a held blue technique from client to server. Action 0 releases it and
 * action 1 adjusts its distance by amount. The handler runs on the server thread for the sending
 * player only.
 */
package com.sysalix.voidscythe.network;

import com.sysalix.voidscythe.item.SixEyesLimitlessItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record LimitlessBlueControlPacket(int action, double amount) {
    public static LimitlessBlueControlPacket release() {
        // A release carries no amount; the zero only fills the field so both actions share one
        // wire layout.
        return new LimitlessBlueControlPacket(0, 0D);
    }

    public static LimitlessBlueControlPacket scroll(double amount) {
        return new LimitlessBlueControlPacket(1, amount);
    }

    public static void encode(LimitlessBlueControlPacket packet, net.minecraft.network.FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.action);
        buffer.writeDouble(packet.amount);
    }

    public static LimitlessBlueControlPacket decode(net.minecraft.network.FriendlyByteBuf buffer) {
        return new LimitlessBlueControlPacket(buffer.m_130242_(), buffer.readDouble());
    }

    public static void handle(LimitlessBlueControlPacket packet, java.util.function.Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;

            // Action values other than 0 or 1 are ignored. For a scroll, the amount is passed on
            // unchanged with its sign, so scroll(-1.5) hands -1.5 to adjustMaximumBlueDistance.
            if (packet.action == 0) {
                SixEyesLimitlessItem.releaseMaximumBlue(player);
            } else if (packet.action == 1) {
                SixEyesLimitlessItem.adjustMaximumBlueDistance(player, packet.amount);
            }
        });
        context.setPacketHandled(true);
    }
}
