/*
 * Tells the client an entity's hollow mask state, made of a mask number plus active and vasto
 * flags. The handler forwards these to HollowficationClientState.apply.
 */
package com.sysalix.voidscythe.v6.network;

import com.sysalix.voidscythe.v6.client.HollowficationClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record HollowMaskSyncMessage(int entityId, int mask, boolean active, boolean vasto) {
    public static void encode(HollowMaskSyncMessage message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.entityId);
        buffer.m_130130_(message.mask + 1); // shifted by one so a mask of -1 is sent as 0
        buffer.writeBoolean(message.active);
        buffer.writeBoolean(message.vasto);
    }

    public static HollowMaskSyncMessage decode(FriendlyByteBuf buffer) {
        // Arguments are evaluated left to right, so the reads follow encode's order. Subtracting
        // one undoes the shift: mask 4 is sent as 5 and read back as 4, and a sent 0 returns as
        // -1.
        return new HollowMaskSyncMessage(buffer.m_130242_(), buffer.m_130242_() - 1, buffer.readBoolean(), buffer.readBoolean());
    }

    public static void handle(HollowMaskSyncMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // DistExecutor keeps the client-only call from running on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                HollowficationClientState.apply(message.entityId, message.mask, message.active, message.vasto)));
        context.setPacketHandled(true);
    }
}
