package net.quavivel.combat.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.combat.core.NYCombatManager;

/**
 * Client-to-server: switch combat mode on or off.
 */
public class NYCombatToggleMessage {
	public NYCombatToggleMessage() {
	}

	public NYCombatToggleMessage(FriendlyByteBuf buf) {
	}

	public static void toBytes(NYCombatToggleMessage msg, FriendlyByteBuf buf) {
	}

	public static void handle(NYCombatToggleMessage msg, Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> {
			ServerPlayer player = ctx.get().getSender();
			if (player != null)
				NYCombatManager.toggle(player);
		});
		ctx.get().setPacketHandled(true);
	}
}
