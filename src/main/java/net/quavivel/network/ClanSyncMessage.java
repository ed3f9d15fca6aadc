/*
 * Carries a player's clan profile from server to client and hands it to ClientClanCache there. It
 * holds eight strings, four ints, two longs and two booleans. The constructors normalise nulls and
 * negatives, so encode and the client cache always get defined values.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.client.ClientClanCache;

public class ClanSyncMessage {
    /**
     * These strings are never null after construction; an absent value is stored as "".
     */
    public final String clanId, clanName, subclan, village, title;
    public final String subclanId, subclanLeader, subclanBlood;
    public final int subclanMembers, subclanMax;
    public final int subclanOnline, subclanBloodlineCount;
    public final long subclanAgeTicks, memberAgeTicks;
    public final boolean subclanPure, subclanLeaderSelf;

    /**
     * Used for players with no sub-clan data: every sub-clan string is "", every number 0 and both
     * flags false.
     */
    public ClanSyncMessage(String clanId, String clanName, String subclan, String village, String title) {
        this(clanId, clanName, subclan, village, title, "", "", "", 0, 0, 0, 0, 0L, 0L, false, false);
    }

    /**
     * Leaves the online count, the bloodline count and both ages at 0.
     */
    public ClanSyncMessage(String clanId, String clanName, String subclan, String village, String title,
            String subclanId, String subclanLeader, String subclanBlood, int subclanMembers, int subclanMax,
            boolean subclanPure, boolean subclanLeaderSelf) {
        this(clanId, clanName, subclan, village, title, subclanId, subclanLeader, subclanBlood,
                subclanMembers, subclanMax, 0, 0, 0L, 0L, subclanPure, subclanLeaderSelf);
    }

    public ClanSyncMessage(String clanId, String clanName, String subclan, String village, String title,
            String subclanId, String subclanLeader, String subclanBlood, int subclanMembers, int subclanMax,
            int subclanOnline, int subclanBloodlineCount, long subclanAgeTicks, long memberAgeTicks,
            boolean subclanPure, boolean subclanLeaderSelf) {
        // Null strings become "" so encode never has to write null.
        this.clanId = nonNull(clanId);
        this.clanName = nonNull(clanName);
        this.subclan = nonNull(subclan);
        this.village = nonNull(village);
        this.title = nonNull(title);
        this.subclanId = nonNull(subclanId);
        this.subclanLeader = nonNull(subclanLeader);
        this.subclanBlood = nonNull(subclanBlood);
        // Negative numbers are raised to 0; for example, subclanMembers -3 becomes 0 while 4 stays
        // 4.
        this.subclanMembers = Math.max(0, subclanMembers);
        this.subclanMax = Math.max(0, subclanMax);
        this.subclanOnline = Math.max(0, subclanOnline);
        this.subclanBloodlineCount = Math.max(0, subclanBloodlineCount);
        this.subclanAgeTicks = Math.max(0L, subclanAgeTicks);
        this.memberAgeTicks = Math.max(0L, memberAgeTicks);
        this.subclanPure = subclanPure;
        this.subclanLeaderSelf = subclanLeaderSelf;
    }

    /**
     * Java evaluates the arguments left to right, so fields are read in exactly the order encode
     * writes them. Each string uses the same 256 limit on both sides, and changing the order or a
     * limit on only one side corrupts every later field.
     */
    public ClanSyncMessage(FriendlyByteBuf buf) {
        this(buf.m_130136_(256), buf.m_130136_(256), buf.m_130136_(256), buf.m_130136_(256), buf.m_130136_(256),
                buf.m_130136_(256), buf.m_130136_(256), buf.m_130136_(256), buf.m_130242_(), buf.m_130242_(),
                buf.m_130242_(), buf.m_130242_(), buf.m_130258_(), buf.m_130258_(),
                buf.readBoolean(), buf.readBoolean());
    }

    public static void encode(ClanSyncMessage m, FriendlyByteBuf buf) {
        buf.m_130072_(m.clanId, 256);
        buf.m_130072_(m.clanName, 256);
        buf.m_130072_(m.subclan, 256);
        buf.m_130072_(m.village, 256);
        buf.m_130072_(m.title, 256);
        buf.m_130072_(m.subclanId, 256);
        buf.m_130072_(m.subclanLeader, 256);
        buf.m_130072_(m.subclanBlood, 256);
        buf.m_130130_(m.subclanMembers);
        buf.m_130130_(m.subclanMax);
        buf.m_130130_(m.subclanOnline);
        buf.m_130130_(m.subclanBloodlineCount);
        buf.m_130103_(m.subclanAgeTicks);
        buf.m_130103_(m.memberAgeTicks);
        buf.writeBoolean(m.subclanPure);
        buf.writeBoolean(m.subclanLeaderSelf);
    }

    public static void handle(ClanSyncMessage m, Supplier<NetworkEvent.Context> ctx) {
        // Runs on the main thread and only on the client side, so a dedicated server never loads
        // ClientClanCache.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientClanCache.apply(
                m.clanId, m.clanName, m.subclan, m.village, m.title, m.subclanId, m.subclanLeader, m.subclanBlood,
                m.subclanMembers, m.subclanMax, m.subclanOnline, m.subclanBloodlineCount, m.subclanAgeTicks,
                m.memberAgeTicks, m.subclanPure, m.subclanLeaderSelf)));
        ctx.get().setPacketHandled(true);
    }

    /**
     * Null maps to ""; every other value, including "", is kept as is.
     */
    private static String nonNull(String value) { return value == null ? "" : value; }
}
