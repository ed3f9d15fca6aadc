/*
 * Carries no data. Each arrival steps the sender's shadow clone command once, through
 * KageBunshinModeManager on the server thread, so two presses step it twice.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.system.KageBunshinModeManager;

/**
 * Client-to-server: with the shadow clone jutsu selected, step to the next clone command.
 */
public class KageBunshinModeMessage {
	public KageBunshinModeMessage() {
	}

	public KageBunshinModeMessage(FriendlyByteBuf buf) {
	}

	public static void toBytes(KageBunshinModeMessage msg, FriendlyByteBuf buf) {
	}

	public static void handle(KageBunshinModeMessage msg, Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> {
			ServerPlayer player = ctx.get().getSender();
			if (player != null)
				KageBunshinModeManager.cycleSelectedMode(player);
		});
		// Marked handled at once; the work itself runs later on the main thread.
		ctx.get().setPacketHandled(true);
	}
}
