// Stand-in for net.minecraft.stats.StatsCounter (Minecraft 1.20.1): a player's statistic values.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.player.Player;

public class StatsCounter {
    protected final Map<Stat<?>, Integer> stats = new HashMap<>();

    /** increment */
    public void m_13023_(Player player, Stat<?> stat, int amount) {
        long value = (long) m_13015_(stat) + amount;
        stats.put(stat, (int) Math.min(value, Integer.MAX_VALUE));
    }

    /** getValue */
    public int m_13015_(Stat<?> stat) { return stats.getOrDefault(stat, 0); }
}
