/*
 * Carries a dialogue line to the client: a speaker key, a line key, how long to show it and a
 * priority. Both the server-built message and the decoded one pass through the main constructor,
 * so the key fallbacks and clamps hold on both sides. handle queues BijuDialogueClientState.show
 * on the client main thread.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.client.BijuDialogueClientState;

public final class BijuDialogueMessage {
    public final String speakerKey;
    public final String lineKey;
    public final int durationTicks;
    public final int priority;

    public BijuDialogueMessage(String speakerKey, String lineKey, int durationTicks, int priority) {
        this.speakerKey = safeKey(speakerKey, "dialogue.quavivel.biju.name.unknown");
        this.lineKey = safeKey(lineKey, "dialogue.quavivel.biju.silence");
        // Clamps duration to 20..240 ticks and priority to 0..10. For example, a duration of 5
        // becomes 20, 300 becomes 240, and a priority of -3 becomes 0.
        this.durationTicks = Math.max(20, Math.min(240, durationTicks));
        this.priority = Math.max(0, Math.min(10, priority));
    }

    public BijuDialogueMessage(FriendlyByteBuf buffer) {
        this(buffer.m_130136_(128), buffer.m_130136_(160), buffer.m_130242_(), buffer.m_130242_());
    }

    public static void toBytes(BijuDialogueMessage message, FriendlyByteBuf buffer) {
        buffer.m_130072_(message.speakerKey, 128);
        buffer.m_130072_(message.lineKey, 160);
        buffer.m_130130_(message.durationTicks);
        buffer.m_130130_(message.priority);
    }

    public static void handle(BijuDialogueMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> BijuDialogueClientState.show(message)));
        context.setPacketHandled(true);
    }

    /**
     * Returns the fallback for a null, blank or over-160-character key, and otherwise returns the
     * key unchanged.
     */
    private static String safeKey(String value, String fallback) {
        if (value == null || value.isBlank() || value.length() > 160) {
            return fallback;
        }
        return value;
    }
}
