/*
 * Carries a client's accept or decline answer to a contract prompt. On the server thread, it hands
 * the sender, as servant, to CommandSealContractManager.answer together with the master id and the
 * choice.
 */
package com.sysalix.voidscythe.network;

import com.sysalix.voidscythe.item.CommandSealContractManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record CommandSealContractResponsePacket(UUID masterId, boolean accepted) {
    public static void encode(CommandSealContractResponsePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.masterId);
        buffer.writeBoolean(packet.accepted);
    }

    public static CommandSealContractResponsePacket decode(FriendlyByteBuf buffer) {
        return new CommandSealContractResponsePacket(buffer.m_130259_(), buffer.readBoolean());
    }

    public static void handle(CommandSealContractResponsePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // The servant is always the connection's sender and is never read from packet data;
            // only masterId and accepted come from the client.
            ServerPlayer servant = context.getSender();
            // A null sender means no player connection, so the answer is dropped.
            if (servant != null) {
                CommandSealContractManager.answer(servant, packet.masterId, packet.accepted);
            }
        });
        context.setPacketHandled(true);
    }
}
