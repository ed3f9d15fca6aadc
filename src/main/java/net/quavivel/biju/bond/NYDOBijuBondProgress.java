package net.quavivel.biju.bond;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.quavivel.entity.EntityBijuManager;

/**
 * Lasting Biju bond progress kept in the player's data: which inner beasts (1 to 9 tails) the
 * player has defeated in a bond trial, and, once Kurama is defeated, the Kurama aspect chosen
 * ("yin" or "yang"; "balanced" until chosen).
 */
public final class NYDOBijuBondProgress {
    private static final String DEFEATED_MASK = "NYDOBijuBondDefeatedMask";
    private static final String KURAMA_ASPECT = "NYDOBijuBondKuramaAspect";
    private static final String ASPECT_LAST_PROMPT = "NYDOBijuBondKuramaAspectLastPrompt";
    /** The aspect reminder repeats at most once a minute. */
    private static final long ASPECT_PROMPT_INTERVAL = 1_200L;

    private NYDOBijuBondProgress() {
    }

    /**
     * Only 1..9 count as bond trials, so ten tails and every other count are ignored when reading
     * or marking.
     */
    private static boolean validTails(int tails) {
        return tails >= 1 && tails <= 9;
    }

    public static boolean hasDefeatedBiju(Player player, int tails) {
        // Bit n stands for n tails, so bit 0 is unused: 1 tail is 2 and 9 tails is 512. A null
        // player or invalid count reads as not defeated.
        return player != null && validTails(tails)
                && (player.getPersistentData().m_128451_(DEFEATED_MASK) & (1 << tails)) != 0;
    }

    public static void markDefeatedBiju(Player player, int tails) {
        if (player == null || !validTails(tails)) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        // Marking the same beast twice leaves the mask unchanged.
        data.m_128405_(DEFEATED_MASK, data.m_128451_(DEFEATED_MASK) | (1 << tails));
    }

    private static boolean isAspect(String value) {
        return "yin".equals(value) || "yang".equals(value);
    }

    public static String getKuramaAspect(Player player) {
        // A null player, a missing value or any unknown string reads as balanced.
        String stored = player == null ? "" : player.getPersistentData().m_128461_(KURAMA_ASPECT);
        return isAspect(stored) ? stored : "balanced";
    }

    public static boolean isKuramaYin(Player player) {
        return "yin".equals(getKuramaAspect(player));
    }

    /**
     * Records the player's choice; only "yin" or "yang", only after Kurama was defeated, and only
     * once.
     */
    public static void chooseKuramaAspect(ServerPlayer player, String aspect) {
        if (player == null || !isAspect(aspect) || !hasDefeatedBiju(player, 9)) {
            return;
        }
        // A stored choice is final; a second call only shows the already-chosen message.
        if (isAspect(player.getPersistentData().m_128461_(KURAMA_ASPECT))) {
            player.m_5661_(Component.m_237115_("chattext.quavivel.biju_bond.aspect.already_chosen"), true);
            return;
        }
        player.getPersistentData().m_128359_(KURAMA_ASPECT, aspect);
        // The reminder stamp has no use once an aspect is stored.
        player.getPersistentData().m_128473_(ASPECT_LAST_PROMPT);
        player.m_5661_(Component.m_237115_("chattext.quavivel.biju_bond.aspect.chosen_" + aspect), true);
        NYDOBijuBond.syncVisualState(player);
    }

    /**
     * Keeps the record consistent: an unknown aspect value is dropped, and no aspect is kept
     * without a defeated Kurama.
     */
    public static void refresh(Player player, EntityBijuManager<?> manager) {
        if (player == null) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        // This only reads bit 9, which the trim below never clears, so the two steps can run in
        // either order.
        if (data.m_128441_(KURAMA_ASPECT)
                && (!isAspect(data.m_128461_(KURAMA_ASPECT)) || !hasDefeatedBiju(player, 9))) {
            data.m_128473_(KURAMA_ASPECT);
        }
        // 0x3FE keeps bits 1..9 and drops bit 0 and everything above. For example, 0x401 trims to
        // 0.
        int mask = data.m_128451_(DEFEATED_MASK) & 0x3FE;
        // The mask is written back only when trimming changed it.
        if (mask != data.m_128451_(DEFEATED_MASK)) {
            data.m_128405_(DEFEATED_MASK, mask);
        }
    }

    /** Reminds a Kurama jinchuriki who defeated Kurama but chose no aspect yet. */
    public static void tickKuramaAspectPrompt(ServerPlayer player, EntityBijuManager<?> manager) {
        if (player == null || manager == null || manager.getTails() != 9 || !hasDefeatedBiju(player, 9)
                || isAspect(player.getPersistentData().m_128461_(KURAMA_ASPECT))) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        long now = player.m_9236_().m_46467_();
        // With a last prompt at 1000, now 2100 stays silent and now 2200 fires. A stamp ahead of
        // now keeps the reminder silent until now is 1200 past it.
        if (data.m_128441_(ASPECT_LAST_PROMPT) && now - data.m_128454_(ASPECT_LAST_PROMPT) < ASPECT_PROMPT_INTERVAL) {
            return;
        }
        // The stamp is set before the message, so the next reminder waits a full interval.
        data.m_128356_(ASPECT_LAST_PROMPT, now);
        player.m_5661_(Component.m_237115_("chattext.quavivel.biju_bond.aspect.prompt"), false);
    }

    public static void copy(Player oldPlayer, Player newPlayer) {
        if (oldPlayer == null || newPlayer == null) {
            return;
        }
        CompoundTag src = oldPlayer.getPersistentData();
        CompoundTag dst = newPlayer.getPersistentData();
        // Absent keys leave the new player's values as they are. Values are copied as stored,
        // without the checks refresh applies. The prompt stamp is not copied, so a reminder may
        // follow right away.
        if (src.m_128441_(DEFEATED_MASK)) {
            dst.m_128405_(DEFEATED_MASK, src.m_128451_(DEFEATED_MASK));
        }
        if (src.m_128441_(KURAMA_ASPECT)) {
            dst.m_128359_(KURAMA_ASPECT, src.m_128461_(KURAMA_ASPECT));
        }
    }
}
