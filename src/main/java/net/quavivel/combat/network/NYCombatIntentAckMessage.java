/*
 * Reports to the client the result for one input intent, identified by its sequence id: an
 * accepted flag, an action instance id, an action id, a server start tick and a reason. Both
 * constructors funnel through the main one, which clamps negative ids and ticks to zero and
 * replaces a null action id or reason, so decoded and locally built messages obey the same rules.
 * handle passes every value to the prediction client state's acknowledge on the client main
 * thread.
 */
package net.quavivel.combat.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.combat.client.NYCombatPredictionClientState;

public final class NYCombatIntentAckMessage {
    private final long sequenceId;
    private final boolean accepted;
    private final long actionInstanceId;
    private final String actionId;
    private final long serverStartTick;
    private final CombatIntentAckReason reason;

    public NYCombatIntentAckMessage(long sequenceId, boolean accepted, long actionInstanceId, String actionId,
            long serverStartTick, CombatIntentAckReason reason) {
        this.sequenceId = sequenceId;
        this.accepted = accepted;
        // Negative values clamp to zero, e.g. -1 becomes 0; sequenceId is stored without clamping.
        this.actionInstanceId = Math.max(0L, actionInstanceId);
        this.actionId = actionId == null ? "" : actionId;
        this.serverStartTick = Math.max(0L, serverStartTick);
        // A null reason becomes REJECTED, the same fallback safeReason uses for an unknown byte.
        this.reason = reason == null ? CombatIntentAckReason.REJECTED : reason;
    }

    public NYCombatIntentAckMessage(FriendlyByteBuf buf) {
        // Reads proceed left to right in toBytes order; the action id is read with 96, the same
        // value the writer passes.
        this(buf.m_130258_(), buf.readBoolean(), buf.m_130258_(), buf.m_130136_(96),
                buf.m_130258_(), safeReason(buf.readUnsignedByte()));
    }

    public static void toBytes(NYCombatIntentAckMessage message, FriendlyByteBuf buf) {
        buf.m_130103_(message.sequenceId);
        buf.writeBoolean(message.accepted);
        buf.m_130103_(message.actionInstanceId);
        buf.m_130072_(message.actionId, 96);
        buf.m_130103_(message.serverStartTick);
        // The reason is a one-byte ordinal, so the order of CombatIntentAckReason constants is
        // part of the wire format.
        buf.writeByte(message.reason.ordinal());
    }

    public static void handle(NYCombatIntentAckMessage message, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> NYCombatPredictionClientState.acknowledge(message.sequenceId, message.accepted,
                        message.actionInstanceId, message.actionId, message.serverStartTick, message.reason)));
        context.setPacketHandled(true);
    }

    private static CombatIntentAckReason safeReason(int ordinal) {
        CombatIntentAckReason[] values = CombatIntentAckReason.values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : CombatIntentAckReason.REJECTED;
    }
}
