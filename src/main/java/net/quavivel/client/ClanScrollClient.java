/*
 * Opens the clan screen that matches the cached sub-clan state, gated on the player being a ninja
 * or having unlocked powers.
 */
package net.quavivel.client;

import net.minecraft.client.Minecraft;
import net.quavivel.PlayerTracker;
import net.quavivel.client.gui.ClanCreateScreen;
import net.quavivel.client.gui.ClanStatsScreen;

public final class ClanScrollClient {
    private ClanScrollClient() {
    }

    public static void open() {
        Minecraft mc = Minecraft.m_91087_();
        // An empty cached sub-clan name leads to the create screen; any other value leads to the
        // stats screen.
        if (ClientClanCache.subClanOr("").isEmpty()) {
            mc.m_91152_(new ClanCreateScreen());
        } else {
            mc.m_91152_(new ClanStatsScreen());
        }
    }

    public static void openIfAllowed() {
        Minecraft mc = Minecraft.m_91087_();
        // openIfAllowed returns early when there is no player, or when the player is neither a
        // ninja nor has unlocked powers. open itself does no such check.
        if (mc.f_91074_ == null || (!PlayerTracker.isNinja(mc.f_91074_) && !PlayerTracker.hasUnlockedPowers(mc.f_91074_))) {
            return;
        }
        open();
    }
}
