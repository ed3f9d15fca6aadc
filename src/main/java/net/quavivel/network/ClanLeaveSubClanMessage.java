/*
 * Lets a player leave their sub-clan on the server thread. It takes a snapshot of the clan before
 * ClanSavedData.salir runs. It then syncs profiles and tells each other online former member
 * whether the clan was disbanded, its leader changed, or a member left.
 */
package net.quavivel.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.system.clan.ClanSavedData;
import net.quavivel.system.clan.MiniClan;
import net.quavivel.system.clan.ProfileSync;

public class ClanLeaveSubClanMessage {
    public ClanLeaveSubClanMessage() {}
    public ClanLeaveSubClanMessage(FriendlyByteBuf buf) {}

    public static void encode(ClanLeaveSubClanMessage msg, FriendlyByteBuf buf) {}

    public static void handle(ClanLeaveSubClanMessage msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer sp = c.getSender();
            if (sp == null) return;
            MinecraftServer server = sp.m_20194_();
            if (server == null) return;
            ClanSavedData data = ClanSavedData.get(server);
            MiniClan before = data.getMiniClanOf(sp.m_20148_());
            if (before == null) {
                // Syncing even on failure refreshes the client when there is nothing to leave.
                ProfileSync.sync(sp);
                sp.m_213846_(Component.m_237115_("command.quavivel.nyclan.leave_failed.no_clan"));
                return;
            }
            // The leader flag, name and member list are copied first because salir may change or
            // remove the clan.
            boolean wasLeader = before.esLider(sp.m_20148_());
            String beforeName = before.nombre;
            List<UUID> affected = new ArrayList<>(before.miembroIds());
            boolean left = data.salir(sp.m_20148_());
            if (!left) {
                ProfileSync.sync(sp);
                sp.m_213846_(Component.m_237115_("command.quavivel.nyclan.leave_failed.no_clan"));
                return;
            }
            ProfileSync.sync(sp);
            // A null lookup after leaving means the clan no longer exists, so the snapshot is
            // synced instead.
            MiniClan clanAfter = data.byId(before.id);
            ProfileSync.syncMiniClanMembers(server, clanAfter != null ? clanAfter : before);
            for (UUID memberId : affected) {
                ServerPlayer online = server.m_6846_().m_11259_(memberId);
                // Offline members and the leaver are skipped; the leaver gets its own message at
                // the end.
                if (online == null || online.m_20148_().equals(sp.m_20148_())) continue;
                if (clanAfter == null) {
                    online.m_213846_(Component.m_237110_("command.quavivel.nyclan.disbanded_notice", beforeName));
                } else if (wasLeader) {
                    // Shows only the first 8 characters of the new leader's UUID string, or an
                    // empty string when there is no leader.
                    online.m_213846_(Component.m_237110_("command.quavivel.nyclan.leader_transferred", sp.m_7755_(), clanAfter.lider != null ? clanAfter.lider.toString().substring(0, 8) : ""));
                } else {
                    online.m_213846_(Component.m_237110_("command.quavivel.nyclan.member_left", sp.m_7755_(), beforeName));
                }
            }
            sp.m_213846_(Component.m_237110_("command.quavivel.nyclan.left", beforeName));
        });
        c.setPacketHandled(true);
    }
}
