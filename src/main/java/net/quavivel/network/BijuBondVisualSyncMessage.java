/*
 * Sends one entity's bond visual state from server to client: the rage and final-bond flags, the
 * tail count, the aspect and the two end times. toBytes writes the seven fields in constructor
 * order, and the buffer constructor reads them back in that same order, so adding or moving a
 * field means changing both. handle hands the message to BijuBondClientState.update on the main
 * thread, and only on the physical client.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.client.BijuBondClientState;

public final class BijuBondVisualSyncMessage {
    public final int entityId;
    public final boolean rageActive;
    public final boolean finalBondActive;
    public final int tails;
    public final String kuramaAspect;
    public final long rageUntil;
    public final long finalBondUntil;

    public BijuBondVisualSyncMessage(int entityId, boolean rageActive, boolean finalBondActive, int tails, String kuramaAspect, long rageUntil, long finalBondUntil) {
        this.entityId = entityId;
        this.rageActive = rageActive;
        this.finalBondActive = finalBondActive;
        this.tails = tails;
        // A null aspect defaults to "balanced"; this also covers the decoded path, because the
        // buffer constructor delegates here.
        this.kuramaAspect = kuramaAspect == null ? "balanced" : kuramaAspect;
        this.rageUntil = rageUntil;
        this.finalBondUntil = finalBondUntil;
    }

    public BijuBondVisualSyncMessage(FriendlyByteBuf buffer) {
        this(buffer.m_130242_(), buffer.readBoolean(), buffer.readBoolean(), buffer.m_130242_(), buffer.m_130136_(16), buffer.readLong(), buffer.readLong());
    }

    public static void toBytes(BijuBondVisualSyncMessage message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.entityId);
        buffer.writeBoolean(message.rageActive);
        buffer.writeBoolean(message.finalBondActive);
        buffer.m_130130_(message.tails);
        buffer.m_130072_(message.kuramaAspect, 16);
        buffer.writeLong(message.rageUntil);
        buffer.writeLong(message.finalBondUntil);
    }

    public static void handle(BijuBondVisualSyncMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // DistExecutor keeps the client-only BijuBondClientState call from running anywhere but
        // the physical client, so this class can still be loaded on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> BijuBondClientState.update(message)));
        context.setPacketHandled(true);
    }
}
