/*
 * Builds a per-player snapshot of clan and subclan state and sends it to that player's client as
 * one ClanSyncMessage. sync runs on login for the joining player, and syncMiniClanMembers runs it
 * for each online member of a given subclan. Subclan figures are computed on the server from
 * ClanSavedData. When the player has no subclan or no server is available, those fields go out as
 * empty strings and zero counts.
 */
package net.quavivel.system.clan;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.network.ClanNetwork;
import net.quavivel.network.ClanSyncMessage;

@Mod.EventBusSubscriber(modid = "voidscythe")
public final class ProfileSync {

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) {
            sync(sp);
        }
    }

    /** Sincroniza el perfil (incluido el subclan) a TODOS los miembros conectados de un subclan. */
    public static void syncMiniClanMembers(MinecraftServer server, MiniClan c) {
        // Members with no online player are skipped here; they get their own sync when they next
        // log in.
        if (server == null || c == null) return;
        for (UUID id : c.miembroIds()) {
            ServerPlayer sp = server.m_6846_().m_11259_(id);
            if (sp != null) sync(sp);
        }
    }

    public static void sync(ServerPlayer sp) {
        ClanDefinition cd = ClanData.getClan(sp);
        // Falls back to the stored clan id when no ClanDefinition resolves, so that id is still
        // sent while the name is empty.
        String clanId = cd != null ? cd.id() : (ClanData.getClanId(sp) == null ? "" : ClanData.getClanId(sp));
        String clanNombre = cd != null ? cd.nombre() : "";

        // Subclan desde ClanSavedData
        String sc = "", scId = "", scLider = "", scPura = "";
        // scMax is sent as 15 in every case; nothing below recomputes it from the subclan.
        int scMiembros = 0, scMax = 15, scOnline = 0, scLinajes = 0;
        long scEdad = 0L, miembroEdad = 0L;
        boolean scPuro = false;
        boolean soyLider = false;
        MinecraftServer server = sp.m_20194_();
        if (server != null) {
            MiniClan c = ClanSavedData.get(server).getMiniClanOf(sp.m_20148_());
            if (c != null) {
                long now = sp.m_9236_().m_46467_();
                // Sentinel for "no positive join time seen yet"; the founding time becomes the
                // earliest positive joinedAt among members.
                long fundado = Long.MAX_VALUE;
                Set<String> linajes = new HashSet<>();
                sc = c.nombre; scId = c.id;
                scMiembros = c.size(); scPuro = c.esPuro(); soyLider = c.esLider(sp.m_20148_());
                miembroEdad = c.memberAge(sp.m_20148_(), now);
                for (UUID id : c.miembroIds()) {
                    if (server.m_6846_().m_11259_(id) != null) scOnline++;
                    long joined = c.joinedAt(id);
                    if (joined > 0L && joined < fundado) fundado = joined;
                    String sangre = c.sangreSnapshot(id);
                    if (sangre != null && !sangre.isBlank()) linajes.add(sangre);
                }
                scLinajes = linajes.size();
                // Example: earliest join 1000 and now 1600 give an age of 600; the clamp turns a
                // join stamp later than now into 0 rather than a negative age.
                if (fundado != Long.MAX_VALUE) scEdad = Math.max(0L, now - fundado);
                if (c.lider != null) {
                    ServerPlayer lp = server.m_6846_().m_11259_(c.lider);
                    // Uses the leader's display name when the leader is online, otherwise the
                    // first 8 characters of the leader's UUID string.
                    scLider = lp != null ? lp.m_7755_().getString() : c.lider.toString().substring(0, 8);
                }
                if (scPuro && c.claseSangrePura() != null) scPura = c.claseSangrePura();
            }
        }

        CompoundTag d = sp.getPersistentData();
        ClanNetwork.toClient(sp, new ClanSyncMessage(
                clanId, clanNombre, sc,
                d.m_128461_("quavivel:village"), d.m_128461_("quavivel:title"),
                scId, scLider, scPura, scMiembros, scMax, scOnline, scLinajes,
                scEdad, miembroEdad, scPuro, soyLider));
    }
}
