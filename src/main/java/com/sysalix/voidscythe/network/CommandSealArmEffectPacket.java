/*
 * Tells the client to show an arm effect on an entity, given its network id, a colour and a
 * duration. DistExecutor makes the call run only on a physical client, so elsewhere the packet
 * does nothing beyond being marked handled.
 */
package com.sysalix.voidscythe.network;

import com.sysalix.voidscythe.client.CommandSealArmClientEffects;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record CommandSealArmEffectPacket(int entityId, int color, int duration) {
    public static void encode(CommandSealArmEffectPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.entityId);
        // The colour goes through writeInt while the other two fields use a different writer;
        // decode mirrors this exact order and method per field.
        buffer.writeInt(packet.color);
        buffer.m_130130_(packet.duration);
    }

    public static CommandSealArmEffectPacket decode(FriendlyByteBuf buffer) {
        return new CommandSealArmEffectPacket(buffer.m_130242_(), buffer.readInt(), buffer.m_130242_());
    }

    public static void handle(CommandSealArmEffectPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        contextSupplier.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> CommandSealArmClientEffects.add(packet.entityId, packet.color, packet.duration)));
        contextSupplier.get().setPacketHandled(true);
    }
}
