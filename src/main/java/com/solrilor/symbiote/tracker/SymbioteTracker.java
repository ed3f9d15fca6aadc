/*
 * Keeps one symbiote profile per player UUID in the level's saved data. get fetches or creates the
 * tracker for a level. adjustBond changes one player's bond, marks the data dirty and pushes the
 * change to that player. The save and load methods turn the map into a "Profiles" list and back,
 * keying each loaded profile by its owner.
 */
package com.solrilor.symbiote.tracker;

import com.solrilor.symbiote.config.SymbioteConfig;
import com.solrilor.symbiote.network.ModNetwork;
import com.solrilor.symbiote.util.SymbioteLog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

/** Saved per level: the symbiote profile of each player that has one. */
public class SymbioteTracker extends SavedData {
    private static final String NAME = "symbiote_tracker";
    /**
     * Only load puts entries here in this class; for a player with no entry, peek returns null and
     * adjustBond does nothing.
     */
    private final Map<UUID, SymbioteProfile> profiles = new HashMap<>();

    public static SymbioteTracker get(ServerLevel level) {
        // Fetches the tracker stored under NAME, reading it with load, or building an empty one
        // when the level has none yet.
        return level.m_8895_().m_164861_(SymbioteTracker::load, SymbioteTracker::new, NAME);
    }

    /** The player's profile, or null if the player has none. */
    public SymbioteProfile peek(UUID player) {
        return profiles.get(player);
    }

    /** Adds {@code amount} to the bond of a player that has a profile, then saves and syncs. */
    public static void adjustBond(ServerLevel level, ServerPlayer player, int amount, String cause) {
        SymbioteTracker tracker = get(level);
        SymbioteProfile profile = tracker.peek(player.m_20148_());
        // No profile means no save, no log line and no sync.
        if (profile == null) return;
        profile.adjustBond(amount);
        // Marks the data dirty before the sync, so the changed bond goes into the next save.
        tracker.m_77762_();
        if (SymbioteConfig.VERBOSE_LOGGING.get()) {
            SymbioteLog.debug("BOND_ADJUST player={} amount={} cause={} bond={}", player.m_20148_(), amount, cause, profile.bond);
        }
        ModNetwork.syncToPlayer(level, player);
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (SymbioteProfile p : profiles.values()) list.add(p.save());
        tag.m_128365_("Profiles", list);
        return tag;
    }

    public static SymbioteTracker load(CompoundTag tag) {
        SymbioteTracker tracker = new SymbioteTracker();
        ListTag list = tag.m_128437_("Profiles", 10);
        for (int i = 0; i < list.size(); i++) {
            SymbioteProfile p = SymbioteProfile.load(list.m_128728_(i));
            // Profiles with the same owner replace each other, so the last one in the list wins.
            tracker.profiles.put(p.owner, p);
        }
        return tracker;
    }
}
