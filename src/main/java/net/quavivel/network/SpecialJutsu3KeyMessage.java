package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.procedure.DojutsuSpecialKeyHoldBridge;

/**
 * Client-to-server press or release of the special jutsu 3 key (C); while it is held the hold bridge
 * runs the jutsu every tick.
 */
public class SpecialJutsu3KeyMessage {
	private final boolean pressed;

	public SpecialJutsu3KeyMessage(boolean pressed) {
		this.pressed = pressed;
	}

	public SpecialJutsu3KeyMessage(FriendlyByteBuf buf) {
		this.pressed = buf.readBoolean();
	}

	public static void toBytes(SpecialJutsu3KeyMessage msg, FriendlyByteBuf buf) {
		buf.writeBoolean(msg.pressed);
	}

	public static void handle(SpecialJutsu3KeyMessage msg, Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> {
			ServerPlayer player = ctx.get().getSender();
			// Sets the held state on press and clears it on release. The bridge, not this message,
			// runs the jutsu each tick.
			if (player != null)
				DojutsuSpecialKeyHoldBridge.setSpecialJutsu3(player, msg.pressed);
		});
		ctx.get().setPacketHandled(true);
	}
}
