/*
 * Caches the latest ninja card data the server sent for the local player and limits how often it
 * is requested. requestNow sends a request and records the tick, requestIfStale sends one only
 * after enough ticks have passed, and apply accepts replies only for the current player.
 */
package net.quavivel.client;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.quavivel.network.NinjaCardRequestPacket;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.ninjacard.NinjaCardData;

public final class NinjaCardClientState {
    private static NinjaCardData data = NinjaCardData.EMPTY;
    /**
     * Starting 200 ticks in the past makes the first requestIfStale call send a request at once.
     */
    private static long lastRequestTick = -200L;
    private static long lastUpdateMillis;

    private NinjaCardClientState() {
    }

    public static NinjaCardData data() {
        return data;
    }

    public static boolean hasDataFor(UUID playerId) {
        return playerId != null && data.playerId().equals(playerId);
    }

    public static long lastUpdateMillis() {
        return lastUpdateMillis;
    }

    public static void clear() {
        data = NinjaCardData.EMPTY;
        lastUpdateMillis = 0L;
    }

    public static void apply(NinjaCardData incoming) {
        Minecraft mc = Minecraft.m_91087_();
        // Data for any other player id is ignored, and so is any data while no local player
        // exists.
        if (mc.f_91074_ == null || incoming == null || !mc.f_91074_.m_20148_().equals(incoming.playerId())) return;
        data = incoming;
        lastUpdateMillis = System.currentTimeMillis();
    }

    public static void requestNow() {
        Minecraft mc = Minecraft.m_91087_();
        lastRequestTick = mc.f_91074_ == null ? 0L : mc.f_91074_.f_19797_;
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new NinjaCardRequestPacket());
    }

    public static void requestIfStale(int intervalTicks) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        long now = mc.f_91074_.f_19797_;
        // Intervals below 20 ticks are raised to 20. Example: with interval 40 and the last
        // request at tick 100, nothing is sent at tick 139 and one is sent at 140. A tick count
        // below the recorded one also sends a request, which covers a counter that restarted.
        if (now < lastRequestTick || now - lastRequestTick >= Math.max(20, intervalTicks)) requestNow();
    }
}
