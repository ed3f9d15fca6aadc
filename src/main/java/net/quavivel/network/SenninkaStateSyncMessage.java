/*
 * Sends an entity id and a CompoundTag of Senninka state to the client, where the static handle
 * passes the message to ClientPacketHandlers. Null tags become empty tags on both construction
 * paths, and the read order matches the write order in toBytes.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.client.ClientPacketHandlers;

public class SenninkaStateSyncMessage {
	public final int entityId;
	public final CompoundTag data;

	public SenninkaStateSyncMessage(int entityId, CompoundTag data) {
		this.entityId = entityId;
		this.data = data == null ? new CompoundTag() : data.m_6426_();
	}

	public SenninkaStateSyncMessage(FriendlyByteBuf buf) {
		this.entityId = buf.m_130242_();
		CompoundTag read = buf.m_130260_();
		this.data = read == null ? new CompoundTag() : read;
	}

	public void toBytes(FriendlyByteBuf buf) {
		buf.m_130130_(this.entityId);
		buf.m_130079_(this.data);
	}

	/**
	 * The handler is static and takes the message as its first argument, so it must be registered
	 * in that form.
	 */
	public static void handle(SenninkaStateSyncMessage msg, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
				() -> () -> ClientPacketHandlers.handleSenninkaStateSyncMessage(msg)));
		context.setPacketHandled(true);
	}
}
