package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.system.clan.ProfileSync;

/**
 * Empty-payload request from a client for a fresh copy of its clan profile; the server answers
 * with the same ClanSyncMessage that ProfileSync sends after every clan change.
 */
public class RequestProfileSyncMessage {
    public RequestProfileSyncMessage() {}
    public RequestProfileSyncMessage(FriendlyByteBuf buf) {}

    public static void encode(RequestProfileSyncMessage msg, FriendlyByteBuf buf) {}

    public static void handle(RequestProfileSyncMessage msg, Supplier<NetworkEvent.Context> ctx) {
        // The context is read once and used inside the queued work, which runs later on the server
        // thread.
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer sp = c.getSender();
            if (sp == null) return;
            // The reply is the same sync sent after clan changes, so a request can repeat it at
            // any time.
            ProfileSync.sync(sp);
        });
        c.setPacketHandled(true);
    }
}
