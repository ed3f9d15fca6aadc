/*
 * Carries one NYCombatInputType as its ordinal, using LIGHT for a null input or an ordinal outside
 * the enum's range.
 */
package net.quavivel.combat.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.combat.core.NYCombatInputType;

public class NYCombatInputMessage {
    private final NYCombatInputType input;

    public NYCombatInputMessage(NYCombatInputType input) {
        this.input = input == null ? NYCombatInputType.LIGHT : input;
    }

    public NYCombatInputMessage(FriendlyByteBuf buf) {
        int ordinal = buf.m_130242_();
        NYCombatInputType[] values = NYCombatInputType.values();
        // A negative ordinal, or one equal to values.length or larger, decodes as LIGHT instead of
        // throwing.
        this.input = ordinal >= 0 && ordinal < values.length ? values[ordinal] : NYCombatInputType.LIGHT;
    }

    public static void toBytes(NYCombatInputMessage message, FriendlyByteBuf buf) {
        // The ordinal is the only value on the wire, so the declaration order of NYCombatInputType
        // must match on both ends.
        buf.m_130130_(message.input.ordinal());
    }

    public static void handle(NYCombatInputMessage message, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().setPacketHandled(true);
    }
}
