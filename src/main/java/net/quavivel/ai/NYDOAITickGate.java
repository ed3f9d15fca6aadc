package net.quavivel.ai;

import net.minecraft.world.entity.Mob;

public final class NYDOAITickGate {
    private NYDOAITickGate() {}

    public static boolean isDue(Mob actor, int interval, int salt) {
        if (interval <= 1) {
            return true;
        }
        // Phase derived from the UUID bits, so each actor keeps a fixed slot.
        long stableHash = actor.m_20148_().getMostSignificantBits()
            ^ actor.m_20148_().getLeastSignificantBits();
        // Salt lets different checks of the same actor land on different ticks; floorMod keeps the
        // phase non-negative for negative hashes.
        long phase = Math.floorMod(stableHash * 31L + salt, interval);
        return Math.floorMod(actor.m_9236_().m_46467_(), interval) == phase;
    }
}
