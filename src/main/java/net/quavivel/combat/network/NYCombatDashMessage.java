/*
 * Carries one CombatDashDirection, with FORWARD used when none is given.
 */
package net.quavivel.combat.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.combat.core.CombatDashDirection;

public final class NYCombatDashMessage {
    private final CombatDashDirection direction;

    public NYCombatDashMessage(CombatDashDirection direction) {
        // The null fallback guarantees toBytes always has an enum constant to write.
        this.direction = direction == null ? CombatDashDirection.FORWARD : direction;
    }

    public NYCombatDashMessage(FriendlyByteBuf buf) {
        // The class passed here must be the same enum type that toBytes writes, or the decoded
        // value will not match.
        this.direction = buf.m_130066_(CombatDashDirection.class);
    }

    public static void toBytes(NYCombatDashMessage message, FriendlyByteBuf buf) {
        buf.m_130068_(message.direction);
    }

    public static void handle(NYCombatDashMessage message, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().setPacketHandled(true);
    }
}
