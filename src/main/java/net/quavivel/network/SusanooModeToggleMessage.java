/*
 * An empty packet: its arrival flips the sender's Susanoo mode through SusanooAbilitySystem on the
 * server thread. Each packet toggles once, so two packets cancel out.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.susanoo.SusanooAbilitySystem;

/**
 * Client-to-server: switch the Susanoo power mode on or off.
 */
public class SusanooModeToggleMessage {
	public SusanooModeToggleMessage() {
	}

	public SusanooModeToggleMessage(FriendlyByteBuf buf) {
	}

	public static void toBytes(SusanooModeToggleMessage msg, FriendlyByteBuf buf) {
	}

	public static void handle(SusanooModeToggleMessage msg, Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> {
			ServerPlayer player = ctx.get().getSender();
			// Packets without a sending player do nothing.
			if (player != null)
				SusanooAbilitySystem.toggleMode(player);
		});
		ctx.get().setPacketHandled(true);
	}
}
