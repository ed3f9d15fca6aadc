package net.quavivel;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.client.PlayerInputClient;
import net.quavivel.network.QuavivelNetwork;

/**
 * Input hand-over: a player's client can drive other entities (the "handlers" it was told to copy
 * input to). Its movement keys and mouse go to the server as packets naming the driven entity; an
 * entity implementing {@link Hook.IHandler} acts on them, and a driven player has them replayed on
 * its own client.
 */
public class PlayerInput {

	public static class Hook {

		/** An entity that can be driven by a player's input. */
		public interface IHandler {
			void handleMovementInput(MovementPacket input, ServerPlayer controller);

			void handleMouseInput(MousePacket input, ServerPlayer controller);
		}

		/** Server side: hands a packet to its driven entity, or replays it on a driven player's client. */
		private static void route(Supplier<NetworkEvent.Context> ctx, int handle, Object packet, Runnable onClient) {
			// A null sender means the packet came from the server, so this is a driven player's
			// client and the input is replayed locally.
			ServerPlayer sender = ctx.get().getSender();
			if (sender == null) {
				DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> onClient);
				return;
			}
			// Looked up in the sender's own level, so entities in other dimensions are not found.
			Entity entity = sender.m_9236_().m_6815_(handle);
			// A player never drives itself, which also stops a packet from bouncing back to its
			// sender.
			if (entity == null || entity == sender)
				return;
			// Players are checked before IHandler. A driven player gets the same packet and
			// reaches the null-sender branch on its client.
			if (entity instanceof ServerPlayer driven) {
				QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> driven), packet);
			} else if (entity instanceof IHandler handler) {
				if (packet instanceof MovementPacket movement)
					handler.handleMovementInput(movement, sender);
				else if (packet instanceof MousePacket mouse)
					handler.handleMouseInput(mouse, sender);
			}
		}

		public record MovementPacket(int handle, float moveStrafe, float moveForward, boolean forwardKeyDown, boolean backKeyDown,
				boolean leftKeyDown, boolean rightKeyDown, boolean jump, boolean sneak) {
			public MovementPacket(FriendlyByteBuf buf) {
				// The read order must match toBytes.
				this(buf.m_130242_(), buf.readFloat(), buf.readFloat(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
						buf.readBoolean(), buf.readBoolean(), buf.readBoolean());
			}

			public static void toBytes(MovementPacket msg, FriendlyByteBuf buf) {
				buf.m_130130_(msg.handle);
				buf.writeFloat(msg.moveStrafe);
				buf.writeFloat(msg.moveForward);
				buf.writeBoolean(msg.forwardKeyDown);
				buf.writeBoolean(msg.backKeyDown);
				buf.writeBoolean(msg.leftKeyDown);
				buf.writeBoolean(msg.rightKeyDown);
				buf.writeBoolean(msg.jump);
				buf.writeBoolean(msg.sneak);
			}

			public static void handle(MovementPacket msg, Supplier<NetworkEvent.Context> ctx) {
				ctx.get().enqueueWork(() -> route(ctx, msg.handle, msg, () -> PlayerInputClient.applyMovementInput(msg)));
				ctx.get().setPacketHandled(true);
			}
		}

		public record MousePacket(int handle, int dx, int dy, boolean attackPressed, boolean useItemPressed) {
			public MousePacket(FriendlyByteBuf buf) {
				this(buf.m_130242_(), buf.readInt(), buf.readInt(), buf.readBoolean(), buf.readBoolean());
			}

			public static void toBytes(MousePacket msg, FriendlyByteBuf buf) {
				buf.m_130130_(msg.handle);
				buf.writeInt(msg.dx);
				buf.writeInt(msg.dy);
				buf.writeBoolean(msg.attackPressed);
				buf.writeBoolean(msg.useItemPressed);
			}

			public static void handle(MousePacket msg, Supplier<NetworkEvent.Context> ctx) {
				ctx.get().enqueueWork(() -> route(ctx, msg.handle, msg, () -> PlayerInputClient.applyMouseInput(msg)));
				ctx.get().setPacketHandled(true);
			}
		}

		/**
		 * Server to client: start ({@code copy}) or stop copying this client's input to {@code handlerId};
		 * -1 halts or frees the player's own input, 0 with !copy clears every handler.
		 */
		public record CopyInput(int handlerId, boolean copy) {
			public CopyInput(FriendlyByteBuf buf) {
				// The handler id is a plain int here, unlike the varint handles, so -1 and 0
				// arrive as sent.
				this(buf.readInt(), buf.readBoolean());
			}

			public static void toBytes(CopyInput msg, FriendlyByteBuf buf) {
				buf.writeInt(msg.handlerId);
				buf.writeBoolean(msg.copy);
			}

			public static void handle(CopyInput msg, Supplier<NetworkEvent.Context> ctx) {
				ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> PlayerInputClient.applyCopyInput(msg.handlerId, msg.copy)));
				ctx.get().setPacketHandled(true);
			}
		}
	}
}
