/*
 * Carries the whole dojutsu slot inventory as one compound tag, sent from the server to its owning
 * client. The tag is written and read as NBT. handle then passes the message to
 * ClientPacketHandlers on the game thread.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.client.ClientPacketHandlers;

/**
 * Server-to-owner snapshot of the whole dojutsu slot inventory.
 */
public class DojutsuSlotSyncMessage {
	public final CompoundTag data;

	public DojutsuSlotSyncMessage(CompoundTag data) {
		this.data = data;
	}

	public DojutsuSlotSyncMessage(FriendlyByteBuf buf) {
		this.data = buf.m_130260_();
	}

	public static void toBytes(DojutsuSlotSyncMessage msg, FriendlyByteBuf buf) {
		buf.m_130079_(msg.data);
	}

	public static void handle(DojutsuSlotSyncMessage msg, Supplier<NetworkEvent.Context> ctx) {
		// DistExecutor runs the client-only handler only on a physical client, so a dedicated
		// server never loads it.
		ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleDojutsuSlotSyncMessage(msg)));
		ctx.get().setPacketHandled(true);
	}
}
