/*
 * Carries a single boolean guard flag, written and read as one boolean value.
 */
package net.quavivel.combat.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class NYCombatGuardMessage {
    private final boolean active;

    public NYCombatGuardMessage(boolean active) {
        this.active = active;
    }

    public NYCombatGuardMessage(FriendlyByteBuf buf) {
        // Must stay paired with the single writeBoolean in toBytes; no other fields follow.
        this.active = buf.readBoolean();
    }

    public static void toBytes(NYCombatGuardMessage message, FriendlyByteBuf buf) {
        buf.writeBoolean(message.active);
    }

    public static void handle(NYCombatGuardMessage message, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().setPacketHandled(true);
    }
}
