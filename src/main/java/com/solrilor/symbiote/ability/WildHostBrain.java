package com.solrilor.symbiote.ability;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** How a wild host reacts: a player who hurts it becomes its target. */
public final class WildHostBrain {
    private static final String PROVOKED_AT = "symbiote.provoked_at";

    private WildHostBrain() {}

    /**
     * Stores the provoking game time on the host; only a Mob can take the attacker as its target.
     */
    public static void provoke(LivingEntity host, ServerPlayer attacker, long gameTime) {
        host.getPersistentData().m_128356_(PROVOKED_AT, gameTime);
        if (host instanceof Mob mob) {
            mob.m_6710_(attacker);
        }
    }
}
