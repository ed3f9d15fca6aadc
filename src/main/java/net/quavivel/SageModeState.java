/*
 * Keeps each player's Sage mode and senjutsu-gathering state in a compound stored under ROOT_KEY
 * in the player's persistent data, plus three in-memory UUID sets that tell per-tick code which
 * players still need work. Gathering records a power value clamped to 0–100. activate or
 * ensureActiveFromStack replace it with an active state holding a reserve. tickActive drains that
 * reserve by upkeep and consumeReserveForChakraCost drains it by jutsu costs; ItemSenjutsu ends
 * Sage mode once it hits 0. Mutating methods call syncHud, which throttles ChakraHudSyncMessage
 * packets using last-sent values cached in the same compound, and SageStateRuntimeHook wipes state
 * and sets on clone, login, dimension change, respawn and logout.
 */
package net.quavivel;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.item.ItemSenjutsu;
import net.quavivel.network.ChakraHudSyncMessage;

/**
 * Static-only holder; every read and write goes through root(player), so the compound under
 * ROOT_KEY is the single source of truth, and the UUID sets only mirror it for tick scheduling.
 */
public final class SageModeState {
    public static final String ROOT_KEY = "QuavivelSageModeState";

    private static final String ACTIVE_KEY = "Active";
    private static final String TYPE_KEY = "Type";
    private static final String THRESHOLD_KEY = "ChakraThreshold";
    private static final String RESERVE_KEY = "SenjutsuReserve";
    private static final String RESERVE_MAX_KEY = "SenjutsuReserveMax";
    private static final String ACTIVATED_AT_KEY = "ActivatedAt";
    private static final String LAST_UPKEEP_KEY = "LastUpkeepTick";
    private static final String LAST_TICK_KEY = "LastStateTick";
    private static final String GATHERING_KEY = "Gathering";
    private static final String GATHER_START_KEY = "GatherStartTick";
    private static final String GATHER_POWER_KEY = "GatherPower";
    private static final String LAST_HUD_SYNC_TICK_KEY = "LastHudSyncTick";
    private static final String LAST_HUD_BUCKET_KEY = "LastHudBucket";
    private static final String LAST_HUD_ACTIVE_KEY = "LastHudActive";
    private static final String LAST_HUD_GATHERING_KEY = "LastHudGathering";
    private static final String LAST_HUD_TYPE_KEY = "LastHudType";

    /**
     * Together with SAGE_UPKEEP_INTERVAL_TICKS this charges 50 reserve per 20-tick interval in
     * tickActive, and at most 250 per catch-up.
     */
    public static final double SAGE_UPKEEP_PER_SECOND = 50.0D;
    public static final int SAGE_UPKEEP_INTERVAL_TICKS = 20;
    /**
     * Name of a persistent-data entry outside ROOT_KEY; the methods here only ever remove it.
     */
    private static final String LOGIN_CLEANUP_KEY = "QuavivelSageModeNeedsLoginCleanup";
    /**
     * These sets live only in static memory, so they start empty on each server start and are
     * filled again by activate, ensureActiveFromStack, the gathering methods and markLoginCleanup;
     * concurrent sets allow membership checks from any thread.
     */
    private static final Set<UUID> ACTIVE_RUNTIME_PLAYERS = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> GATHERING_RUNTIME_PLAYERS = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> PENDING_LOGIN_CLEANUP_PLAYERS = ConcurrentHashMap.newKeySet();

    private SageModeState() {
    }

    public static boolean isActive(Player player) {
        if (player == null) return false;
        return root(player).m_128471_(ACTIVE_KEY);
    }

    /**
     * A stored type id that maps to NONE while active is reported as TOAD, matching the fallback
     * used when activating.
     */
    public static ItemSenjutsu.Type getActiveType(Player player) {
        if (player == null) return ItemSenjutsu.Type.NONE;
        CompoundTag root = root(player);
        if (!root.m_128471_(ACTIVE_KEY)) return ItemSenjutsu.Type.NONE;
        ItemSenjutsu.Type type = ItemSenjutsu.Type.getTypeFromId(root.m_128451_(TYPE_KEY));
        return type == ItemSenjutsu.Type.NONE ? ItemSenjutsu.Type.TOAD : type;
    }

    /**
     * While inactive this reports gathering power (a float entry, 0–100); while active it reports
     * the remaining reserve (a double entry), and getSenjutsuMax pairs each with 100 or
     * RESERVE_MAX_KEY respectively.
     */
    public static double getSenjutsuAmount(Player player) {
        if (player == null) return 0.0D;
        CompoundTag root = root(player);
        if (!root.m_128471_(ACTIVE_KEY)) return Math.max(0.0D, root.m_128457_(GATHER_POWER_KEY));
        return Math.max(0.0D, root.m_128459_(RESERVE_KEY));
    }

    public static double getSenjutsuMax(Player player) {
        if (player == null) return 0.0D;
        CompoundTag root = root(player);
        if (!root.m_128471_(ACTIVE_KEY)) return 100.0D;
        return Math.max(0.0D, root.m_128459_(RESERVE_MAX_KEY));
    }

    public static long getActivatedAt(Player player) {
        if (player == null) return -1L;
        CompoundTag root = root(player);
        return root.m_128471_(ACTIVE_KEY) ? root.m_128454_(ACTIVATED_AT_KEY) : -1L;
    }

    /**
     * Returns 0 whenever m_9236_().m_5776_() is true, so the reserve can only be spent on the
     * other side of that check.
     */
    public static double getSpendableReserve(Player player) {
        if (player == null || player.m_9236_().m_5776_()) return 0.0D;
        CompoundTag root = root(player);
        if (!root.m_128471_(ACTIVE_KEY)) return 0.0D;
        return Math.max(0.0D, root.m_128459_(RESERVE_KEY));
    }

    /**
     * The pool is normal chakra plus the spendable reserve; e.g. normal 80 and reserve 120 give
     * 200, and a negative normal amount counts as 0.
     */
    public static double getCastingPool(Player player, double normalChakraAmount) {
        if (player == null) return Math.max(0.0D, normalChakraAmount);
        return Math.max(0.0D, normalChakraAmount) + getSpendableReserve(player);
    }

    /**
     * The reserve pays first and normal chakra covers the rest, but strictly: cost 100, reserve
     * 30, normal 70 gives remainder 70 and 70 > 70 is false, so the cost is refused.
     */
    public static boolean canCoverChakraCost(Player player, double cost, double normalChakraAmount) {
        if (cost <= 0.0D) return true;
        // Without a player, or when m_5776_() is true, the reserve is ignored and normal chakra
        // alone must exceed the cost.
        if (player == null || player.m_9236_().m_5776_()) return normalChakraAmount > cost;

        double reserve = getSpendableReserve(player);
        if (reserve >= cost) return true;

        double remainder = cost - reserve;
        return normalChakraAmount > remainder;
    }

    /**
     * Takes at most what the reserve holds and returns the amount taken, so the caller charges the
     * rest to normal chakra; e.g. requested 150 with reserve 100 returns 100 and leaves the
     * reserve at 0.
     */
    public static double consumeReserveForChakraCost(Player player, double requested) {
        if (player == null || player.m_9236_().m_5776_() || requested <= 0.0D) return 0.0D;
        CompoundTag root = root(player);
        if (!root.m_128471_(ACTIVE_KEY)) return 0.0D;

        double reserve = Math.max(0.0D, root.m_128459_(RESERVE_KEY));
        double spent = Math.min(reserve, requested);
        // Nothing is written or synced when the reserve is already empty.
        if (spent <= 0.0D) return 0.0D;

        double remaining = Math.max(0.0D, reserve - spent);
        root.m_128347_(RESERVE_KEY, remaining);
        save(player, root);

        if (player instanceof ServerPlayer serverPlayer) {
            // Non-forced sync: syncHud sends only if the 0–200 bucket moved or 20 ticks have
            // passed.
            syncHud(serverPlayer, false);
        }

        return spent;
    }

    /**
     * Does not deactivate on its own terms; it hands an empty reserve to
     * ItemSenjutsu.deactivateSageMode.
     */
    public static void endIfReserveEmpty(Player player) {
        if (player == null || player.m_9236_().m_5776_()) return;
        CompoundTag root = root(player);
        if (!root.m_128471_(ACTIVE_KEY)) return;
        if (root.m_128459_(RESERVE_KEY) <= 0.0D) {
            ItemSenjutsu.deactivateSageMode(player);
        }
    }

    public static boolean isGathering(Player player) {
        return player != null && root(player).m_128471_(GATHERING_KEY);
    }

    /**
     * Restarts gathering from zero power at the current game time even if already gathering, but
     * forces a HUD sync only on the transition into gathering.
     */
    public static void beginGathering(Player player) {
        if (player == null || player.m_9236_().m_5776_()) return;
        GATHERING_RUNTIME_PLAYERS.add(player.m_20148_());
        CompoundTag root = root(player);
        boolean wasGathering = root.m_128471_(GATHERING_KEY);
        root.m_128379_(GATHERING_KEY, true);
        root.m_128356_(GATHER_START_KEY, player.m_9236_().m_46467_());
        root.m_128350_(GATHER_POWER_KEY, 0.0F);
        save(player, root);
        if (!wasGathering && player instanceof ServerPlayer serverPlayer) {
            syncHud(serverPlayer, true);
        }
    }

    /**
     * Starts gathering implicitly if needed, then stores the clamped power only when it is worth a
     * write: power is bucketed in half-point steps, so 12.3 and 12.4 both give bucket 24 while
     * 12.6 gives 25.
     */
    public static void updateGathering(Player player, float power) {
        if (player == null || player.m_9236_().m_5776_()) return;
        GATHERING_RUNTIME_PLAYERS.add(player.m_20148_());

        CompoundTag root = root(player);
        long now = player.m_9236_().m_46467_();
        boolean dirty = false;

        if (!root.m_128471_(GATHERING_KEY)) {
            root.m_128379_(GATHERING_KEY, true);
            root.m_128356_(GATHER_START_KEY, now);
            dirty = true;
        }

        float clamped = Mth.m_14036_(power, 0.0F, 100.0F);
        int oldBucket = (int) Math.floor(root.m_128457_(GATHER_POWER_KEY) * 2.0F);
        int newBucket = (int) Math.floor(clamped * 2.0F);

        // Writes when gathering just began, the half-point bucket moved, 10 ticks passed since the
        // last HUD sync, or power reached 100; smaller changes inside those 10 ticks are dropped,
        // not stored.
        if (dirty || oldBucket != newBucket || now - root.m_128454_(LAST_HUD_SYNC_TICK_KEY) >= 10L || clamped >= 100.0F) {
            root.m_128350_(GATHER_POWER_KEY, clamped);
            save(player, root);
            if (player instanceof ServerPlayer serverPlayer) {
                // The 10-tick case alone syncs unforced, so syncHud may still hold it back until
                // its own 20-tick refresh.
                syncHud(serverPlayer, dirty || oldBucket != newBucket || clamped >= 100.0F);
            }
        }
    }

    /**
     * Treats a leftover GATHER_POWER_KEY as gathering too, so stale power is cleared from the HUD
     * even if the flag was already gone.
     */
    public static void stopGathering(Player player) {
        if (player == null || player.m_9236_().m_5776_()) return;
        GATHERING_RUNTIME_PLAYERS.remove(player.m_20148_());
        CompoundTag root = root(player);
        boolean wasGathering = root.m_128471_(GATHERING_KEY) || root.m_128441_(GATHER_POWER_KEY);
        root.m_128473_(GATHERING_KEY);
        root.m_128473_(GATHER_START_KEY);
        root.m_128473_(GATHER_POWER_KEY);
        // saveOrRemove drops ROOT_KEY entirely when these removals leave the compound empty.
        saveOrRemove(player, root);
        if (wasGathering && player instanceof ServerPlayer serverPlayer) {
            syncHud(serverPlayer, true);
        }
    }

    /**
     * Overwrites any previous state: the reserve starts full (RESERVE_MAX_KEY equals RESERVE_KEY),
     * upkeep is timed from now, and gathering data is discarded since the active state replaces it
     * on the HUD.
     */
    public static void activate(ServerPlayer player, ItemSenjutsu.Type type, double threshold, double reserveAmount) {
        if (player == null) return;
        ACTIVE_RUNTIME_PLAYERS.add(player.m_20148_());
        GATHERING_RUNTIME_PLAYERS.remove(player.m_20148_());
        PENDING_LOGIN_CLEANUP_PLAYERS.remove(player.m_20148_());

        ItemSenjutsu.Type safeType = type == null || type == ItemSenjutsu.Type.NONE ? ItemSenjutsu.Type.TOAD : type;
        double reserve = Math.max(0.0D, reserveAmount);
        long now = player.m_9236_().m_46467_();

        CompoundTag root = root(player);
        root.m_128379_(ACTIVE_KEY, true);
        root.m_128405_(TYPE_KEY, safeType.getId());
        root.m_128347_(THRESHOLD_KEY, Math.max(0.0D, threshold));
        root.m_128347_(RESERVE_KEY, reserve);
        root.m_128347_(RESERVE_MAX_KEY, reserve);
        root.m_128356_(ACTIVATED_AT_KEY, now);
        root.m_128356_(LAST_UPKEEP_KEY, now);
        // -1 never equals a game time, so the first tickActive after activation is never skipped
        // as a same-tick repeat.
        root.m_128356_(LAST_TICK_KEY, -1L);
        root.m_128473_(GATHERING_KEY);
        root.m_128473_(GATHER_START_KEY);
        root.m_128473_(GATHER_POWER_KEY);
        save(player, root);

        SageModeVisuals.setActiveState(player, safeType, true);
        syncHud(player, true);
    }

    /**
     * Restores the active Sage state from an activated stack when the stored state is missing.
     * The reserve is the chakra above the stack's depletion threshold.
     */
    public static void ensureActiveFromStack(ServerPlayer player, ItemStack stack, ItemSenjutsu.Type type) {
        if (player == null || stack == null || stack.m_41619_() || !ItemSenjutsu.isSageModeActivated(stack)) return;

        CompoundTag root = root(player);
        // Never overwrites an existing active state, so calling this every tick from tickActive is
        // a no-op once the state exists.
        if (root.m_128471_(ACTIVE_KEY)) return;

        CompoundTag tag = stack.m_41784_();
        double threshold = tag.m_128459_("SageChakraDepletionAmount");
        Chakra.Pathway chakra = Chakra.pathway(player);
        double current = chakra.getAmount();
        // Example: chakra 900 with a stored threshold of 600 gives a reserve of 300; a missing
        // threshold entry leaves the whole current chakra as reserve.
        double reserve = Math.max(0.0D, current - threshold);

        if (reserve <= 0.0D) {
            // No chakra above the threshold: derive a reserve from max chakra and the stack's XP modifier.
            // Upkeep still drains it and deactivates Sage mode when it reaches 0.
            reserve = fallbackReserveFromStack(player, stack, chakra.getMax());
        }

        // Same field layout and side effects as activate, so both entry points leave identical
        // state for tickActive.
        ACTIVE_RUNTIME_PLAYERS.add(player.m_20148_());
        GATHERING_RUNTIME_PLAYERS.remove(player.m_20148_());
        PENDING_LOGIN_CLEANUP_PLAYERS.remove(player.m_20148_());

        long now = player.m_9236_().m_46467_();
        ItemSenjutsu.Type safeType = type == null || type == ItemSenjutsu.Type.NONE ? ItemSenjutsu.Type.TOAD : type;

        root.m_128379_(ACTIVE_KEY, true);
        root.m_128405_(TYPE_KEY, safeType.getId());
        root.m_128347_(THRESHOLD_KEY, Math.max(0.0D, threshold));
        root.m_128347_(RESERVE_KEY, reserve);
        root.m_128347_(RESERVE_MAX_KEY, reserve);
        root.m_128356_(ACTIVATED_AT_KEY, now);
        root.m_128356_(LAST_UPKEEP_KEY, now);
        root.m_128356_(LAST_TICK_KEY, -1L);
        root.m_128473_(GATHERING_KEY);
        root.m_128473_(GATHER_START_KEY);
        root.m_128473_(GATHER_POWER_KEY);
        save(player, root);

        SageModeVisuals.setActiveState(player, safeType, true);
        syncHud(player, true);
    }

    /**
     * Scales 60% of max chakra down by the held item's XP modifier: max 1000 with modifier 2 gives
     * 300, and a non-positive modifier or a stack that is not a RangedItem uses 1, giving 600.
     */
    private static double fallbackReserveFromStack(ServerPlayer player, ItemStack stack, double maxChakra) {
        double modifier = 1.0D;
        if (stack != null && stack.m_41720_() instanceof ItemSenjutsu.RangedItem rangedItem) {
            modifier = rangedItem.getCurrentJutsuXpModifier(stack, player);
        }
        if (modifier <= 0.0D) modifier = 1.0D;
        return Math.max(0.0D, maxChakra * (0.6D / modifier));
    }

    /**
     * Per-tick driver for an active player: returns true while Sage mode stays on, and false after
     * deactivating or when no active state could be set up.
     */
    public static boolean tickActive(ServerPlayer player, ItemStack activeStack, ItemSenjutsu.Type type) {
        if (player == null) return false;
        // A missing, empty or no-longer-activated stack ends Sage mode through the player-only
        // deactivate overload.
        if (activeStack == null || activeStack.m_41619_() || !ItemSenjutsu.isSageModeActivated(activeStack)) {
            ItemSenjutsu.deactivateSageMode(player);
            return false;
        }

        ensureActiveFromStack(player, activeStack, type);
        CompoundTag root = root(player);
        if (!root.m_128471_(ACTIVE_KEY)) return false;

        long now = player.m_9236_().m_46467_();
        // A second call in the same tick returns the cached outcome without charging upkeep again.
        if (root.m_128454_(LAST_TICK_KEY) == now) {
            return root.m_128459_(RESERVE_KEY) > 0.0D;
        }
        root.m_128356_(LAST_TICK_KEY, now);

        double reserve = root.m_128459_(RESERVE_KEY);
        // LAST_TICK_KEY is saved before deactivating so a repeat call this tick takes the early
        // return above.
        if (reserve <= 0.0D) {
            save(player, root);
            ItemSenjutsu.deactivateSageMode(activeStack, player);
            return false;
        }

        long lastUpkeep = root.m_128454_(LAST_UPKEEP_KEY);
        if (now - lastUpkeep >= SAGE_UPKEEP_INTERVAL_TICKS) {
            // Whole elapsed intervals, capped at 5: lastUpkeep 100 and now 165 give 3 intervals
            // and cost 150; a 400-tick gap gives 5 intervals and cost 250.
            int intervals = (int) Math.min(5L, Math.max(1L, (now - lastUpkeep) / SAGE_UPKEEP_INTERVAL_TICKS));
            double cost = SAGE_UPKEEP_PER_SECOND * intervals;
            reserve = Math.max(0.0D, reserve - cost);
            root.m_128347_(RESERVE_KEY, reserve);
            // Advances by the charged intervals only, not to now, so the leftover ticks (5 in the
            // example above) count toward the next charge and a capped gap is billed over later
            // ticks.
            root.m_128356_(LAST_UPKEEP_KEY, lastUpkeep + intervals * SAGE_UPKEEP_INTERVAL_TICKS);
            syncHud(player, false);

            if (reserve <= 0.0D) {
                save(player, root);
                ItemSenjutsu.deactivateSageMode(activeStack, player);
                return false;
            }
        }

        save(player, root);

        // With no type given, the stored type keeps the visuals refreshed each tick.
        ItemSenjutsu.Type safeType = type == null || type == ItemSenjutsu.Type.NONE ? getActiveType(player) : type;
        if (safeType != ItemSenjutsu.Type.NONE) {
            SageModeVisuals.setActiveState(player, safeType, true);
        }
        return true;
    }


    /**
     * Resets everything stored under ROOT_KEY and drops the player from all three runtime sets,
     * then clears Sage visuals locally; the HUD is not resynced here.
     */
    public static void clearLoadUnsafeRuntime(Player player) {
        if (player == null) return;
        ACTIVE_RUNTIME_PLAYERS.remove(player.m_20148_());
        GATHERING_RUNTIME_PLAYERS.remove(player.m_20148_());
        PENDING_LOGIN_CLEANUP_PLAYERS.remove(player.m_20148_());

        CompoundTag persistent = player.getPersistentData();
        // An entry under ROOT_KEY that is not a compound is removed outright instead of being
        // read.
        if (persistent.m_128441_(ROOT_KEY) && !persistent.m_128425_(ROOT_KEY, Tag.TAG_COMPOUND)) {
            persistent.m_128473_(ROOT_KEY);
        } else {
            CompoundTag root = persistent.m_128469_(ROOT_KEY);
             root.m_128473_(ACTIVE_KEY);
             root.m_128473_(TYPE_KEY);
             root.m_128473_(THRESHOLD_KEY);
             root.m_128473_(RESERVE_KEY);
             root.m_128473_(RESERVE_MAX_KEY);
             root.m_128473_(ACTIVATED_AT_KEY);
             root.m_128473_(LAST_UPKEEP_KEY);
             root.m_128473_(LAST_TICK_KEY);
             root.m_128473_(GATHERING_KEY);
             root.m_128473_(GATHER_START_KEY);
             root.m_128473_(GATHER_POWER_KEY);
             root.m_128473_(LAST_HUD_SYNC_TICK_KEY);
             root.m_128473_(LAST_HUD_BUCKET_KEY);
             root.m_128473_(LAST_HUD_ACTIVE_KEY);
             root.m_128473_(LAST_HUD_GATHERING_KEY);
             root.m_128473_(LAST_HUD_TYPE_KEY);

             // Any keys still left after these removals are kept; ROOT_KEY is removed only when
             // nothing is left.
             if (root.m_128456_()) {
                 persistent.m_128473_(ROOT_KEY);
             } else {
                 persistent.m_128365_(ROOT_KEY, root);
             }
        }

        // Drop the persisted login-cleanup flag and clear the local Sage visuals.
        player.getPersistentData().m_128473_(LOGIN_CLEANUP_KEY);
        SageModeVisuals.clearActiveStateLocal(player);
    }

    /**
     * Only the in-memory set keeps the pending mark, so needsRuntimeTick stays true until
     * consumeLoginCleanupFlag is called.
     */
    public static void markLoginCleanup(Player player) {
        if (player == null) return;
        PENDING_LOGIN_CLEANUP_PLAYERS.add(player.m_20148_());
        player.getPersistentData().m_128473_(LOGIN_CLEANUP_KEY);
    }

    /**
     * Returns true at most once per mark, because removal from the set both reports and clears it.
     */
    public static boolean consumeLoginCleanupFlag(Player player) {
        if (player == null) return false;
        player.getPersistentData().m_128473_(LOGIN_CLEANUP_KEY);
        return PENDING_LOGIN_CLEANUP_PLAYERS.remove(player.m_20148_());
    }

    /**
     * True if the player is in any of the three runtime sets.
     */
    public static boolean needsRuntimeTick(Player player) {
        return player != null && (ACTIVE_RUNTIME_PLAYERS.contains(player.m_20148_())
                || GATHERING_RUNTIME_PLAYERS.contains(player.m_20148_())
                || PENDING_LOGIN_CLEANUP_PLAYERS.contains(player.m_20148_()));
    }

    public static boolean needsActiveRuntimeTick(Player player) {
        return player != null && ACTIVE_RUNTIME_PLAYERS.contains(player.m_20148_());
    }

    public static boolean needsGatheringRuntimeTick(Player player) {
        return player != null && GATHERING_RUNTIME_PLAYERS.contains(player.m_20148_());
    }

    /**
     * Ends only the active part: gathering keys stay in place and the player stays in the
     * gathering and login-cleanup sets, unlike clearAllRuntime.
     */
    public static void clearActive(Player player) {
        if (player == null) return;
        ACTIVE_RUNTIME_PLAYERS.remove(player.m_20148_());
        CompoundTag root = root(player);
         root.m_128473_(ACTIVE_KEY);
         root.m_128473_(TYPE_KEY);
         root.m_128473_(THRESHOLD_KEY);
         root.m_128473_(RESERVE_KEY);
         root.m_128473_(RESERVE_MAX_KEY);
         root.m_128473_(ACTIVATED_AT_KEY);
         root.m_128473_(LAST_UPKEEP_KEY);
         root.m_128473_(LAST_TICK_KEY);
         root.m_128473_(LAST_HUD_SYNC_TICK_KEY);
         root.m_128473_(LAST_HUD_BUCKET_KEY);
         root.m_128473_(LAST_HUD_ACTIVE_KEY);
         root.m_128473_(LAST_HUD_GATHERING_KEY);
         root.m_128473_(LAST_HUD_TYPE_KEY);
        saveOrRemove(player, root);

        if (player instanceof ServerPlayer serverPlayer) {
            syncHud(serverPlayer, true);
        }
    }


    /**
     * Same removals as clearLoadUnsafeRuntime, but the root is saved through saveOrRemove and the
     * HUD is resynced with force.
     */
    public static void clearAllRuntime(Player player) {
        if (player == null) return;
        ACTIVE_RUNTIME_PLAYERS.remove(player.m_20148_());
        GATHERING_RUNTIME_PLAYERS.remove(player.m_20148_());
        PENDING_LOGIN_CLEANUP_PLAYERS.remove(player.m_20148_());

        CompoundTag root = root(player);
         root.m_128473_(ACTIVE_KEY);
         root.m_128473_(TYPE_KEY);
         root.m_128473_(THRESHOLD_KEY);
         root.m_128473_(RESERVE_KEY);
         root.m_128473_(RESERVE_MAX_KEY);
         root.m_128473_(ACTIVATED_AT_KEY);
         root.m_128473_(LAST_UPKEEP_KEY);
         root.m_128473_(LAST_TICK_KEY);
         root.m_128473_(GATHERING_KEY);
         root.m_128473_(GATHER_START_KEY);
         root.m_128473_(GATHER_POWER_KEY);
         root.m_128473_(LAST_HUD_SYNC_TICK_KEY);
         root.m_128473_(LAST_HUD_BUCKET_KEY);
         root.m_128473_(LAST_HUD_ACTIVE_KEY);
         root.m_128473_(LAST_HUD_GATHERING_KEY);
         root.m_128473_(LAST_HUD_TYPE_KEY);
        saveOrRemove(player, root);

        if (player instanceof ServerPlayer serverPlayer) {
            syncHud(serverPlayer, true);
        }
    }

    /**
     * With force false a packet goes out only when the bucket, active flag, gathering flag or type
     * differs from the cached values, or 20 ticks passed since the last send.
     */
    public static void syncHud(ServerPlayer player, boolean force) {
        if (player == null) return;
        CompoundTag root = root(player);
        boolean active = root.m_128471_(ACTIVE_KEY);
        boolean gathering = root.m_128471_(GATHERING_KEY);
        ItemSenjutsu.Type type = active ? getActiveType(player) : ItemSenjutsu.Type.NONE;
        // Active shows reserve out of RESERVE_MAX_KEY (at least 1, so the ratio below never
        // divides by 0); inactive shows gathering power out of 100.
        double amount = active ? Math.max(0.0D, root.m_128459_(RESERVE_KEY)) : Math.max(0.0D, root.m_128457_(GATHER_POWER_KEY));
        double max = active ? Math.max(1.0D, root.m_128459_(RESERVE_MAX_KEY)) : 100.0D;
        // Hidden when neither active nor gathering and power is effectively 0; the cache is
        // dropped so the next visible state always differs, and a clear message goes out only when
        // forced.
        boolean visible = active || gathering || amount > 0.001D;
        if (!visible) {
             root.m_128473_(LAST_HUD_SYNC_TICK_KEY);
             root.m_128473_(LAST_HUD_BUCKET_KEY);
             root.m_128473_(LAST_HUD_ACTIVE_KEY);
             root.m_128473_(LAST_HUD_GATHERING_KEY);
             root.m_128473_(LAST_HUD_TYPE_KEY);
            saveOrRemove(player, root);
            if (force) {
                ChakraHudSyncMessage.clearSenjutsuHud(player);
            }
            return;
        }

        // Fraction in 0.5% steps: reserve 375 of max 600 gives round(0.625 * 200) = 125.
        int bucket = (int) Math.round((max > 0.0D ? amount / max : 0.0D) * 200.0D);
        long now = player.m_9236_().m_46467_();
        boolean changed = force
                || root.m_128451_(LAST_HUD_BUCKET_KEY) != bucket
                || root.m_128471_(LAST_HUD_ACTIVE_KEY) != active
                || root.m_128471_(LAST_HUD_GATHERING_KEY) != gathering
                || root.m_128451_(LAST_HUD_TYPE_KEY) != type.getId()
                || now - root.m_128454_(LAST_HUD_SYNC_TICK_KEY) >= 20L;
        if (!changed) return;

        root.m_128356_(LAST_HUD_SYNC_TICK_KEY, now);
        root.m_128405_(LAST_HUD_BUCKET_KEY, bucket);
        root.m_128379_(LAST_HUD_ACTIVE_KEY, active);
        root.m_128379_(LAST_HUD_GATHERING_KEY, gathering);
        root.m_128405_(LAST_HUD_TYPE_KEY, type.getId());
        saveOrRemove(player, root);

        ChakraHudSyncMessage.sendSenjutsuHud(player, true, active, gathering, type.getId(), (float) amount, (float) max);
    }

    /**
     * Reads the compound under ROOT_KEY; callers write it back with save or saveOrRemove after
     * changing it.
     */
    private static CompoundTag root(Player player) {
        return player.getPersistentData().m_128469_(ROOT_KEY);
    }

    private static void save(Player player, CompoundTag root) {
        player.getPersistentData().m_128365_(ROOT_KEY, root);
    }

    /**
     * Keeps persistent data free of an empty ROOT_KEY entry once every key has been removed.
     */
    private static void saveOrRemove(Player player, CompoundTag root) {
        if (root.m_128456_()) {
            player.getPersistentData().m_128473_(ROOT_KEY);
        } else {
            player.getPersistentData().m_128365_(ROOT_KEY, root);
        }
    }

    /** Clears volatile Sage state on clone, login, dimension change, respawn and logout. */
    public static class SageStateRuntimeHook {
        /**
         * Each handler clears state first and then marks pending cleanup, so the mark added by
         * markLoginCleanup survives the set removal done in clearLoadUnsafeRuntime.
         */
        @SubscribeEvent public void onSageStatePlayerClone(PlayerEvent.Clone event) { clearLoadUnsafeRuntime(event.getEntity()); markLoginCleanup(event.getEntity()); }
        @SubscribeEvent public void onSageStatePlayerLogin(PlayerEvent.PlayerLoggedInEvent event) { clearLoadUnsafeRuntime(event.getEntity()); markLoginCleanup(event.getEntity()); }
        @SubscribeEvent public void onSageStatePlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) { clearLoadUnsafeRuntime(event.getEntity()); markLoginCleanup(event.getEntity()); }
        @SubscribeEvent public void onSageStatePlayerRespawn(PlayerEvent.PlayerRespawnEvent event) { clearLoadUnsafeRuntime(event.getEntity()); markLoginCleanup(event.getEntity()); }
        /**
         * Logout clears state but sets no pending mark.
         */
        @SubscribeEvent public void onSageStatePlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) { clearLoadUnsafeRuntime(event.getEntity()); }
    }

}
