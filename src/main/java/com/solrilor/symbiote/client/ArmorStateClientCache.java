/*
 * Keeps, per player UUID, the two armour flags from the latest server message; put overwrites
 * both, and lookups for a player never sent return false.
 */
package com.solrilor.symbiote.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Client copy of each player's living-armour state, as the server last sent it. */
public final class ArmorStateClientCache {
    private static final Map<UUID, Boolean> ACTIVE = new HashMap<>();
    private static final Map<UUID, Boolean> COVERS_GEAR = new HashMap<>();

    private ArmorStateClientCache() {}

    /**
     * Both maps are written only here and together, so they hold the same keys.
     */
    public static void put(UUID player, boolean active, boolean coversGear) {
        ACTIVE.put(player, active);
        COVERS_GEAR.put(player, coversGear);
    }

    public static boolean isActive(UUID player) {
        return ACTIVE.getOrDefault(player, false);
    }

    public static boolean coversGear(UUID player) {
        return COVERS_GEAR.getOrDefault(player, false);
    }
}
