package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.client.inspect.InspectClientState;
import net.quavivel.inspect.InspectProviders;
import net.quavivel.inspect.InspectSnapshot;

/**
 * The look-at inspect card: the client asks about the entity it looks at, the server answers with
 * the snapshot its providers build for that observer (empty for an unknown, hidden or too distant
 * target).
 */
public final class InspectMessages {
	/** Client reach is 24 blocks; the server allows a little more for movement in between. */
	private static final double MAX_DISTANCE = 32.0D;

	private InspectMessages() {
	}

	/**
	 * Sent by the client with the id of the entity it looks at.
	 */
	public static class Request {
		private final int entityId;

		public Request(int entityId) {
			this.entityId = entityId;
		}

		public Request(FriendlyByteBuf buf) {
			this.entityId = buf.m_130242_();
		}

		public static void toBytes(Request msg, FriendlyByteBuf buf) {
			buf.m_130130_(msg.entityId);
		}

		public static void handle(Request msg, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> {
				ServerPlayer player = ctx.get().getSender();
				if (player == null)
					return;
				Entity target = player.m_9236_().m_6815_(msg.entityId);
				// The squared distance is compared with 32 × 32 = 1024. A missing target, or one
				// beyond 32 blocks, gets the empty snapshot and the providers never run.
				InspectSnapshot snapshot = target != null && target.m_20280_(player) <= MAX_DISTANCE * MAX_DISTANCE
						? InspectProviders.build(player, target)
						: InspectSnapshot.EMPTY;
				// The server always answers, with EMPTY when nothing is found, so every request
				// gets a reply.
				QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new Response(snapshot));
			});
			ctx.get().setPacketHandled(true);
		}
	}

	public static class Response {
		private final InspectSnapshot snapshot;

		public Response(InspectSnapshot snapshot) {
			this.snapshot = snapshot;
		}

		public Response(FriendlyByteBuf buf) {
			// Must read exactly what write puts out in toBytes.
			this.snapshot = InspectSnapshot.read(buf);
		}

		public static void toBytes(Response msg, FriendlyByteBuf buf) {
			msg.snapshot.write(buf);
		}

		public static void handle(Response msg, Supplier<NetworkEvent.Context> ctx) {
			// The snapshot reaches the client state only on the client, on its main thread.
			ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> InspectClientState.accept(msg.snapshot)));
			ctx.get().setPacketHandled(true);
		}
	}
}
