/*
 * Tells the client to show a final-bond HUD notice with a status code and numeric readouts. Every
 * field is clamped in the main constructor, which the buffer constructor also calls, so decoded
 * values stay in range even if the sender passed larger ones. toBytes and the buffer constructor
 * must keep the same field order, in which aspect is the only string and comes third. handle
 * queues BijuFinalBondHudClientState.show on the client.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.client.BijuFinalBondHudClientState;

public final class BijuFinalBondHudMessage {
    /**
     * Status codes run from 0 to 4, and the constructor clamps status into exactly this range.
     */
    public static final int ACTIVE = 0;
    public static final int COOLDOWN = 1;
    public static final int ENDED = 2;
    public static final int COLLAPSED = 3;
    public static final int BLOCKED = 4;

    public final int status;
    public final int tails;
    public final String aspect;
    public final int displayTicks;
    public final int activeTicks;
    public final int cooldownSeconds;
    public final int powerPercent;
    public final int drainPerSecond;

    public BijuFinalBondHudMessage(int status, int tails, String aspect, int displayTicks, int activeTicks, int cooldownSeconds, int powerPercent, int drainPerSecond) {
        // An out-of-range status snaps to the nearest end: 7 becomes 4 (BLOCKED) and -1 becomes 0
        // (ACTIVE).
        this.status = Math.max(0, Math.min(4, status));
        this.tails = Math.max(1, Math.min(10, tails));
        // A null or blank aspect, including whitespace only, is replaced by "balanced".
        this.aspect = aspect == null || aspect.isBlank() ? "balanced" : aspect;
        // displayTicks has a floor of 50, so a request of 0 still shows for 50 ticks, while 20000
        // is cut to 12000.
        this.displayTicks = Math.max(50, Math.min(12000, displayTicks));
        this.activeTicks = Math.max(0, Math.min(12000, activeTicks));
        this.cooldownSeconds = Math.max(0, Math.min(99999, cooldownSeconds));
        this.powerPercent = Math.max(0, Math.min(999, powerPercent));
        this.drainPerSecond = Math.max(0, Math.min(999999, drainPerSecond));
    }

    public BijuFinalBondHudMessage(FriendlyByteBuf buffer) {
        this(buffer.m_130242_(), buffer.m_130242_(), buffer.m_130136_(16), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_());
    }

    public static void toBytes(BijuFinalBondHudMessage message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.status);
        buffer.m_130130_(message.tails);
        buffer.m_130072_(message.aspect, 16);
        buffer.m_130130_(message.displayTicks);
        buffer.m_130130_(message.activeTicks);
        buffer.m_130130_(message.cooldownSeconds);
        buffer.m_130130_(message.powerPercent);
        buffer.m_130130_(message.drainPerSecond);
    }

    public static void handle(BijuFinalBondHudMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> BijuFinalBondHudClientState.show(message)));
        context.setPacketHandled(true);
    }
}
