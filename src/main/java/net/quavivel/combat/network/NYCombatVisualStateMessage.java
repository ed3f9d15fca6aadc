/*
 * Tells clients whether an entity, identified by its int id, has combat mode enabled, whether it
 * is guarding, and which style id it uses. Normalization happens in one constructor, and the
 * buffer constructor delegates to it, so decoded data gets the same rules. handle forwards the
 * values to NYCombatClientState.applyVisual on the client.
 */
package net.quavivel.combat.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.combat.client.NYCombatClientState;

public class NYCombatVisualStateMessage {
    private final int entityId;
    private final boolean enabled;
    private final boolean guarding;
    private final String styleId;

    public NYCombatVisualStateMessage(int entityId, boolean enabled, boolean guarding, String styleId) {
        this.entityId = entityId;
        this.enabled = enabled;
        // An entity that is not enabled is never reported as guarding.
        this.guarding = enabled && guarding;
        // A null or blank style falls back to "basic_taijutsu".
        this.styleId = styleId == null || styleId.isBlank() ? "basic_taijutsu" : styleId;
    }

    public NYCombatVisualStateMessage(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads happen in the same order toBytes
        // writes them.
        this(buf.m_130242_(), buf.readBoolean(), buf.readBoolean(), buf.m_130136_(64));
    }

    public static void toBytes(NYCombatVisualStateMessage message, FriendlyByteBuf buf) {
        buf.m_130130_(message.entityId);
        buf.writeBoolean(message.enabled);
        buf.writeBoolean(message.guarding);
        buf.m_130072_(message.styleId, 64);
    }

    public static void handle(NYCombatVisualStateMessage message, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                NYCombatClientState.applyVisual(message.entityId, message.enabled, message.guarding, message.styleId)));
        ctx.get().setPacketHandled(true);
    }
}
