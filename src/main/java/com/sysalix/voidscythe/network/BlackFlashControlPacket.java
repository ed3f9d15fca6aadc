package com.sysalix.voidscythe.network;

import com.sysalix.voidscythe.item.BlackFlashSystem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client to server: the sprint (Ctrl) key state that arms a forced Black Flash. The client sends it
 * only when the state changes.
 */
public record BlackFlashControlPacket(boolean down) {
    public static void encode(BlackFlashControlPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.down);
    }

    public static BlackFlashControlPacket decode(FriendlyByteBuf buffer) {
        return new BlackFlashControlPacket(buffer.readBoolean());
    }

    public static void handle(BlackFlashControlPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Handlers run on the network thread; the queued work runs on the main server thread,
        // where player state may be changed. A null sender means no player sent it, and the packet
        // is ignored.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            BlackFlashSystem.setCtrlDown(player, packet.down);
        });
        // Marked handled right away, before the queued work has run.
        context.setPacketHandled(true);
    }
}
