/*
 * Pushes a contract status label and name from server to client, where they are stored in
 * CommandSealContractClientStatus. A blank value in either field clears the stored status instead
 * of setting it.
 */
package com.sysalix.voidscythe.network;

import com.sysalix.voidscythe.client.CommandSealContractClientStatus;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record CommandSealContractStatusPacket(String label, String name) {
    public static void encode(CommandSealContractStatusPacket packet, FriendlyByteBuf buffer) {
        // The limits 24 and 64 must stay in step with the values decode passes, or reading fails
        // for strings that encode accepted.
        buffer.m_130072_(packet.label, 24);
        buffer.m_130072_(packet.name, 64);
    }

    public static CommandSealContractStatusPacket decode(FriendlyByteBuf buffer) {
        return new CommandSealContractStatusPacket(buffer.m_130136_(24), buffer.m_130136_(64));
    }

    public static void handle(CommandSealContractStatusPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        contextSupplier.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> {
                    // An empty or whitespace-only label or name clears the status. For example,
                    // ("", "Saber") clears rather than showing a bare name, which gives the server
                    // a way to reset the display.
                    if (packet.label.isBlank() || packet.name.isBlank()) {
                        CommandSealContractClientStatus.clear();
                    } else {
                        CommandSealContractClientStatus.set(packet.label, packet.name);
                    }
                }
        ));
        contextSupplier.get().setPacketHandled(true);
    }
}
