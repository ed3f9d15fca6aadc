package com.solrilor.symbiote.client;

import java.util.UUID;

import net.minecraft.client.Minecraft;

/** The local player's symbiote state on the client: the living armour and its bloom over the head. */
public final class SymbioteClientState {
    /** Ticks the bloom takes to cover the head once the armour is deployed. */
    public static final float BLOOM_TICKS = 20.0F;
    private static boolean livingArmorActive;
    private static long bloomStart = -1L;

    private SymbioteClientState() {}

    /**
     * Messages about other players are ignored here; their state lives in ArmorStateClientCache.
     */
    public static void onArmorState(UUID player, boolean active) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || !mc.f_91074_.m_20148_().equals(player)) return;
        // The bloom restarts only on an off-to-on change, so repeated active messages do not reset
        // it.
        if (active && !livingArmorActive && mc.f_91073_ != null) bloomStart = mc.f_91073_.m_46467_();
        if (!active) bloomStart = -1L;
        livingArmorActive = active;
    }

    public static boolean isLivingArmorActive() {
        return livingArmorActive;
    }

    /** 0 before the bloom starts, rising to 1 over {@link #BLOOM_TICKS}. */
    public static float getBloomProgress(long gameTime, float partialTick) {
        // Example: 10 ticks after the start with partialTick 0.5 gives 10.5 / 20 = 0.525; earlier
        // times clamp to 0.
        if (bloomStart < 0) return 0.0F;
        return Math.min(1.0F, Math.max(0.0F, (gameTime - bloomStart + partialTick) / BLOOM_TICKS));
    }
}
