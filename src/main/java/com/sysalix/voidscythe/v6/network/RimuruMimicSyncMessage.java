/*
 * Syncs one player's mimic state to clients: the player's UUID, an active flag, an entity type
 * string and an optional copied player's UUID, all handed to RimuruMimicClient.update.
 */
package com.sysalix.voidscythe.v6.network;

import com.sysalix.voidscythe.v6.client.RimuruMimicClient;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client. Client-side handling only runs on the client dist.
 */
public record RimuruMimicSyncMessage(UUID player, boolean active, String entityType, UUID copiedPlayer) {
    public static void encode(RimuruMimicSyncMessage message, FriendlyByteBuf buffer) {
        buffer.m_130077_(message.player);
        buffer.writeBoolean(message.active);
        // A null entityType is replaced by an empty string before writing, so the writer is never
        // handed null. The same 256 limit is passed to the read in decode.
        buffer.m_130072_(message.entityType == null ? "" : message.entityType, 256);
        // A presence flag comes before the optional UUID, and decode reads the UUID only when the
        // flag is true, so a null copiedPlayer comes back as null.
        buffer.writeBoolean(message.copiedPlayer != null);
        if (message.copiedPlayer != null) buffer.m_130077_(message.copiedPlayer);
    }

    public static RimuruMimicSyncMessage decode(FriendlyByteBuf buffer) {
        UUID player = buffer.m_130259_();
        boolean active = buffer.readBoolean();
        String entity = buffer.m_130136_(256);
        UUID copiedPlayer = buffer.readBoolean() ? buffer.m_130259_() : null;
        return new RimuruMimicSyncMessage(player, active, entity, copiedPlayer);
    }

    public static void handle(RimuruMimicSyncMessage message, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                RimuruMimicClient.update(message.player, message.active, message.entityType, message.copiedPlayer)));
        context.setPacketHandled(true);
    }
}
