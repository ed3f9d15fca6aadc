/*
 * An empty packet whose arrival alone reports the page view. The server passes the sender to
 * NydoTutorialSystem on the game thread, so tutorial progress is updated there rather than on the
 * network thread.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.tutorial.NydoTutorialSystem;

/**
 * Client-to-server notice that the ninja card's jutsu pack page was opened, for the tutorial.
 */
public class NydoTutorialJutsuPackViewedMessage {
	public NydoTutorialJutsuPackViewedMessage() {
	}

	public NydoTutorialJutsuPackViewedMessage(FriendlyByteBuf buf) {
	}

	public static void toBytes(NydoTutorialJutsuPackViewedMessage msg, FriendlyByteBuf buf) {
	}

	public static void handle(NydoTutorialJutsuPackViewedMessage msg, Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> {
			ServerPlayer player = ctx.get().getSender();
			// Skipped when no sending player is attached.
			if (player != null)
				NydoTutorialSystem.onJutsuPackViewed(player);
		});
		ctx.get().setPacketHandled(true);
	}
}
