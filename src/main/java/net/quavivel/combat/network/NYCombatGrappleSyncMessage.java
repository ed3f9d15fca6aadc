/*
 * Sends one grapple session snapshot to the client: session id, two entity ids, phase, a server
 * tick, a timeout tick, three relative coordinates, a victim yaw and an ended flag. The buffer
 * constructor reads fields in the order toBytes writes them and routes them through the main
 * constructor, so the null-phase fallback applies to both paths, while safePhase turns an unknown
 * phase byte into CLEANUP. handle passes every field unchanged to the client grapple state on the
 * main thread.
 */
package net.quavivel.combat.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.combat.client.NYCombatGrappleClientState;
import net.quavivel.combat.grapple.CombatGrapplePhase;

public final class NYCombatGrappleSyncMessage {
    private final long sessionId;
    private final int attackerId;
    private final int victimId;
    private final CombatGrapplePhase phase;
    private final long serverTick;
    private final long timeoutTick;
    private final float relativeX;
    private final float relativeY;
    private final float relativeZ;
    private final float victimYaw;
    private final boolean ended;

    public NYCombatGrappleSyncMessage(long sessionId, int attackerId, int victimId, CombatGrapplePhase phase,
            long serverTick, long timeoutTick, float relativeX, float relativeY, float relativeZ, float victimYaw,
            boolean ended) {
        this.sessionId = sessionId;
        this.attackerId = attackerId;
        this.victimId = victimId;
        // Null becomes CLEANUP; toBytes calls phase.ordinal(), so the field must never be null.
        this.phase = phase == null ? CombatGrapplePhase.CLEANUP : phase;
        this.serverTick = serverTick;
        this.timeoutTick = timeoutTick;
        this.relativeX = relativeX;
        this.relativeY = relativeY;
        this.relativeZ = relativeZ;
        this.victimYaw = victimYaw;
        this.ended = ended;
    }

    public NYCombatGrappleSyncMessage(FriendlyByteBuf buf) {
        // Java evaluates these arguments left to right, so the reads happen in exactly this order;
        // reordering them requires the same change in toBytes.
        this(buf.m_130258_(), buf.m_130242_(), buf.m_130242_(), safePhase(buf.readUnsignedByte()),
                buf.m_130258_(), buf.m_130258_(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                buf.readFloat(), buf.readBoolean());
    }

    public static void toBytes(NYCombatGrappleSyncMessage message, FriendlyByteBuf buf) {
        buf.m_130103_(message.sessionId);
        buf.m_130130_(message.attackerId);
        buf.m_130130_(message.victimId);
        // The phase travels as a one-byte ordinal read back as unsigned, 0 to 255, so inserting or
        // reordering CombatGrapplePhase constants changes the meaning of every value sent.
        buf.writeByte(message.phase.ordinal());
        buf.m_130103_(message.serverTick);
        buf.m_130103_(message.timeoutTick);
        buf.writeFloat(message.relativeX);
        buf.writeFloat(message.relativeY);
        buf.writeFloat(message.relativeZ);
        buf.writeFloat(message.victimYaw);
        buf.writeBoolean(message.ended);
    }

    public static void handle(NYCombatGrappleSyncMessage message, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> NYCombatGrappleClientState.apply(message.sessionId, message.attackerId, message.victimId,
                        message.phase, message.serverTick, message.timeoutTick, message.relativeX,
                        message.relativeY, message.relativeZ, message.victimYaw, message.ended)));
        context.setPacketHandled(true);
    }

    /**
     * An ordinal equal to values.length or larger yields CLEANUP instead of throwing
     * ArrayIndexOutOfBoundsException.
     */
    private static CombatGrapplePhase safePhase(int ordinal) {
        CombatGrapplePhase[] values = CombatGrapplePhase.values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : CombatGrapplePhase.CLEANUP;
    }
}
