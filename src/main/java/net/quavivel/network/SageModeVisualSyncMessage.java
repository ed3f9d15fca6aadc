/*
 * Sends an entity id and a CompoundTag of sage-mode visual data to the client, where handle passes
 * the whole message to ClientPacketHandlers. The data field is never null, because both
 * constructors replace a null tag with an empty one.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.client.ClientPacketHandlers;

public class SageModeVisualSyncMessage {
	public final int entityId;
	public final CompoundTag data;

	public SageModeVisualSyncMessage(int entityId, CompoundTag data) {
		this.entityId = entityId;
		this.data = data == null ? new CompoundTag() : data.m_6426_();
	}

	public SageModeVisualSyncMessage(FriendlyByteBuf buf) {
		this.entityId = buf.m_130242_();
		CompoundTag read = buf.m_130260_();
		// A null tag read from the buffer also becomes an empty tag, so the client handler can use
		// data without a null check.
		this.data = read == null ? new CompoundTag() : read;
	}

	public void toBytes(FriendlyByteBuf buf) {
		buf.m_130130_(this.entityId);
		buf.m_130079_(this.data);
	}

	public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		// unsafeRunWhenOn runs the handler only on the client side, so a server that receives this
		// message does nothing with it.
		context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
				() -> () -> ClientPacketHandlers.handleSageModeVisualSyncMessage(this)));
		context.setPacketHandled(true);
	}
}
