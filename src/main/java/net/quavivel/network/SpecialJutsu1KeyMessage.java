/*
 * Carries one boolean telling whether the key is down. The server hands it, with the sender, to
 * ProcedureSpecialJutsu1OnKeyPressed on the game thread, so that procedure decides what a press or
 * a release does.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.procedure.ProcedureSpecialJutsu1OnKeyPressed;

/**
 * Client-to-server press (resent while held) or release of the special jutsu 1 key (R).
 */
public class SpecialJutsu1KeyMessage {
	private final boolean pressed;

	public SpecialJutsu1KeyMessage(boolean pressed) {
		this.pressed = pressed;
	}

	public SpecialJutsu1KeyMessage(FriendlyByteBuf buf) {
		// Must read exactly what toBytes writes, a single boolean, or the stream falls out of
		// step.
		this.pressed = buf.readBoolean();
	}

	public static void toBytes(SpecialJutsu1KeyMessage msg, FriendlyByteBuf buf) {
		buf.writeBoolean(msg.pressed);
	}

	public static void handle(SpecialJutsu1KeyMessage msg, Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> {
			ServerPlayer player = ctx.get().getSender();
			if (player != null)
				ProcedureSpecialJutsu1OnKeyPressed.execute(player, msg.pressed);
		});
		ctx.get().setPacketHandled(true);
	}
}
