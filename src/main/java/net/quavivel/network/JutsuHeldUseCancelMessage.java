/*
 * Has no payload: the packet's arrival is the whole request, so the constructors and toBytes read
 * and write nothing. On the server thread it asks JutsuRowSwap to cancel the sender's held cast.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.item.JutsuRowSwap;

/**
 * Client-to-server request to end the jutsu cast being held without casting it.
 */
public class JutsuHeldUseCancelMessage {
	public JutsuHeldUseCancelMessage() {
	}

	public JutsuHeldUseCancelMessage(FriendlyByteBuf buf) {
	}

	public static void toBytes(JutsuHeldUseCancelMessage msg, FriendlyByteBuf buf) {
	}

	public static void handle(JutsuHeldUseCancelMessage msg, Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> {
			ServerPlayer player = ctx.get().getSender();
			// A packet without a sending player is ignored.
			if (player != null)
				JutsuRowSwap.cancelHeldUse(player);
		});
		ctx.get().setPacketHandled(true);
	}
}
