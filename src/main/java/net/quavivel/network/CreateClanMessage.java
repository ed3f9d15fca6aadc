/*
 * Creates a new sub-clan for the sending player on the server. It applies the same ninja and
 * blood-clan gates as accepting an invite. It then asks ClanSavedData.crearValidado to validate
 * and create the clan, reports a failure by its result name, and syncs the profile on success.
 */
package net.quavivel.network;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.PlayerTracker;
import net.quavivel.system.clan.ClanAssignmentHandler;
import net.quavivel.system.clan.ClanData;
import net.quavivel.system.clan.ClanSavedData;
import net.quavivel.system.clan.MiniClan;
import net.quavivel.system.clan.ProfileSync;

public class CreateClanMessage {
    public final String name;
    /**
     * A null name becomes "" so encode can write it; the name is capped at 64 on both the write
     * and the read side.
     */
    public CreateClanMessage(String n){ this.name=n==null?"":n; }
    public CreateClanMessage(FriendlyByteBuf buf){ this(buf.m_130136_(64)); }

    public static void encode(CreateClanMessage m, FriendlyByteBuf buf){ buf.m_130072_(m.name,64); }

    public static void handle(CreateClanMessage m, Supplier<NetworkEvent.Context> ctx){
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer sp = c.getSender(); if(sp==null) return;
            ClanAssignmentHandler.auditPlayer(sp);
            // Solo ninjas pueden crear clanes
            if (!(PlayerTracker.isNinja(sp) || PlayerTracker.hasUnlockedPowers(sp) || PlayerTracker.hasNinjaAchievement(sp))) {
                sp.m_213846_(Component.m_237115_("command.quavivel.nyclan.need_ninja")); return;
            }
            String sangre = ClanData.getClanId(sp);
            if(sangre==null || sangre.isBlank()) { sp.m_213846_(Component.m_237115_("command.quavivel.nyclan.need_blood_clan")); return; }
            ClanSavedData data = ClanSavedData.get(sp.m_20194_());
            // The name, creator, blood clan id and current game time all go to one call that
            // validates and creates.
            ClanSavedData.CreateResponse result = data.crearValidado(m.name, sp.m_20148_(), sangre, sp.m_9236_().m_46467_());
            if (result.result() != ClanSavedData.CreateResult.OK) {
                // A failed result becomes a key such as create_failed. followed by the lowercased
                // enum name. Locale.ROOT keeps the lowercasing the same whatever the server's
                // locale.
                sp.m_213846_(Component.m_237115_("command.quavivel.nyclan.create_failed." + result.result().name().toLowerCase(Locale.ROOT)));
                return;
            }
            // The returned clan is used only on OK, to put its name in the message.
            MiniClan mc = result.clan();
            sp.m_213846_(Component.m_237110_("command.quavivel.nyclan.created", mc.nombre));
            ProfileSync.sync(sp);
        });
        c.setPacketHandled(true);
    }
}
