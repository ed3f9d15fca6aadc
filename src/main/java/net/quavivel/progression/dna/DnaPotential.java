/*
 * Keeps a random long seed for each player in persistent data; it is created on first request and
 * reused afterwards. Zero is reserved to mean no seed, so it is never stored. The seed can also be
 * removed, or copied to another player.
 */
package net.quavivel.progression.dna;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class DnaPotential {
    public static final String DATA_KEY = "quavivel:dna_potential_seed";

    private DnaPotential() {
    }

    public static long getOrCreate(ServerPlayer player) {
        if (player == null) return 0L;
        // tag type 4 is a long tag
        if (player.getPersistentData().m_128425_(DATA_KEY, 4)) {
            long stored = player.getPersistentData().m_128454_(DATA_KEY);
            // A stored zero is treated as missing and replaced.
            if (stored != 0L) return stored;
        }
        long seed;
        // Redraws until the value is nonzero, so the reserved value never reaches storage.
        do {
            seed = player.m_217043_().m_188505_();
        } while (seed == 0L);
        player.getPersistentData().m_128356_(DATA_KEY, seed);
        return seed;
    }

    public static void clear(Player player) {
        if (player != null) player.getPersistentData().m_128473_(DATA_KEY);
    }

    public static void copyIfPresent(Player from, Player to) {
        if (from == null || to == null) return;
        if (from.getPersistentData().m_128425_(DATA_KEY, 4)) {
            long seed = from.getPersistentData().m_128454_(DATA_KEY);
            if (seed != 0L) to.getPersistentData().m_128356_(DATA_KEY, seed);
        }
    }
}
