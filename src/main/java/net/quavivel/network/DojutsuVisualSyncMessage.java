/*
 * Tells clients which eye items an entity shows, so they can render them. The fields are set once
 * at construction and read on the client by ClientPacketHandlers, after handle queues that work on
 * the game thread.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.client.ClientPacketHandlers;
import net.quavivel.item.DojutsuSlotInventory;

/**
 * Server-to-tracking-clients: the eye items an entity shows, for rendering; written as entity
 * id, left stack, right stack and active eye id.
 */
public class DojutsuVisualSyncMessage {
	public final int entityId;
	public final ItemStack left;
	public final ItemStack right;
	public final DojutsuSlotInventory.Eye activeEye;

	public DojutsuVisualSyncMessage(int entityId, ItemStack left, ItemStack right, DojutsuSlotInventory.Eye activeEye) {
		this.entityId = entityId;
		this.left = left;
		this.right = right;
		this.activeEye = activeEye;
	}

	public DojutsuVisualSyncMessage(FriendlyByteBuf buf) {
		// Reads in the order toBytes writes: a varint entity id, the left stack, the right stack,
		// then the eye id, which Eye.byId turns back into an Eye.
		this(buf.m_130242_(), buf.m_130267_(), buf.m_130267_(), DojutsuSlotInventory.Eye.byId(buf.m_130242_()));
	}

	public static void toBytes(DojutsuVisualSyncMessage msg, FriendlyByteBuf buf) {
		buf.m_130130_(msg.entityId);
		buf.m_130055_(msg.left);
		buf.m_130055_(msg.right);
		// activeEye must be non-null when sending, since its id is written.
		buf.m_130130_(msg.activeEye.id());
	}

	public static void handle(DojutsuVisualSyncMessage msg, Supplier<NetworkEvent.Context> ctx) {
		// The handler runs only on a physical client.
		ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleDojutsuVisualSyncMessage(msg)));
		ctx.get().setPacketHandled(true);
	}
}
