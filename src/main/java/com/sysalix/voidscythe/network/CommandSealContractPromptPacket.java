/*
 * Asks a client to open a contract prompt showing the master's id and name. The client's answer
 * comes back as CommandSealContractResponsePacket carrying the same masterId, so the id must
 * survive the trip unchanged.
 */
package com.sysalix.voidscythe.network;

import com.sysalix.voidscythe.client.CommandSealClient;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record CommandSealContractPromptPacket(UUID masterId, String masterName) {
    public static void encode(CommandSealContractPromptPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.masterId);
        buffer.m_130070_(packet.masterName);
    }

    public static CommandSealContractPromptPacket decode(FriendlyByteBuf buffer) {
        // Fields are read in the order encode writes them, id first and then name, with 64 passed
        // as the read limit.
        return new CommandSealContractPromptPacket(buffer.m_130259_(), buffer.m_130136_(64));
    }

    public static void handle(CommandSealContractPromptPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> CommandSealClient.openContractPrompt(packet.masterId, packet.masterName)
        ));
        context.setPacketHandled(true);
    }
}
