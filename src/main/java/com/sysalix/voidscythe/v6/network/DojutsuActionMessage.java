/*
 * Passes a key code and its pressed state to DojutsuSystem.activate for the sending player, on the
 * server's main thread.
 */
package com.sysalix.voidscythe.v6.network;

import com.sysalix.voidscythe.v6.system.DojutsuSystem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: key press/release.
 *
 * Wire format:
 *   [byte key][boolean pressed]
 */
public record DojutsuActionMessage(int key, boolean pressed) {
    public static void encode(DojutsuActionMessage message, FriendlyByteBuf buffer) {
        // writeByte keeps only the low eight bits and readByte sign-extends them, so a key must
        // lie in -128 to 127 to arrive unchanged; a key of 200 arrives as -56.
        buffer.writeByte(message.key);
        buffer.writeBoolean(message.pressed);
    }

    public static DojutsuActionMessage decode(FriendlyByteBuf buffer) {
        return new DojutsuActionMessage(buffer.readByte(), buffer.readBoolean());
    }

    public static void handle(DojutsuActionMessage message, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // A null sender means the packet was received on the client, where it is ignored.
            if (player != null) {
                DojutsuSystem.activate(player, message.key, message.pressed);
            }
        });
        context.setPacketHandled(true);
    }
}
