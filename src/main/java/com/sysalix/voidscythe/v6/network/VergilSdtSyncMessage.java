/*
 * Sends an entity's meter value and its active and dante flags to the client, which applies them
 * through VergilSdtClientState.apply. V6Network registers it as server-to-client only.
 */
package com.sysalix.voidscythe.v6.network;

import com.sysalix.voidscythe.v6.client.VergilSdtClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record VergilSdtSyncMessage(int entityId, float meter, boolean active, boolean dante) {
    public static void encode(VergilSdtSyncMessage message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.entityId);
        buffer.writeFloat(message.meter);
        buffer.writeBoolean(message.active);
        buffer.writeBoolean(message.dante);
    }

    public static VergilSdtSyncMessage decode(FriendlyByteBuf buffer) {
        // Reads run left to right in encode's order: the id through m_130242_, then the float
        // meter, then the two booleans, active before dante.
        return new VergilSdtSyncMessage(buffer.m_130242_(), buffer.readFloat(), buffer.readBoolean(), buffer.readBoolean());
    }

    public static void handle(VergilSdtSyncMessage message, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The apply call runs only on a client dist, after being queued onto the main thread.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                VergilSdtClientState.apply(message.entityId, message.meter, message.active, message.dante)));
        context.setPacketHandled(true);
    }
}
