/*
 * Carries a clan invitation from the server to the invited player's client, where
 * ClanInviteClient.open shows it. from builds the message from the inviting leader and their
 * MiniClan, and encode writes the eleven fields. The buffer constructor reads them back in the
 * same order through the main constructor. That constructor replaces null strings with empty ones
 * and a null leader id with new UUID(0L, 0L), so every field is non-null once built, while the
 * counts are kept without clamping.
 */
package net.quavivel.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.client.ClanInviteClient;
import net.quavivel.system.clan.MiniClan;

public class ClanInviteMessage {
    public final UUID leaderId;
    public final String leaderName;
    public final String clanId;
    public final String clanName;
    public final String bloodName;
    public final int members;
    public final int maxMembers;
    public final boolean pure;
    public final int declinesUsed;
    public final int maxDeclines;
    public final int ttlSeconds;

    public ClanInviteMessage(UUID leaderId, String leaderName, String clanId, String clanName,
                             String bloodName, int members, int maxMembers, boolean pure,
                             int declinesUsed, int maxDeclines, int ttlSeconds) {
        this.leaderId = leaderId == null ? new UUID(0L, 0L) : leaderId;
        this.leaderName = nullToEmpty(leaderName);
        this.clanId = nullToEmpty(clanId);
        this.clanName = nullToEmpty(clanName);
        this.bloodName = nullToEmpty(bloodName);
        this.members = members;
        this.maxMembers = maxMembers;
        this.pure = pure;
        this.declinesUsed = declinesUsed;
        this.maxDeclines = maxDeclines;
        this.ttlSeconds = ttlSeconds;
    }

    /**
     * Strings are read with a limit of 128, the same limit encode uses to write them, and the
     * order here must mirror encode field for field.
     */
    public ClanInviteMessage(FriendlyByteBuf b) {
        this(
            b.m_130259_(),
            b.m_130136_(128),
            b.m_130136_(128),
            b.m_130136_(128),
            b.m_130136_(128),
            b.m_130242_(),
            b.m_130242_(),
            b.readBoolean(),
            b.m_130242_(),
            b.m_130242_(),
            b.m_130242_()
        );
    }

    public static void encode(ClanInviteMessage m, FriendlyByteBuf b) {
        b.m_130077_(m.leaderId);
        b.m_130072_(m.leaderName, 128);
        b.m_130072_(m.clanId, 128);
        b.m_130072_(m.clanName, 128);
        b.m_130072_(m.bloodName, 128);
        b.m_130130_(m.members);
        b.m_130130_(m.maxMembers);
        b.writeBoolean(m.pure);
        b.m_130130_(m.declinesUsed);
        b.m_130130_(m.maxDeclines);
        b.m_130130_(m.ttlSeconds);
    }

    public static void handle(ClanInviteMessage m, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClanInviteClient.open(m))
        );
        ctx.get().setPacketHandled(true);
    }

    /**
     * leader must not be null, because its methods are called directly. A null clan is allowed and
     * yields an empty id, name and blood string, zero members and pure set to false.
     */
    public static ClanInviteMessage from(ServerPlayer leader, MiniClan clan, int declinesUsed) {
        String blood = "";
        // blood is filled from claseSangrePura only for a pure clan; otherwise it stays empty.
        if (clan != null && clan.esPuro()) {
            blood = clan.claseSangrePura();
        }

        // The constant arguments set maxMembers to 15, maxDeclines to 2 and ttlSeconds to 60, so
        // changing those caps for invites means changing them here.
        return new ClanInviteMessage(
            leader.m_20148_(),
            leader.m_7755_().getString(),
            clan != null ? clan.id : "",
            clan != null ? clan.nombre : "",
            blood,
            clan != null ? clan.size() : 0,
            15,
            clan != null && clan.esPuro(),
            declinesUsed,
            2,
            60
        );
    }

    private static String nullToEmpty(String v) {
        return v == null ? "" : v;
    }
}
