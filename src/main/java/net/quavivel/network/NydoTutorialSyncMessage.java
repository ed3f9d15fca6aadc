/*
 * Carries a player's tutorial state to the client, where NydoTutorialClientState.accept takes it
 * on the main thread. The constructor normalises values so the fixed-size encoding stays valid.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.client.tutorial.NydoTutorialClientState;

public final class NydoTutorialSyncMessage {

    public final boolean globallyEnabled;
    public final boolean active;
    public final boolean completed;
    public final boolean skipped;
    public final String stage;
    public final int airProgress;
    public final int airRouteState;
    public final String airRequirementId;
    public final boolean focusExplanation;

    public NydoTutorialSyncMessage(boolean globallyEnabled, boolean active, boolean completed,
            boolean skipped, String stage, int airProgress, int airRouteState,
            String airRequirementId, boolean focusExplanation) {
        this.globallyEnabled = globallyEnabled;
        this.active = active;
        this.completed = completed;
        this.skipped = skipped;
        // A null stage falls back to "ninja_card".
        this.stage = stage == null ? "ninja_card" : stage;
        // Clamped to 0..1, so 5 becomes 1 and -3 becomes 0; each clamped value fits in the single
        // byte it is sent as.
        this.airProgress = Math.max(0, Math.min(1, airProgress));
        // Clamped to 0..2 by the same rule.
        this.airRouteState = Math.max(0, Math.min(2, airRouteState));
        this.airRequirementId = airRequirementId == null ? "" : airRequirementId;
        this.focusExplanation = focusExplanation;
    }

    /**
     * Decodes in toBytes order; stage is capped at 32 characters and the requirement id at 64, and
     * the values are clamped again on the way in.
     */
    public NydoTutorialSyncMessage(FriendlyByteBuf buf) {
        this(buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                buf.m_130136_(32), buf.readUnsignedByte(), buf.readUnsignedByte(),
                buf.m_130136_(64), buf.readBoolean());
    }

    public static void toBytes(NydoTutorialSyncMessage message, FriendlyByteBuf buf) {
        buf.writeBoolean(message.globallyEnabled);
        buf.writeBoolean(message.active);
        buf.writeBoolean(message.completed);
        buf.writeBoolean(message.skipped);
        // A stage longer than 32 characters, or a requirement id longer than 64, makes writing
        // fail.
        buf.m_130072_(message.stage, 32);
        buf.writeByte(message.airProgress);
        buf.writeByte(message.airRouteState);
        buf.m_130072_(message.airRequirementId, 64);
        buf.writeBoolean(message.focusExplanation);
    }

    public static void handle(NydoTutorialSyncMessage message,
            Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> NydoTutorialClientState.accept(message)));
        context.setPacketHandled(true);
    }
}
