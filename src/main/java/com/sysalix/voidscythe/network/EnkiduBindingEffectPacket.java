/*
 * Sends a binding-effect update for a target entity: its network id, a duration and whether the
 * binding is ending. On the client thread, it forwards all three to
 * EnkiduBindingClientEffects.accept. DistExecutor limits the call to the physical client.
 */
package com.sysalix.voidscythe.network;

import com.sysalix.voidscythe.client.EnkiduBindingClientEffects;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record EnkiduBindingEffectPacket(int targetId, int duration, boolean ending) {
    public static void encode(EnkiduBindingEffectPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.targetId);
        buffer.m_130130_(packet.duration);
        buffer.writeBoolean(packet.ending);
    }

    public static EnkiduBindingEffectPacket decode(FriendlyByteBuf buffer) {
        // The read order, target id then duration then the ending flag, must match encode.
        return new EnkiduBindingEffectPacket(buffer.m_130242_(), buffer.m_130242_(), buffer.readBoolean());
    }

    public static void handle(EnkiduBindingEffectPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        contextSupplier.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> EnkiduBindingClientEffects.accept(packet.targetId, packet.duration, packet.ending)));
        contextSupplier.get().setPacketHandled(true);
    }
}
