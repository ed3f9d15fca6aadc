/*
 * At the end of each client tick, clears the HUD, warning timer and chakra mirror when there is no
 * level or no player. It resets only the senjutsu HUD when the level object or the player's UUID
 * differs from the last tick. The handler is an instance method, so its two fields keep their
 * state between ticks.
 */
package net.quavivel.client;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.Chakra;
import net.quavivel.gui.overlay.OverlayChakraDisplay;

/**
 * 仙人コンボ: クライアント側 HUD キャッシュの遷移を Forge イベントへ集約する
 */
@OnlyIn(Dist.CLIENT)
public class SageModeClientStateHooks {

    /**
     * Compared by identity, so any new ClientLevel instance counts as a change, even for the same
     * player.
     */
    private ClientLevel lastLevel;
    private UUID lastPlayerId;

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            OverlayChakraDisplay.resetClientSenjutsuHud();
            OverlayChakraDisplay.warningTime = 0;
            Chakra.resetClientChakraMirror();
            this.lastLevel = null;
            this.lastPlayerId = null;
            return;
        }

        UUID currentPlayerId = minecraft.f_91074_.m_20148_();
        // A null lastPlayerId covers the first tick and the tick after a reset, which forces one
        // HUD reset before tracking starts.
        if (minecraft.f_91073_ != this.lastLevel || this.lastPlayerId == null || !this.lastPlayerId.equals(currentPlayerId)) {
            OverlayChakraDisplay.resetClientSenjutsuHud();
            this.lastLevel = minecraft.f_91073_;
            this.lastPlayerId = currentPlayerId;
        }
    }
}
