package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.entity.EntityHydrification;

/**
 * Client-to-server press or release of hydrification key 1 (R, water body) or 2 (F, big arm),
 * handed to the sender's own hydrification entity (its id is kept in the sender's data).
 */
public class HydrificationKeyMessage {
	private final int key;
	private final boolean pressed;

	public HydrificationKeyMessage(int key, boolean pressed) {
		this.key = key;
		this.pressed = pressed;
	}

	public HydrificationKeyMessage(FriendlyByteBuf buf) {
		// Only the low 8 bits of the key travel, and they are read back signed. Keys 1 and 2 fit.
		this.key = buf.readByte();
		this.pressed = buf.readBoolean();
	}

	public static void toBytes(HydrificationKeyMessage msg, FriendlyByteBuf buf) {
		buf.writeByte(msg.key);
		buf.writeBoolean(msg.pressed);
	}

	public static void handle(HydrificationKeyMessage msg, Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> {
			ServerPlayer player = ctx.get().getSender();
			if (player == null)
				return;
			// The entity is looked up by the id stored in the sender's own data.
			Entity entity = player.m_9236_().m_6815_(player.getPersistentData().m_128451_(EntityHydrification.ID_KEY));
			// Nothing happens unless the entity is a hydrification entity whose user is the
			// sender, so a player can only drive their own.
			if (entity instanceof EntityHydrification.EC hydrification && hydrification.getUser() == player)
				hydrification.setHydrificationKey(msg.key, msg.pressed);
		});
		ctx.get().setPacketHandled(true);
	}
}
