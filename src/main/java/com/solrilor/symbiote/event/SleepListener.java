package com.solrilor.symbiote.event;

import com.solrilor.symbiote.config.SymbioteConfig;
import com.solrilor.symbiote.tracker.SymbioteTracker;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.level.SleepFinishedTimeEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * When a night is slept through ({@link SleepFinishedTimeEvent}), every player
 * in the level gets the configured {@link SymbioteConfig#BOND_SLEEP} bond
 * adjustment with cause {@code "bond_sleep"} via
 * {@link SymbioteTracker#adjustBond}.
 */
public class SleepListener {
    @SubscribeEvent
    public void onSleepFinished(SleepFinishedTimeEvent event) {
        // Client-side levels are skipped so bond changes happen only on the server.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        int amount = SymbioteConfig.BOND_SLEEP.get();
        // Every player in the level gets the adjustment, whether or not they slept.
        for (ServerPlayer sp : level.m_6907_()) {
            SymbioteTracker.adjustBond(level, sp, amount, "bond_sleep");
        }
    }
}
