/*
 * Keeps client-side HUD animation state for jutsu scrolls and the quick row. observe compares the
 * player's row state, selected slot, selected jutsu stack, item use and jutsu XP with the values
 * from its previous call, and stamps the game tick of each change. The timing accessors turn those
 * stamps into 0-to-1 progress values. Before-values such as closingRow, nameBefore and xpBefore
 * hold the outgoing side of each animation. All state is static and belongs to one player at a
 * time, and colour and easing helpers follow at the end.
 */
package net.quavivel.client;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.JutsuScrollInventory;

public final class JutsuHudState {
    /**
     * Animation lengths in game ticks, passed to progress by the matching accessors;
     * ROW_IN_STAGGER is the extra delay per slot used by rowInTotal.
     */
    public static final float ROW_IN = 8f;
    public static final float ROW_IN_STAGGER = 2f;
    public static final float ROW_OUT = 4f;
    public static final float SCROLL_CHANGE = 6f;
    public static final float JUTSU_CHANGE = 9f;
    public static final float CAST = 6f;
    public static final float XP_GAIN = 10f;
    public static final float NOTCH_CROSS = 12f;
    public static final float NO_CHAKRA = 6f;

    /**
     * Sentinel for a stamp that never happened. progress, elapsed and cooldownRecovered test for
     * it by equality before subtracting; at a quarter of the minimum, its difference with a game
     * time stays inside long range.
     */
    private static final long NEVER = Long.MIN_VALUE / 4;

    private static long rowOpenedTick = NEVER;
    private static long rowClosedTick = NEVER;
    private static long jutsuChangedTick = NEVER;
    private static long scrollChangedTick = NEVER;
    private static long castTick = NEVER;
    private static long xpGainTick = NEVER;
    private static long notchCrossTick = NEVER;
    private static long noChakraTick = NEVER;

    private static boolean prevRowActive;
    /**
     * -1 marks the previous index, slot or XP as unknown, so the first value seen after a reset is
     * recorded without starting a change animation.
     */
    private static int prevJutsuIndex = -1;
    private static int prevScrollSlot = -1;
    private static int prevXp = -1;
    private static boolean prevPastNotch;
    private static boolean prevUsing;
    private static boolean detailsVisible;
    /** Names are only player-facing labels; identity still comes from stable IDs. */
    private static String prevName = "";
    /**
     * A stack counts as the same as last time by its stable pack UUID when it has one; without a
     * UUID it must be the same object as prevPhysicalIdentity.
     */
    @Nullable
    private static java.util.UUID prevPackIdentity;
    private static ItemStack prevPhysicalIdentity = ItemStack.f_41583_;
    /** Player the tracked state belongs to; a different player resets it all. */
    @Nullable
    private static Player observedPlayer;

    private static String nameBefore = "";
    private static int scrollFromSlot = -1;
    private static int natureColorBefore;
    private static int xpBefore;

    /**
     * Holds the row as captured by captureRow while the row is open, and keeps the last capture
     * after the row closes.
     */
    private static ItemStack[] closingRow = new ItemStack[0];
    private static int closingSelected = -1;
    /**
     * Starts at Long.MIN_VALUE so the first open row is captured unless its revision equals that
     * value.
     */
    private static long lastRowSnapshotRevision = Long.MIN_VALUE;

    /** Start and length of the cooldown currently being tracked. */
    private static long cooldownStartTick = NEVER;
    private static long cooldownTotal;

    private JutsuHudState() {
    }

    /** Updates the tracked state from the player's quick row, held stack and item use. */
    public static void observe(@Nullable Player player, long gameTime, int currentNatureColor) {
        if (player == null) {
            return;
        }
        // Compared by reference, so any other Player object clears every stamp and snapshot before
        // it is observed.
        if (observedPlayer != player) {
            resetForPlayer(player);
        }

        boolean rowActive = JutsuScrollInventory.isRowActive(player);
        if (rowActive != prevRowActive) {
            if (rowActive) {
                rowOpenedTick = gameTime;
            } else {
                rowClosedTick = gameTime;
            }
            detailsVisible = false;
            prevRowActive = rowActive;
        }

        long rowRevision = JutsuScrollInventory.getReadRevision(player);
        // Captured only while the row is open and only when the read revision moves, so the
        // snapshot stops changing once the row closes.
        if (rowActive && rowRevision != lastRowSnapshotRevision) {
            captureRow(player);
            lastRowSnapshotRevision = rowRevision;
        }

        // With the row open this is the selected quick slot; with it closed it is the inventory's
        // f_35977_ value.
        int slot = rowActive
                ? JutsuScrollInventory.getSelectedQuickSlot(player)
                : player.m_150109_().f_35977_;
        if (slot != prevScrollSlot) {
            // The scroll animation needs an open row and a known previous slot; natureColorBefore
            // takes the colour passed in at this moment.
            if (rowActive && prevScrollSlot >= 0) {
                scrollChangedTick = gameTime;
                scrollFromSlot = prevScrollSlot;
                natureColorBefore = currentNatureColor;
            }
            prevScrollSlot = slot;
        }

        ItemStack stack = rowActive
                ? JutsuScrollInventory.peekSelectedQuickStack(player)
                : player.m_21205_();
        boolean using = player.m_6117_()
                && player.m_21211_().m_41720_() instanceof ItemJutsu.Base;
        // The cast is stamped on the call where use goes from true to false; cancelHeldUse clears
        // prevUsing to skip it.
        if (prevUsing && !using) {
            castTick = gameTime;
        }
        prevUsing = using;

        if (stack.m_41720_() instanceof ItemJutsu.Base base) {
            UUID packIdentity = JutsuScrollInventory.getStablePackStackId(stack);
            int index = base.getSelectedIndex(stack);
            // A stack without a UUID matches only if it is the very object seen last time, and
            // never matches right after a UUID stack was seen.
            boolean sameIdentity = packIdentity != null
                    ? packIdentity.equals(prevPackIdentity)
                    : prevPackIdentity == null && stack == prevPhysicalIdentity;
            ItemJutsu.JutsuEnum current = ItemJutsu.getCurrentJutsu(stack);
            // The name is reused while stack and index are unchanged and rebuilt otherwise; a
            // missing current jutsu gives an empty name.
            String name = sameIdentity && index == prevJutsuIndex
                    ? prevName
                    : current == null ? "" : current.getName().getString();

            // Switching to a different stack updates silently; only an index change on the same
            // stack animates, and only when a previous index is known.
            if (sameIdentity && index != prevJutsuIndex && prevJutsuIndex >= 0) {
                jutsuChangedTick = gameTime;
                nameBefore = prevName;
                natureColorBefore = currentNatureColor;
            }

            // On a new stack or index, the XP baseline and notch state are set to the new jutsu's
            // values, so switching never reads as an XP gain or a notch crossing; cooldown
            // tracking restarts too.
            if (!sameIdentity || index != prevJutsuIndex) {
                prevXp = base.getCurrentJutsuXp(stack);
                prevPastNotch = prevXp >= base.getCurrentJutsuRequiredXp(stack);
                cooldownStartTick = NEVER;
                cooldownTotal = 0;
            }

            int xp = base.getCurrentJutsuXp(stack);
            // Example: prevXp 40 and xp 45 stamp a gain with xpBefore 40; equal or lower XP stamps
            // nothing.
            if (prevXp >= 0 && xp > prevXp) {
                xpGainTick = gameTime;
                xpBefore = prevXp;
            }
            boolean pastNotch = xp >= base.getCurrentJutsuRequiredXp(stack);
            if (pastNotch && !prevPastNotch) {
                notchCrossTick = gameTime;
            }
            prevPastNotch = pastNotch;
            prevXp = xp;

            prevJutsuIndex = index;
            prevName = name;
            prevPackIdentity = packIdentity;
            // The stack object itself is kept only when the stack has no UUID.
            prevPhysicalIdentity = packIdentity == null ? stack : ItemStack.f_41583_;
        } else {
            // With no jutsu stack, every identity is cleared, so the next jutsu stack counts as
            // new and does not animate a jutsu change.
            prevJutsuIndex = -1;
            prevXp = -1;
            prevName = "";
            prevPackIdentity = null;
            prevPhysicalIdentity = ItemStack.f_41583_;
        }
    }

    private static void resetForPlayer(Player player) {
        observedPlayer = player;
        scrollChangedTick = NEVER;
        jutsuChangedTick = NEVER;
        rowClosedTick = NEVER;
        rowOpenedTick = NEVER;
        noChakraTick = NEVER;
        notchCrossTick = NEVER;
        xpGainTick = NEVER;
        castTick = NEVER;
        prevRowActive = false;
        prevXp = -1;
        prevScrollSlot = -1;
        prevJutsuIndex = -1;
        detailsVisible = false;
        prevUsing = false;
        prevPastNotch = false;
        nameBefore = "";
        prevName = "";
        prevPackIdentity = null;
        prevPhysicalIdentity = ItemStack.f_41583_;
        closingSelected = -1;
        scrollFromSlot = -1;
        xpBefore = 0;
        natureColorBefore = 0;
        closingRow = new ItemStack[0];
        lastRowSnapshotRevision = Long.MIN_VALUE;
        cooldownStartTick = NEVER;
        cooldownTotal = 0;
    }

    public static void markNoChakra(long gameTime) {
        noChakraTick = gameTime;
    }

    /**
     * Fraction of the jutsu's cooldown that has passed, from 0 to 1. Tracking
     * restarts when no cooldown is tracked or a longer one than the tracked
     * total comes in.
     */
    public static float cooldownRecovered(long cooldownEndTick, long gameTime, float partialTick) {
        // An ended cooldown also clears the start, so the next one is measured from scratch.
        if (cooldownEndTick <= gameTime) {
            cooldownStartTick = NEVER;
            return 1f;
        }
        long remaining = cooldownEndTick - gameTime;
        // Example: end tick 120 at game tick 100 starts tracking with total 20 and returns 0; at
        // tick 110 with partial 0.5 it returns 1 - 9.5/20 = 0.525. A later, longer remaining time
        // restarts tracking with that total.
        if (cooldownStartTick == NEVER || remaining > cooldownTotal) {
            cooldownStartTick = gameTime;
            cooldownTotal = remaining;
        }
        if (cooldownTotal <= 0) {
            return 1f;
        }
        return Mth.m_14036_(1f - ((remaining - partialTick) / cooldownTotal), 0f, 1f);
    }

    private static void captureRow(Player player) {
        // Width is limited to 0 through 6, and the array is reallocated only when that width
        // changes.
        int width = Math.max(0, Math.min(6, JutsuScrollInventory.getActiveQuickWidth(player)));
        if (closingRow.length != width) {
            closingRow = new ItemStack[width];
        }
        for (int i = 0; i < width; i++) {
            // The selected slot is read through peekSelectedQuickStack and the other slots through
            // peekStack; non-jutsu slots are stored as f_41583_.
            ItemStack layout = i == JutsuScrollInventory.getSelectedQuickSlot(player)
                    ? JutsuScrollInventory.peekSelectedQuickStack(player)
                    : JutsuScrollInventory.peekStack(player, i);
            closingRow[i] = layout.m_41720_() instanceof ItemJutsu.Base
                    ? layout.m_41777_()
                    : ItemStack.f_41583_;
        }
        closingSelected = JutsuScrollInventory.getSelectedQuickSlot(player);
    }

    // ---- action intake ----

    public static void onRowToggleRequested(boolean active) {
        detailsVisible = false;
    }

    public static void hideDetailsForScrollChange() {
        detailsVisible = false;
    }

    public static void showDetails() {
        detailsVisible = true;
    }

    public static boolean detailsVisible() {
        return detailsVisible;
    }

    /** Forgets the held use so that its end does not start the cast animation. */
    public static void cancelHeldUse() {
        prevUsing = false;
    }

    // ---- frozen snapshots of the previous state ----

    public static ItemStack[] closingRow() {
        return closingRow;
    }

    public static int closingSelected() {
        return closingSelected;
    }

    public static String nameBefore() {
        return nameBefore;
    }

    public static int scrollFromSlot() {
        return scrollFromSlot;
    }

    public static int natureColorBefore() {
        return natureColorBefore;
    }

    public static int xpBefore() {
        return xpBefore;
    }

    // ---- timings ----

    /** 0 → 1 over the event's duration; 1 once it is over (or was never seen). */
    public static float progress(long startTick, float duration, long gameTime, float partialTick) {
        // Example: start 100, duration 8, game tick 104 with partial 0.5 gives 4.5 / 8 = 0.5625; a
        // NEVER start or a non-positive duration gives 1.
        if (startTick == NEVER || duration <= 0) {
            return 1f;
        }
        float elapsed = (gameTime - startTick) + partialTick;
        return Mth.m_14036_(elapsed / duration, 0f, 1f);
    }

    /** 0 → 1 over an already measured elapsed time; 1 if it never started. */
    public static float progressOver(float elapsedTicks, float duration) {
        // Float.MAX_VALUE is the never-started value returned by elapsed.
        if (elapsedTicks == Float.MAX_VALUE || duration <= 0) {
            return 1f;
        }
        return Mth.m_14036_(elapsedTicks / duration, 0f, 1f);
    }

    /** Ticks since the start, or Float.MAX_VALUE if it never happened. */
    public static float elapsed(long startTick, long gameTime, float partialTick) {
        if (startTick == NEVER) {
            return Float.MAX_VALUE;
        }
        return Math.max(0f, (gameTime - startTick) + partialTick);
    }

    /** Per-slot local 0 -> 1 progress; negative means this slot has not entered yet. */
    public static float stagger(float elapsedTicks, int index, float stagger, float duration) {
        if (elapsedTicks == Float.MAX_VALUE) {
            return 1f;
        }
        // Example with stagger 2 and duration 8 at 5 elapsed ticks: slot 2 has 1 local tick and
        // returns 0.125, while slot 3 has -1 and returns -1. Math.max keeps the duration at least
        // 1.
        float localTicks = elapsedTicks - (index * stagger);
        return localTicks <= 0 ? -1f : Math.min(1f, localTicks / Math.max(1f, duration));
    }

    /** Longest entry animation including the last slot's stagger offset. */
    public static float rowInTotal(int slots) {
        // Example: 6 slots give 8 + 5 * 2 = 18 ticks, and 0 or 1 slot gives 8.
        return ROW_IN + Math.max(0, slots - 1) * ROW_IN_STAGGER;
    }

    /** Ticks since the row was opened. */
    public static float rowInElapsed(long gameTime, float partialTick) {
        return elapsed(rowOpenedTick, gameTime, partialTick);
    }

    public static float rowIn(long gameTime, float partialTick) {
        return progress(rowOpenedTick, ROW_IN, gameTime, partialTick);
    }

    public static float rowOut(long gameTime, float partialTick) {
        return progress(rowClosedTick, ROW_OUT, gameTime, partialTick);
    }

    public static float scrollChange(long gameTime, float partialTick) {
        return progress(scrollChangedTick, SCROLL_CHANGE, gameTime, partialTick);
    }

    public static float jutsuChange(long gameTime, float partialTick) {
        return progress(jutsuChangedTick, JUTSU_CHANGE, gameTime, partialTick);
    }

    public static float cast(long gameTime, float partialTick) {
        return progress(castTick, CAST, gameTime, partialTick);
    }

    public static float xpGain(long gameTime, float partialTick) {
        return progress(xpGainTick, XP_GAIN, gameTime, partialTick);
    }

    public static float notchCross(long gameTime, float partialTick) {
        return progress(notchCrossTick, NOTCH_CROSS, gameTime, partialTick);
    }

    public static float noChakra(long gameTime, float partialTick) {
        return progress(noChakraTick, NO_CHAKRA, gameTime, partialTick);
    }

    // ---- colour + easing helpers ----

    public static int lerpColor(int from, int to, float t) {
        float p = Mth.m_14036_(t, 0f, 1f);
        // Alpha is read with the unsigned shift so a set top bit stays in 0 to 255; each channel
        // is blended with m_269140_ at the clamped t.
        int a = Mth.m_269140_(p, from >>> 24 & 0xFF, to >>> 24 & 0xFF);
        int r = Mth.m_269140_(p, from >> 16 & 0xFF, to >> 16 & 0xFF);
        int g = Mth.m_269140_(p, from >> 8 & 0xFF, to >> 8 & 0xFF);
        int b = Mth.m_269140_(p, from & 0xFF, to & 0xFF);
        return a << 24 | r << 16 | g << 8 | b;
    }

    /** Replaces the colour's alpha with the given one. */
    public static int withAlpha(int color, float alpha) {
        // Example: alpha 0.5 gives round(127.5) = 128 in the top byte, and the colour's low 24
        // bits are kept.
        int a = Mth.m_14045_(Math.round(alpha * 255f), 0, 255);
        return a << 24 | color & 0xFFFFFF;
    }

    /** Ease-out that overshoots slightly before settling. */
    public static float overshoot(float t) {
        float p = Mth.m_14036_(t, 0f, 1f) - 1f;
        // t = 0 gives 1 + 1 * (-2.70158 + 1.70158) = 0, and t = 1 gives 1; t = 0.8 gives about
        // 1.046, past the end value.
        return 1f + p * p * (2.70158f * p + 1.70158f);
    }

    /** Cubic ease-out, for transitions that must not bounce. */
    public static float easeOut(float t) {
        float p = 1f - Mth.m_14036_(t, 0f, 1f);
        // Example: t = 0.5 gives 1 - 0.125 = 0.875.
        return 1f - (p * p * p);
    }

    public static long gameTime() {
        Minecraft mc = Minecraft.m_91087_();
        // Returns 0 while f_91073_ is null, and otherwise its m_46467_ value.
        return mc.f_91073_ == null ? 0L : mc.f_91073_.m_46467_();
    }
}
