/*
 * Keeps the client's copy of the player's clan and sub-clan details in static fields, written only
 * by the apply overloads and read by the getters. The *Or getters substitute the caller's default
 * for an empty string. clanNameOr also prefers a translation keyed by the clan id.
 */
package net.quavivel.client;

import net.minecraft.network.chat.Component;

public final class ClientClanCache {
    /**
     * Strings start empty and are never null, because apply maps null to "".
     */
    private static String clanId = "";
    private static String clanName = "";
    private static String subclan = "";
    private static String village = "";
    private static String title = "";
    private static String subclanId = "";
    private static String subclanLeader = "";
    private static String subclanBlood = "";
    /**
     * Counts and ages start at 0 and are never negative after apply.
     */
    private static int subclanMembers = 0;
    private static int subclanMax = 0;
    private static int subclanOnline = 0;
    private static int subclanBloodlineCount = 0;
    private static long subclanAgeTicks = 0;
    private static long memberAgeTicks = 0;
    private static boolean subclanPure = false;
    private static boolean subclanLeaderSelf = false;

    private ClientClanCache() {
    }

    /**
     * The short overload clears every sub-clan field to empty, 0 or false, so it fully resets that
     * part of the cache.
     */
    public static void apply(String cid, String cname, String sub, String vil, String tit) {
        apply(cid, cname, sub, vil, tit, "", "", "", 0, 0, 0, 0, 0L, 0L, false, false);
    }

    public static void apply(String cid, String cname, String sub, String vil, String tit,
                             String subId, String subLeader, String subBlood,
                             int members, int max, boolean pure, boolean isLeader) {
        // This overload zeroes the online count, the bloodline count and both ages.
        apply(cid, cname, sub, vil, tit, subId, subLeader, subBlood, members, max, 0, 0, 0L, 0L, pure, isLeader);
    }

    public static void apply(String cid, String cname, String sub, String vil, String tit,
                             String subId, String subLeader, String subBlood,
                             int members, int max, int online, int bloodlineCount,
                             long ageTicks, long joinedTicks, boolean pure, boolean isLeader) {
        clanId = nullToEmpty(cid);
        clanName = nullToEmpty(cname);
        subclan = nullToEmpty(sub);
        village = nullToEmpty(vil);
        title = nullToEmpty(tit);
        subclanId = nullToEmpty(subId);
        subclanLeader = nullToEmpty(subLeader);
        subclanBlood = nullToEmpty(subBlood);
        // Negative inputs are clamped. For example, members -3 is stored as 0, while max is stored
        // as given, even if it is below members.
        subclanMembers = Math.max(0, members);
        subclanMax = Math.max(0, max);
        subclanOnline = Math.max(0, online);
        subclanBloodlineCount = Math.max(0, bloodlineCount);
        subclanAgeTicks = Math.max(0L, ageTicks);
        memberAgeTicks = Math.max(0L, joinedTicks);
        subclanPure = pure;
        subclanLeaderSelf = isLeader;
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * A missing translation is detected by the result equalling the key itself; in that case the
     * fallback is returned.
     */
    private static String tr(String key, String fallback) {
        String text = Component.m_237115_(key).getString();
        return text.equals(key) ? fallback : text;
    }

    public static String clanId() {
        return clanId;
    }

    public static String clanNameOr(String d) {
        // With clanId "x" and no entry for "clan.quavivel.x", the result is clanName, or d when
        // clanName is empty; a translation, when present, wins over both.
        if (!clanId.isEmpty()) return tr("clan.quavivel." + clanId, clanName.isEmpty() ? d : clanName);
        return clanName.isEmpty() ? d : clanName;
    }

    /**
     * Returns d while no sub-clan is cached; ClanScrollClient relies on this with d set to "".
     */
    public static String subClanOr(String d) {
        return subclan.isEmpty() ? d : subclan;
    }

    public static String villageOr(String d) {
        return village.isEmpty() ? d : village;
    }

    public static String titleOr(String d) {
        return title.isEmpty() ? d : title;
    }

    public static String subclanId() {
        return subclanId;
    }

    public static String subclanLeaderOr(String d) {
        return subclanLeader.isEmpty() ? d : subclanLeader;
    }

    public static String subclanBloodOr(String d) {
        return subclanBlood.isEmpty() ? d : subclanBlood;
    }

    public static int subclanMembers() {
        return subclanMembers;
    }

    public static int subclanMax() {
        return subclanMax;
    }

    public static int subclanOnline() {
        return subclanOnline;
    }

    public static int subclanBloodlineCount() {
        return subclanBloodlineCount;
    }

    public static long subclanAgeTicks() {
        return subclanAgeTicks;
    }

    public static long memberAgeTicks() {
        return memberAgeTicks;
    }

    public static boolean subclanPure() {
        return subclanPure;
    }

    public static boolean isSubclanLeader() {
        return subclanLeaderSelf;
    }
}
