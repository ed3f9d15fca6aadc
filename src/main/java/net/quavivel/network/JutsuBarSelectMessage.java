package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.item.JutsuRowSwap;

/**
 * Client-to-server: a hotbar key pressed while the jutsu row is active selects that bar slot
 * (0 clears the selection, n selects pack slot n-1).
 */
public class JutsuBarSelectMessage {
	private final int barIndex;

	public JutsuBarSelectMessage(int barIndex) {
		this.barIndex = barIndex;
	}

	public JutsuBarSelectMessage(FriendlyByteBuf buf) {
		this.barIndex = buf.m_130242_();
	}

	public static void toBytes(JutsuBarSelectMessage msg, FriendlyByteBuf buf) {
		buf.m_130130_(msg.barIndex);
	}

	public static void handle(JutsuBarSelectMessage msg, Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> {
			ServerPlayer player = ctx.get().getSender();
			// The index is passed on as received. Following the class comment, 3 selects pack slot
			// 2 and 0 clears the selection.
			if (player != null && !player.m_5833_())
				JutsuRowSwap.selectBarSlot(player, msg.barIndex);
		});
		ctx.get().setPacketHandled(true);
	}
}
