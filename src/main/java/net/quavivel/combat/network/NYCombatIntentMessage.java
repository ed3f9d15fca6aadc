/*
 * Carries a client's CombatInputIntent to the server and hands it to CombatInputRouter.route for
 * the sending player. The buffer constructor decodes fields in the order toBytes encodes them,
 * mapping unknown type and direction bytes to LIGHT and NEUTRAL through enumValue. handle does the
 * routing on the server main thread and drops the message when there is no sender.
 */
package net.quavivel.combat.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.combat.input.CombatInputDirection;
import net.quavivel.combat.input.CombatInputIntent;
import net.quavivel.combat.input.CombatInputRouter;
import net.quavivel.combat.input.CombatIntentType;

public final class NYCombatIntentMessage {
    private final CombatInputIntent intent;

    public NYCombatIntentMessage(CombatInputIntent intent) {
        // A null intent becomes a default built with the seven-argument constructor: sequence 0,
        // tick 0, LIGHT, not pressed, NEUTRAL, no flags and an empty predicted action id.
        this.intent = intent == null ? new CombatInputIntent(0L, 0, CombatIntentType.LIGHT, false,
                CombatInputDirection.NEUTRAL, 0, "") : intent;
    }

    public NYCombatIntentMessage(FriendlyByteBuf buf) {
        long sequence = buf.m_130258_();
        int clientTick = buf.m_130242_();
        // Type and direction each arrive as one unsigned byte, 0 to 255; values past the enum's
        // range fall back instead of throwing.
        CombatIntentType type = enumValue(CombatIntentType.values(), buf.readUnsignedByte(), CombatIntentType.LIGHT);
        boolean pressed = buf.readBoolean();
        CombatInputDirection direction = enumValue(CombatInputDirection.values(), buf.readUnsignedByte(),
                CombatInputDirection.NEUTRAL);
        int flags = buf.m_130242_();
        // 64 must match the value passed with the predicted action id in toBytes.
        String predicted = buf.m_130136_(64);
        int predictedTarget = buf.m_130242_();
        this.intent = new CombatInputIntent(sequence, clientTick, type, pressed, direction, flags, predicted,
                predictedTarget);
    }

    public static void toBytes(NYCombatIntentMessage message, FriendlyByteBuf buf) {
        CombatInputIntent intent = message.intent;
        buf.m_130103_(intent.sequenceId());
        buf.m_130130_(intent.clientTick());
        buf.writeByte(intent.type().ordinal());
        buf.writeBoolean(intent.pressed());
        buf.writeByte(intent.direction().ordinal());
        buf.m_130130_(intent.flags());
        buf.m_130072_(intent.predictedActionId(), 64);
        // The predicted target is written last and read last; any new field must keep both sides
        // in step.
        buf.m_130130_(intent.predictedTargetId());
    }

    public static void handle(NYCombatIntentMessage message, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // With no sending player, nothing is routed.
            if (player != null) CombatInputRouter.route(player, message.intent);
        });
        context.setPacketHandled(true);
    }

    /**
     * Shared bounds check for both enums; e.g. ordinal 9 against a three-constant enum returns the
     * fallback.
     */
    private static <E> E enumValue(E[] values, int ordinal, E fallback) {
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : fallback;
    }
}
