package com.sysalix.voidscythe.network;

import com.sysalix.voidscythe.item.LosLobosItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client to server: one attack click with Los Lobos in gun form. It carries no data; the server
 * picks the hand and checks access, form and cooldown in LosLobosItem.quickShot.
 */
public record LosLobosQuickShotPacket() {
    /**
     * No payload: the packet's arrival is the whole message.
     */
    public static void encode(LosLobosQuickShotPacket packet, FriendlyByteBuf buffer) {
    }

    public static LosLobosQuickShotPacket decode(FriendlyByteBuf buffer) {
        return new LosLobosQuickShotPacket();
    }

    public static void handle(LosLobosQuickShotPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Runs on the main server thread. Without a sending player there is no one to shoot for,
        // so the packet is dropped.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            LosLobosItem.quickShot(player);
        });
        context.setPacketHandled(true);
    }
}
