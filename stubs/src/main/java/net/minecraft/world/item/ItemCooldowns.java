// Stand-in for net.minecraft.world.item.ItemCooldowns (Minecraft 1.20.1): per-item use cooldowns of a player, counted
// in the player's ticks (the owner calls m_41518_ once per tick).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private record Cooldown(int startTime, int endTime) { }

    private final Map<Item, Cooldown> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean m_41519_(Item item) { return m_41521_(item, 0.0F) > 0.0F; }

    /** Fraction of the cooldown still to run (0 when none). */
    public float m_41521_(Item item, float partialTick) {
        Cooldown c = cooldowns.get(item);
        if (c == null) return 0.0F;
        float total = c.endTime() - c.startTime();
        float left = c.endTime() - (tickCount + partialTick);
        return Math.max(0.0F, Math.min(1.0F, left / total));
    }

    public void m_41518_() {
        tickCount++;
        cooldowns.values().removeIf(c -> c.endTime() <= tickCount);
    }

    /**
     * No start or end hook runs here, unlike vanilla's onCooldownStarted and onCooldownEnded.
     */
    public void m_41524_(Item item, int ticks) { cooldowns.put(item, new Cooldown(tickCount, tickCount + ticks)); }
    public void m_41527_(Item item) { cooldowns.remove(item); }
}
