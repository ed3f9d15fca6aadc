/*
 * Runs server-side hand seal training: startSession or startScrollSession puts a session in an
 * in-memory map keyed by player UUID and opens it on the client, after which update codes keep the
 * client in step. Seal inputs and control codes arrive through handleSealInput, and the player
 * tick handler enforces the memorize and replicate deadlines; both paths end in onSuccess or
 * onFail, which record the outcome and call closeSession. Learned and blocked keys are string
 * lists in the player's persistent data. No timer runs and no seal counts until the player
 * confirms with code -2.
 */
package net.quavivel.system;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.Chakra;
import net.quavivel.gui.GuiNinjaScroll;
import net.quavivel.item.ItemFlyingThunderGodKunai;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.JutsuPouchInventory;
import net.quavivel.network.MsgHandSealUpdate;
import net.quavivel.network.MsgOpenHandSealTraining;
import net.quavivel.network.QuavivelNetwork;

/**
 * Server-side hand seal training state.
 *
 *  - A failed (non-scroll) session blocks the jutsu key in the player's NBT.
 *  - Player death ends the session immediately.
 *
 * Per-player state is split into:
 *  - NBT-persisted (player.getPersistentData()):
 *      • learned jutsu keys
 *      • blocked jutsu keys (failed list)
 *  - In-memory (drops on disconnect):
 *      • active session (phase deadline, current step, lives remaining)
 */
@Mod.EventBusSubscriber(modid = "voidscythe")
public class HandSealTrainingManager {

    /** Root NBT key under player.getPersistentData(). */
    private static final String NBT_ROOT = "quavivel_hsts";
    /**
     * Names of the two string lists stored under the root compound: one for keys that were
     * learned, one for keys whose non-scroll training failed.
     */
    private static final String NBT_LEARNED = "learned";
    private static final String NBT_BLOCKED = "blocked";

    /**
     * Returns a new set built by readSet, so changing the result leaves the stored data as it was;
     * use markLearned to persist a key.
     */
    public static Set<String> getLearned(Player p) {
        return readSet(p, NBT_LEARNED);
    }

    public static Set<String> getBlocked(Player p) {
        return readSet(p, NBT_BLOCKED);
    }

    public static boolean hasLearned(Player p, String key) {
        return getLearned(p).contains(key);
    }

    public static boolean isBlocked(Player p, String key) {
        return getBlocked(p).contains(key);
    }

    public static void markLearned(Player player, String key) {
        addToSet(player, NBT_LEARNED, key);
    }

    public static void markBlocked(Player player, String key) {
        addToSet(player, NBT_BLOCKED, key);
    }

    /**
     * True when the key is in the learned list or, failing that, when an owned or unowned stack of
     * the entry's target item already has the jutsu enabled; a null player or entry gives false.
     */
    public static boolean hasLearnedOrUnlocked(Player player, HandSealRegistry.Entry entry) {
        if (player == null || entry == null) return false;
        if (hasLearned(player, entry.key)) return true;
        return hasUnlockedNativeJutsu(player, entry);
    }

    /**
     * Copies every string in the named list into a new HashSet, so duplicates in the stored list
     * collapse to one entry.
     */
    private static Set<String> readSet(Player p, String name) {
        CompoundTag root = p.getPersistentData().m_128469_(NBT_ROOT);
        ListTag list = root.m_128437_(name, 8); // 8 = string tag type
        Set<String> out = new HashSet<>();
        for (int i = 0; i < list.size(); i++) {
            out.add(list.m_128778_(i));
        }
        return out;
    }

    /**
     * Appends value only when no equal string is already in the list; the linear scan keeps the
     * stored list free of duplicates.
     */
    private static void addToSet(Player p, String name, String value) {
        CompoundTag fullData = p.getPersistentData();
        CompoundTag root = fullData.m_128469_(NBT_ROOT);
        ListTag list = root.m_128437_(name, 8);
        for (int i = 0; i < list.size(); i++) {
            if (list.m_128778_(i).equals(value)) return;
        }
        list.add(StringTag.m_129297_(value));
        // Both levels are put back under their keys after the append, so the new value is stored
        // whether or not the fetched tags were already attached to the player's data.
        root.m_128365_(name, list);
        fullData.m_128365_(NBT_ROOT, root);
    }

    // ----- Session model -----

    /** Live session shared with the client. */
    public static final class Session {
        /**
         * The key ties the session to its registry entry at success time, and it is the key marked
         * learned or blocked.
         */
        public final String jutsuKey;
        public final String displayName;
        public final int[] sequence;        // ordinals (0..11) in 12-seal layout
        public final int memorizeSeconds;
        public final boolean affinity;
        /**
         * Number of random seals appended after the entry's base sequence; 0 for affinity and
         * scroll sessions, and reported in the chakra penalty message.
         */
        public final int extraSeals;
        public final boolean scrollSession; // true when started via jutsu scroll; failure consumes scroll only, NOT blocked key
        public final Item scrollItem;       // null for non-scroll sessions
        public int currentIndex;            // next seal expected (replicate phase)
        /**
         * Remaining attempts; each wrong seal or expired replicate window removes one, and
         * reaching 0 ends the session through onFail.
         */
        public int lives;
        public boolean pendingConfirm;      // true while waiting for the confirm input
        public boolean replicate;           // true once the replicate phase has begun
        /**
         * Guards the ten percent chakra charge so that a repeated confirm cannot apply it twice.
         */
        public boolean chakraPenaltyApplied;
        /** Absolute tick deadline for memorize phase OR replicate phase. */
        public long phaseDeadlineTick;
        /** Wall-clock millis of last accepted replicate input — server-side guard against burst spam. */
        public long lastInputMs;

        /**
         * Constructor for ordinary sessions: not scroll-based, with no scroll item.
         */
        Session(String key, String name, int[] seq, int memorizeSeconds,
                int lives, boolean affinity, int extraSeals) {
            this(key, name, seq, memorizeSeconds, lives, affinity, extraSeals, false, null);
        }

        Session(String key, String name, int[] seq, int memorizeSeconds,
                int lives, boolean affinity, int extraSeals, boolean scrollSession, Item scrollItem) {
            this.jutsuKey = key;
            this.displayName = name;
            this.sequence = seq;
            this.memorizeSeconds = memorizeSeconds;
            this.affinity = affinity;
            this.extraSeals = extraSeals;
            this.scrollSession = scrollSession;
            this.scrollItem = scrollItem;
            this.currentIndex = 0;
            this.lives = lives;
            // Sessions start waiting for confirm, and the deadline stays at Long.MAX_VALUE until
            // confirm sets a real tick, so no timer can expire before then.
            this.pendingConfirm = true;
            this.replicate = false;
            this.chakraPenaltyApplied = false;
            this.phaseDeadlineTick = Long.MAX_VALUE;
            this.lastInputMs = 0L;
        }
    }

    /**
     * Active sessions keyed by player UUID; there is at most one per player, because a new start
     * replaces any entry under the same UUID.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    /** Server-side minimum gap between accepted sealInput messages (ms). */
    private static final long SERVER_DOUBLE_TAP_MS = 70L;

    public static boolean hasSession(Player p) {
        return SESSIONS.containsKey(p.m_20148_());
    }

    public static Session getSession(Player p) {
        return SESSIONS.get(p.m_20148_());
    }

    /**
     * A player without affinity gets 3 plus a random draw with bound 3 extra seals, and two more
     * memorize seconds per extra seal; for example, 4 extra seals on a 10-second entry give 18
     * seconds. Affinity players get the entry unchanged.
     */
    public static void startSession(ServerPlayer player, HandSealRegistry.Entry entry) {
        if (entry == null) return;
        boolean affinity = hasNativeJutsuAffinity(player, entry);
        int extraSeals = affinity ? 0 : 3 + player.m_217043_().m_188503_(3);
        int[] sequence = buildSessionSequence(entry.sequence, extraSeals, player);
        int memorizeSeconds = entry.memorizeSeconds + extraSeals * 2;
        startSession(player, entry.key, entry.displayName, sequence,
                memorizeSeconds, entry.lives, affinity, extraSeals);
    }

    /** Used by jutsu scrolls: on success the entry's jutsu is taught; on failure the scroll
     *  is consumed and the jutsu is not blocked. */
    public static void startScrollSession(ServerPlayer player, HandSealRegistry.Entry entry, Item scrollItem) {
        // Scroll sessions always use 3 lives, no extra seals and affinity set, so
        // applyNonAffinityPenaltyIfNeeded never charges chakra for them.
        if (entry == null || scrollItem == null) return;
        Session s = new Session(entry.key, entry.displayName,
                entry.sequence.clone(), entry.memorizeSeconds, /*lives=*/ 3,
                /*affinity=*/ true, /*extraSeals=*/ 0, /*scroll=*/ true, scrollItem);
        // Replaces any session the player already had.
        SESSIONS.put(player.m_20148_(), s);
        QuavivelNetwork.PACKET_HANDLER.send(
                PacketDistributor.PLAYER.with(() -> player),
                new MsgOpenHandSealTraining(entry.displayName, entry.sequence,
                        entry.memorizeSeconds, 3));
    }

    /**
     * This public overload treats the player as having affinity, with no extra seals, so no chakra
     * penalty applies.
     */
    public static void startSession(ServerPlayer player, String jutsuKey, String displayName,
                                    int[] sequenceOrdinals, int memorizeSeconds, int lives) {
        startSession(player, jutsuKey, displayName, sequenceOrdinals, memorizeSeconds, lives, true, 0);
    }

    private static void startSession(ServerPlayer player, String jutsuKey, String displayName,
                                     int[] sequenceOrdinals, int memorizeSeconds, int lives,
                                     boolean affinity, int extraSeals) {
        // The sequence is cloned so that later changes to the caller's array cannot alter the
        // running session.
        Session s = new Session(jutsuKey, displayName, sequenceOrdinals.clone(),
                memorizeSeconds, lives, affinity, extraSeals);
        SESSIONS.put(player.m_20148_(), s);
        QuavivelNetwork.PACKET_HANDLER.send(
                PacketDistributor.PLAYER.with(() -> player),
                new MsgOpenHandSealTraining(displayName, sequenceOrdinals, memorizeSeconds, lives));
    }

    /**
     * Copies the base ordinals and fills the tail with random ordinals below 12, matching the
     * 12-seal layout; a null base yields only the random seals, and a negative extra count is
     * treated as 0.
     */
    private static int[] buildSessionSequence(int[] baseSequence, int extraSeals, ServerPlayer player) {
        int baseLength = baseSequence == null ? 0 : baseSequence.length;
        int[] out = new int[baseLength + Math.max(0, extraSeals)];
        if (baseLength > 0) {
            System.arraycopy(baseSequence, 0, out, 0, baseLength);
        }
        for (int i = baseLength; i < out.length; i++) {
            out[i] = player.m_217043_().m_188503_(12);
        }
        return out;
    }

    public static void closeSession(ServerPlayer player) {
        // Only a session that actually existed triggers close code 4, so repeated calls send it
        // once.
        Session removed = SESSIONS.remove(player.m_20148_());
        if (removed == null) return;
        QuavivelNetwork.PACKET_HANDLER.send(
                PacketDistributor.PLAYER.with(() -> player),
                new MsgHandSealUpdate((byte) 4, 0));
    }

    /** Inbound: C2S sealInput message. Negative ordinals are control actions. */
    public static void handleSealInput(ServerPlayer player, int sealOrdinal) {
        // Codes -1, -2 and -3 are handled before the phase guards and the throttle, so cancel
        // works in any phase and confirm or skip is never throttled.
        Session s = SESSIONS.get(player.m_20148_());
        if (s == null) return;

        if (sealOrdinal == -1) {
            // Cancel: just drop the session — don't apply learn / fail effects.
            SESSIONS.remove(player.m_20148_());
            return;
        }
        // Confirm is honored only once; the memorize deadline is now plus memorizeSeconds times 20
        // ticks (18 seconds gives 360 ticks), and update code 0 carries the seconds.
        if (sealOrdinal == -2) {
            if (!s.pendingConfirm) return;
            s.pendingConfirm = false;
            // The penalty is charged on confirm, not when the session opens, so cancelling before
            // confirm costs no chakra.
            applyNonAffinityPenaltyIfNeeded(player, s);
            // Confirmed: start the memorize countdown.
            s.phaseDeadlineTick = player.m_9236_().m_46467_()
                    + (long) s.memorizeSeconds * 20L;
            sendUpdate(player, (byte) 0, s.memorizeSeconds);
            return;
        }
        if (sealOrdinal == -3) {
            // Skip the rest of the memorize countdown.
            if (s.pendingConfirm || s.replicate) return;
            // Skip is ignored before confirm and once replicate has begun, so it cannot restart a
            // running replicate timer; the window starts from the current world time.
            beginReplicate(player, s, player.m_9236_().m_46467_());
            return;
        }

        if (s.pendingConfirm) return;
        // Seal inputs are only accepted during the replicate phase.
        if (!s.replicate) return;
        // Ignores further inputs after the last seal has matched but before the session is
        // removed.
        if (s.currentIndex >= s.sequence.length) return;
        // Server-side double-tap throttle against burst spam.
        long nowMs = System.currentTimeMillis();
        if (nowMs - s.lastInputMs < SERVER_DOUBLE_TAP_MS) return;
        s.lastInputMs = nowMs;
        // A match advances the index and sends code 2 with the new count; matching the final seal,
        // for example the 7th of 7, calls onSuccess.
        if (s.sequence[s.currentIndex] == sealOrdinal) {
            s.currentIndex++;
            sendUpdate(player, (byte) 2, s.currentIndex);
            if (s.currentIndex >= s.sequence.length) {
                onSuccess(player, s);
            }
        } else {
            // Any wrong seal costs one life and restarts from the first seal; lives is clamped at
            // 0, and code 3 with the lives is sent before code 2 resets the client's progress.
            s.lives = Math.max(0, s.lives - 1);
            s.currentIndex = 0;
            sendUpdate(player, (byte) 3, s.lives);
            sendUpdate(player, (byte) 2, 0);
            if (s.lives <= 0) {
                onFail(player, s);
            }
        }
    }

    /**
     * The key is recorded as learned when the native grant succeeds, or when the registry no
     * longer has the entry; an entry whose target is not a jutsu item leaves the key unrecorded,
     * yet the chat message, code 5 and the advancement still go out.
     */
    private static void onSuccess(ServerPlayer player, Session s) {
        HandSealRegistry.Entry entry = HandSealRegistry.byKey(s.jutsuKey);
        boolean granted = grantNativeJutsu(player, entry);
        if (granted || entry == null) {
            markLearned(player, s.jutsuKey);
        }
        // Scroll sessions: consume one scroll from the player's hand/inventory.
        if (s.scrollSession) {
            consumeScroll(player, s.scrollItem);
        }
        player.m_5661_(
                Component.m_237110_("chattext.hsts.learned", s.displayName), false);
        // Code 5 is sent before closeSession, so the client receives 5 and then close code 4.
        sendUpdate(player, (byte) 5, 0);
        grantFirstJutsuAdvancement(player);
        closeSession(player);
    }

    /**
     * A scroll failure only removes one scroll; any other failure adds the key to the blocked
     * list, which persists through logout and death.
     */
    private static void onFail(ServerPlayer player, Session s) {
        if (s.scrollSession) {
            // Scroll failure consumes the scroll; the jutsu key is not blocked.
            consumeScroll(player, s.scrollItem);
            player.m_5661_(
                    Component.m_237110_("chattext.hsts.scroll_failed_lost", s.displayName), false);
        } else {
            markBlocked(player, s.jutsuKey);
            player.m_5661_(
                    Component.m_237110_("chattext.hsts.failed", s.displayName), false);
        }
        closeSession(player);
    }

    /** Remove one scroll from the player's inventory (any slot). Skipped in creative mode. */
    private static void consumeScroll(ServerPlayer player, Item scrollItem) {
        if (scrollItem == null) return;
        if (player.m_150110_().f_35937_) return;
        ItemStack main = player.m_21205_();
        if (!main.m_41619_() && main.m_150930_(scrollItem)) { main.m_41774_(1); return; }
        ItemStack off = player.m_21206_();
        if (!off.m_41619_() && off.m_150930_(scrollItem)) { off.m_41774_(1); return; }
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_41619_() && stack.m_150930_(scrollItem)) {
                stack.m_41774_(1);
                return;
            }
        }
    }

    /**
     * Charges ten percent of current chakra once per session, so 250 gives a cost of 25.0; zero
     * chakra skips the consume call, but the message still shows the extra seals and the cost to
     * one decimal.
     */
    private static void applyNonAffinityPenaltyIfNeeded(ServerPlayer player, Session s) {
        if (s.scrollSession || s.affinity || s.chakraPenaltyApplied) return;
        s.chakraPenaltyApplied = true;
        double current = Chakra.pathway(player).getAmount();
        double cost = Math.max(0.0D, current * 0.10D);
        if (cost > 0.0D) {
            Chakra.pathway(player).consume(cost);
        }
        player.m_5661_(Component.m_237110_("chattext.hsts.no_affinity_penalty",
                s.extraSeals,
                String.format(Locale.ROOT, "%.1f", cost)), false);
    }

    /**
     * Scans the target item's stacks in the pouch inventory, skipping empty stacks and those owned
     * by another player; the first remaining stack marked affinity-external returns true. A
     * missing target or a non-jutsu item means no affinity.
     */
    public static boolean hasNativeJutsuAffinity(Player player, HandSealRegistry.Entry entry) {
        if (player == null || entry == null || entry.targetItem == null) return false;
        Item item = entry.targetItem.get();
        if (!(item instanceof ItemJutsu.Base base)) return false;
        for (JutsuPouchInventory.StackRef ref : JutsuPouchInventory.findAll(player, item)) {
            ItemStack stack = ref.get();
            if (stack.m_41619_()) continue;
            UUID owner = base.getOwnerId(stack);
            if (owner != null && !owner.equals(player.m_20148_())) continue;
            if (base.isAffinityExternal(stack)) return true;
        }
        return false;
    }

    /**
     * Returns true whenever the target is a jutsu item and the entry names a jutsu, whether an
     * existing stack was updated or a new owned stack was created and given.
     */
    private static boolean grantNativeJutsu(ServerPlayer player, HandSealRegistry.Entry entry) {
        if (entry == null || entry.targetItem == null || entry.jutsu == null) return false;
        Item target = entry.targetItem.get();
        if (!(target instanceof ItemJutsu.Base base)) return false;
        JutsuPouchInventory.StackRef ref = findBestNativeJutsuStack(player, target, entry.jutsu);
        ItemStack stack = ref != null ? ref.get() : ItemStack.f_41583_;
        // An empty stack means no usable one was found, so a new stack owned by the player is
        // built; an existing stack with no owner is claimed instead.
        boolean created = stack.m_41619_();
        if (created) {
            stack = new ItemStack(target);
            base.setOwner(stack, player);
        } else if (base.getOwnerId(stack) == null) {
            base.setOwner(stack, player);
        }
        // The jutsu is both enabled and made current, so the learned technique is selected at
        // once.
        base.enableJutsu(stack, entry.jutsu, true);
        base.setCurrentJutsu(stack, entry.jutsu);
        if (base instanceof ItemFlyingThunderGodKunai hiraishin
                && entry.jutsu == ItemFlyingThunderGodKunai.FLYING_THUNDER) {
            hiraishin.prepareLearnedKunai(stack);
        }
        // An existing stack is written back through its reference and saved; a created stack is
        // handed to the player.
        if (ref != null) {
            ref.set(stack);
            ref.save();
        } else {
            // No existing stack to update: hand the new one to the player.
            ItemHandlerHelper.giveItemToPlayer(player, stack);
        }
        return true;
    }

    /**
     * Uses the same ownership filter as hasNativeJutsuAffinity, but looks for a stack with the
     * entry's jutsu already enabled.
     */
    public static boolean hasUnlockedNativeJutsu(Player player, HandSealRegistry.Entry entry) {
        if (entry == null || entry.targetItem == null || entry.jutsu == null) return false;
        Item target = entry.targetItem.get();
        if (!(target instanceof ItemJutsu.Base base)) return false;
        for (JutsuPouchInventory.StackRef ref : JutsuPouchInventory.findAll(player, target)) {
            ItemStack stack = ref.get();
            if (stack.m_41619_()) continue;
            UUID owner = base.getOwnerId(stack);
            if (owner != null && !owner.equals(player.m_20148_())) continue;
            if (base.isJutsuEnabled(stack, entry.jutsu)) return true;
        }
        return false;
    }

    /**
     * Picks, in order: the first owned stack that already has the jutsu enabled (returned at
     * once), else the first owned stack, else the first unowned one. Stacks owned by another
     * player are never chosen, and null means none qualified.
     */
    private static JutsuPouchInventory.StackRef findBestNativeJutsuStack(Player player, Item targetItem,
                                                                         ItemJutsu.JutsuEnum jutsu) {
        JutsuPouchInventory.StackRef firstOwned = null;
        JutsuPouchInventory.StackRef firstUnclaimed = null;
        for (JutsuPouchInventory.StackRef ref : JutsuPouchInventory.findAll(player, targetItem)) {
            ItemStack stack = ref.get();
            if (stack.m_41619_() || !(stack.m_41720_() instanceof ItemJutsu.Base base)) continue;
            UUID owner = base.getOwnerId(stack);
            if (owner != null && owner.equals(player.m_20148_())) {
                if (base.isJutsuEnabled(stack, jutsu)) return ref;
                if (firstOwned == null) firstOwned = ref;
            } else if (owner == null && firstUnclaimed == null) {
                firstUnclaimed = ref;
            }
        }
        return firstOwned != null ? firstOwned : firstUnclaimed;
    }

    private static void grantFirstJutsuAdvancement(ServerPlayer player) {
        GuiNinjaScroll.grantAdvancement(player,
                new ResourceLocation("quavivel", "learned_1st_jutsu"));
    }

    /**
     * Codes sent here: 0 memorize seconds, 1 replicate seconds, 2 progress index, 3 lives, 5
     * success; close code 4 comes from closeSession.
     */
    private static void sendUpdate(ServerPlayer player, byte field, int value) {
        QuavivelNetwork.PACKET_HANDLER.send(
                PacketDistributor.PLAYER.with(() -> player),
                new MsgHandSealUpdate(field, value));
    }

    private static void beginReplicate(ServerPlayer player, Session s, long now) {
        s.replicate = true;
        s.currentIndex = 0;
        // The window is 6 seconds plus 1.5 per seal, rounded up; 7 seals give 6 + 11 = 17 seconds,
        // or 340 ticks.
        int replicateSeconds = 6 + (int) Math.ceil(s.sequence.length * 1.5);
        s.phaseDeadlineTick = now + (long) replicateSeconds * 20L;
        // Progress is reset to 0 before the new window length is sent.
        sendUpdate(player, (byte) 2, 0);
        sendUpdate(player, (byte) 1, replicateSeconds);
    }

    // ----- Event handlers -----

    @SubscribeEvent
    public static void onServerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, in the END phase only, and only for server players.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        Session s = SESSIONS.get(sp.m_20148_());
        if (s == null) return;
        // No timer runs until the player has confirmed.
        if (s.pendingConfirm) return;
        long now = sp.m_9236_().m_46467_();
        // A session in memorize moves to beginReplicate once the deadline passes; in replicate, an
        // expiry costs a life just like a wrong seal.
        if (now < s.phaseDeadlineTick) return;
        if (!s.replicate) {
            // Memorize elapsed -> auto-start replicate.
            beginReplicate(sp, s, now);
            return;
        }
        // Replicate elapsed -> lose a life.
        s.lives = Math.max(0, s.lives - 1);
        s.currentIndex = 0;
        if (s.lives <= 0) {
            onFail(sp, s);
        } else {
            // Surviving a timeout gives a fresh full window from the current tick, not an
            // extension of the old one.
            int replicateSeconds = 6 + (int) Math.ceil(s.sequence.length * 1.5);
            s.phaseDeadlineTick = now + (long) replicateSeconds * 20L;
            sendUpdate(sp, (byte) 3, s.lives);
            sendUpdate(sp, (byte) 2, 0);
            sendUpdate(sp, (byte) 1, replicateSeconds);
        }
    }

    /**
     * HIGHEST priority closes the session early among death handlers, and closeSession also sends
     * the close code.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerDeath(LivingDeathEvent event) {
        LivingEntity e = event.getEntity();
        if (!(e instanceof ServerPlayer sp)) return;
        if (!SESSIONS.containsKey(sp.m_20148_())) return;
        // Death ends the session immediately. The blocked state (if any)
        // is NOT cleared here.
        closeSession(sp);
    }

    /**
     * Logout drops the session without a close message, so an unfinished non-scroll session ends
     * as neither learned nor blocked.
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        SESSIONS.remove(sp.m_20148_());
        // Note: NBT learned/blocked sets stay in the player's persistent data.
    }

    private HandSealTrainingManager() {}
}
