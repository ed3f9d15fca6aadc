/*
 * Tells the client the outcome of a trade request so a HUD can show it: a status, the tail count,
 * timing, the chance, the request count against a threshold, strain, a power penalty and the
 * chakra granted. toBytes writes the eleven ints and the buffer constructor reads them in the same
 * order. Since every read uses the same call, the types would not catch a mismatch in order, which
 * would put values in the wrong fields. Both paths run through the clamping constructor, and
 * handle queues BijuTradeHudClientState.show on the client.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.client.BijuTradeHudClientState;

public final class BijuTradeHudMessage {
    /**
     * Status codes run from 0 to 3, matching the clamp applied to status.
     */
    public static final int SUCCESS = 0;
    public static final int REJECTED = 1;
    public static final int COOLDOWN = 2;
    public static final int BLOCKED = 3;

    public final int status;
    public final int tails;
    public final int displayTicks;
    public final int activeTicks;
    public final int cooldownSeconds;
    public final int chancePercent;
    public final int requests;
    public final int threshold;
    public final int strain;
    public final int powerPenaltyPercent;
    public final int chakraGranted;

    public BijuTradeHudMessage(int status, int tails, int displayTicks, int activeTicks, int cooldownSeconds, int chancePercent, int requests, int threshold, int strain, int powerPenaltyPercent, int chakraGranted) {
        this.status = Math.max(0, Math.min(3, status));
        this.tails = Math.max(1, Math.min(10, tails));
        // displayTicks is held to 50..260, a narrower range than the 0..1200 allowed for
        // activeTicks. For example, 300 display ticks become 260, while 300 active ticks pass
        // unchanged.
        this.displayTicks = Math.max(50, Math.min(260, displayTicks));
        this.activeTicks = Math.max(0, Math.min(1200, activeTicks));
        this.cooldownSeconds = Math.max(0, Math.min(9999, cooldownSeconds));
        this.chancePercent = Math.max(0, Math.min(100, chancePercent));
        this.requests = Math.max(0, Math.min(999, requests));
        this.threshold = Math.max(0, Math.min(999, threshold));
        // strain is kept to 0..10 and both percentages to 0..100, so a chance of 150 percent
        // arrives as 100.
        this.strain = Math.max(0, Math.min(10, strain));
        this.powerPenaltyPercent = Math.max(0, Math.min(100, powerPenaltyPercent));
        this.chakraGranted = Math.max(0, Math.min(999999, chakraGranted));
    }

    public BijuTradeHudMessage(FriendlyByteBuf buffer) {
        this(buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_());
    }

    public static void toBytes(BijuTradeHudMessage message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.status);
        buffer.m_130130_(message.tails);
        buffer.m_130130_(message.displayTicks);
        buffer.m_130130_(message.activeTicks);
        buffer.m_130130_(message.cooldownSeconds);
        buffer.m_130130_(message.chancePercent);
        buffer.m_130130_(message.requests);
        buffer.m_130130_(message.threshold);
        buffer.m_130130_(message.strain);
        buffer.m_130130_(message.powerPenaltyPercent);
        buffer.m_130130_(message.chakraGranted);
    }

    public static void handle(BijuTradeHudMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> BijuTradeHudClientState.show(message)));
        context.setPacketHandled(true);
    }
}
