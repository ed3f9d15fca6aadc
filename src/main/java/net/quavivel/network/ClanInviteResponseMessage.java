/*
 * Handles a client's yes/no answer to a pending sub-clan invite on the server thread. Accepting
 * requires ninja status and a blood clan, then joins through ClanSavedData and syncs the profiles
 * of the player, the clan and the inviting leader. Declining removes the invite and reports the
 * decline count. Every outcome sends the sender a translation-key message.
 */
package net.quavivel.network;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.PlayerTracker;
import net.quavivel.system.clan.ClanAssignmentHandler;
import net.quavivel.system.clan.ClanData;
import net.quavivel.system.clan.ClanSavedData;
import net.quavivel.system.clan.MiniClan;
import net.quavivel.system.clan.ProfileSync;

public class ClanInviteResponseMessage {
    /**
     * True means accept; the whole payload is this one boolean, written and read in the same
     * place.
     */
    public final boolean accept;
    public ClanInviteResponseMessage(boolean accept) { this.accept = accept; }
    public ClanInviteResponseMessage(FriendlyByteBuf buf) { this(buf.readBoolean()); }

    public static void encode(ClanInviteResponseMessage msg, FriendlyByteBuf buf) { buf.writeBoolean(msg.accept); }

    public static void handle(ClanInviteResponseMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // The work is queued so it runs on the server thread, because it reads and changes
        // ClanSavedData and player state.
        c.enqueueWork(() -> {
            ServerPlayer sp = c.getSender();
            if (sp == null) return;
            MinecraftServer server = sp.m_20194_();
            if (server == null) return;
            ClanSavedData data = ClanSavedData.get(server);
            long gameTime = sp.m_9236_().m_46467_();
            // The invite and its clan are looked up before accepting or rejecting, so the leader
            // and clan name are still at hand for the notices even if those calls drop the invite.
            // Either may be null when no invite exists for the player at this game time.
            ClanSavedData.PendingInvite pending = data.getInvite(sp.m_20148_(), gameTime);
            MiniClan invitedClan = pending != null ? data.byId(pending.clanId()) : null;
            ClanAssignmentHandler.auditPlayer(sp);
            if (msg.accept) {
                // Any one of the three checks is enough; the same gate guards clan creation.
                if (!(PlayerTracker.isNinja(sp) || PlayerTracker.hasUnlockedPowers(sp) || PlayerTracker.hasNinjaAchievement(sp))) {
                    sp.m_213846_(Component.m_237115_("command.quavivel.nyclan.need_ninja"));
                    return;
                }
                String sangre = ClanData.getClanId(sp);
                if (sangre == null || sangre.isBlank()) {
                    sp.m_213846_(Component.m_237115_("command.quavivel.nyclan.need_blood_clan"));
                    return;
                }
                // The player's blood clan id goes with the request. Any result other than OK
                // becomes a key made of accept_failed. plus the enum name lowercased with
                // Locale.ROOT.
                ClanSavedData.AcceptResult result = data.aceptarInvitacion(sp.m_20148_(), sangre, gameTime);
                if (result != ClanSavedData.AcceptResult.OK) {
                    sp.m_213846_(Component.m_237115_("command.quavivel.nyclan.accept_failed." + result.name().toLowerCase(Locale.ROOT)));
                    return;
                }
                MiniClan mc = data.getMiniClanOf(sp.m_20148_());
                ProfileSync.sync(sp);
                // Falls back to the invited clan when the player's clan cannot be found after
                // joining, so that clan's members are still synced.
                ProfileSync.syncMiniClanMembers(server, mc != null ? mc : invitedClan);
                sp.m_213846_(Component.m_237110_("command.quavivel.nyclan.accepted", mc != null ? mc.nombre : ""));
                if (pending != null) {
                    ServerPlayer leader = server.m_6846_().m_11259_(pending.leader());
                    if (leader != null) {
                        leader.m_213846_(Component.m_237110_("command.quavivel.nyclan.accepted_leader", sp.m_7755_(), mc != null ? mc.nombre : ""));
                        ProfileSync.sync(leader);
                    }
                }
                return;
            }
            // Reached only for a decline; false means there was no invite to remove.
            boolean rejected = data.rechazarInvitacion(sp.m_20148_(), true);
            if (!rejected) {
                sp.m_213846_(Component.m_237115_("command.quavivel.nyclan.no_invite"));
                return;
            }
            // With no known clan both counts are 0. The 2 passed next is a fixed number shown in
            // the message beside the decline count and the remaining count.
            int declines = invitedClan != null ? data.declineCount(sp.m_20148_(), invitedClan.id) : 0;
            int remaining = invitedClan != null ? data.declinesRemaining(sp.m_20148_(), invitedClan.id) : 0;
            sp.m_213846_(Component.m_237110_("command.quavivel.nyclan.rejected_count", declines, 2, remaining));
            if (pending != null) {
                ServerPlayer leader = server.m_6846_().m_11259_(pending.leader());
                if (leader != null) leader.m_213846_(Component.m_237110_("command.quavivel.nyclan.rejected_leader", sp.m_7755_(), invitedClan != null ? invitedClan.nombre : ""));
            }
        });
        // Marked handled at once; the queued work runs later.
        c.setPacketHandled(true);
    }
}
