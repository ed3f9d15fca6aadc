/*
 * Sends an ability slot and its pressed and canceled flags from a sender to the server, where
 * handle forwards them to SusanooAbilitySystem.handleKey for the sending player.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.susanoo.SusanooAbilitySystem;

public class SusanooAbilityKeyMessage {
	private final int slot;
	private final boolean pressed;
	private final boolean canceled;

	public SusanooAbilityKeyMessage(int slot, boolean pressed, boolean canceled) {
		this.slot = slot;
		this.pressed = pressed;
		this.canceled = canceled;
	}

	public SusanooAbilityKeyMessage(FriendlyByteBuf buf) {
		// Java evaluates arguments from left to right, so the reads happen in the order slot,
		// pressed, canceled, which matches the order toBytes writes them.
		this(buf.m_130242_(), buf.readBoolean(), buf.readBoolean());
	}

	public void toBytes(FriendlyByteBuf buf) {
		buf.m_130130_(this.slot);
		buf.writeBoolean(this.pressed);
		buf.writeBoolean(this.canceled);
	}

	public void handle(Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			// The key is forwarded only when a sender exists and m_46805_ on its level returns
			// true for the player's position. In any other case the message is dropped without a
			// reply.
			if (player != null && player.m_9236_().m_46805_(player.m_20183_())) {
				SusanooAbilitySystem.handleKey(player, this.slot, this.pressed, this.canceled);
			}
		});
		context.setPacketHandled(true);
	}
}
