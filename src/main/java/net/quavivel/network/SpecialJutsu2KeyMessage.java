/*
 * Carries one boolean for key down or up. The server passes it, with the sender, to
 * ProcedureSpecialJutsu2OnKeyPressed once the work runs on the game thread.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.procedure.ProcedureSpecialJutsu2OnKeyPressed;

/**
 * Client-to-server press or release of the special jutsu 2 key (F).
 */
public class SpecialJutsu2KeyMessage {
	private final boolean pressed;

	public SpecialJutsu2KeyMessage(boolean pressed) {
		this.pressed = pressed;
	}

	public SpecialJutsu2KeyMessage(FriendlyByteBuf buf) {
		// Reads the single boolean in the order toBytes writes it.
		this.pressed = buf.readBoolean();
	}

	public static void toBytes(SpecialJutsu2KeyMessage msg, FriendlyByteBuf buf) {
		buf.writeBoolean(msg.pressed);
	}

	public static void handle(SpecialJutsu2KeyMessage msg, Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> {
			ServerPlayer player = ctx.get().getSender();
			if (player != null)
				ProcedureSpecialJutsu2OnKeyPressed.execute(player, msg.pressed);
		});
		ctx.get().setPacketHandled(true);
	}
}
