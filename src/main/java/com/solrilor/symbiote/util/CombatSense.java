package com.solrilor.symbiote.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** Remembers when each player last dealt damage to something other than themselves. */
public final class CombatSense {
    private static final Map<UUID, Long> LAST_HIT = new HashMap<>();

    private CombatSense() {}

    public static void note(ServerPlayer player) {
        // One entry per player; each call replaces that player's earlier time with the level's
        // current time.
        LAST_HIT.put(player.m_20148_(), player.m_284548_().m_46467_());
    }

}
