/*
 * Empty client request for the ninja card. On the server it notifies the tutorial system, sends
 * the sender a NinjaCardSyncPacket built by NinjaCardStatsProvider, and then runs a profile sync.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.ninjacard.NinjaCardStatsProvider;
import net.quavivel.system.clan.ProfileSync;
import net.quavivel.tutorial.NydoTutorialSystem;

public class NinjaCardRequestPacket {
    public NinjaCardRequestPacket() {}
    public NinjaCardRequestPacket(FriendlyByteBuf buf) {}
    public static void toBytes(NinjaCardRequestPacket message, FriendlyByteBuf buf) {}

    public static void handle(final NinjaCardRequestPacket message, final Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                NydoTutorialSystem.onNinjaCardOpened(player);
                // PacketDistributor.PLAYER sends the reply only to the requesting player.
                QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                        new NinjaCardSyncPacket(NinjaCardStatsProvider.build(player)));
                // Any Throwable from ProfileSync is swallowed; the card reply has already been
                // sent by then.
                try { ProfileSync.sync(player); } catch (Throwable ignored) {}
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
