/*
 * Client request to accept or claim a ninja mission by id. The server passes it to
 * NinjaMissionManager and then sends the sender a rebuilt ninja card, so the card reflects the
 * action's result.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.mission.NinjaMissionManager;
import net.quavivel.ninjacard.NinjaCardStatsProvider;

public class NinjaMissionActionMessage {
    public enum Action { ACCEPT, CLAIM }

    private final Action action;
    private final String missionId;

    public NinjaMissionActionMessage(Action action, String missionId) {
        // A null action defaults to ACCEPT and a null id to an empty string, so toBytes never
        // writes null.
        this.action = action == null ? Action.ACCEPT : action;
        this.missionId = missionId == null ? "" : missionId;
    }

    public NinjaMissionActionMessage(FriendlyByteBuf buf) {
        // The enum is read and written by matching helpers, and the id uses the same 96 limit on
        // both sides.
        this.action = buf.m_130066_(Action.class);
        this.missionId = buf.m_130136_(96);
    }

    public static void toBytes(NinjaMissionActionMessage message, FriendlyByteBuf buf) {
        buf.m_130068_(message.action);
        buf.m_130072_(message.missionId, 96);
    }

    public static void handle(final NinjaMissionActionMessage message, final Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A blank id, empty or whitespace only, drops the request with no card resync.
            if (player == null || message.missionId.isBlank()) return;
            if (message.action == Action.CLAIM) {
                NinjaMissionManager.claim(player, message.missionId);
            } else {
                NinjaMissionManager.accept(player, message.missionId);
            }
            // The card is resent after either action, since neither manager call's outcome is
            // checked.
            QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new NinjaCardSyncPacket(NinjaCardStatsProvider.build(player)));
        });
        ctx.get().setPacketHandled(true);
    }
}
