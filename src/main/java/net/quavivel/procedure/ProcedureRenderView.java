package net.quavivel.procedure;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.network.QuavivelNetwork;

/**
 * Overrides one player's view for a while: a fog closing in from {@code fogStart} (a fraction of
 * the fog end) to {@code fogEnd} blocks in a given colour, and a field-of-view change. Owners
 * resend it every tick with a short duration, so it fades out on its own when they stop; a
 * duration of 0 clears it at once.
 */
public class ProcedureRenderView {
	/**
	 * @param mode 1 applies the fog, 0 leaves it off
	 * @param fogEnd distance in blocks where the fog is opaque
	 * @param durationTicks how long the override lasts; 0 clears it
	 * @param fovModifier multiplier added to 1 for the field of view (0 keeps it)
	 * @param fogStart start of the fog as a fraction of fogEnd
	 */
	public static void sendToPlayer(Player player, int mode, int fogEnd, int durationTicks, float fovModifier, float red, float green,
			float blue, float fogStart) {
		// Only a server player has a connection to send on; on the client there is nothing to do.
		if (player instanceof ServerPlayer serverPlayer)
			QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
					new Message(mode, fogEnd, durationTicks, fovModifier, red, green, blue, fogStart));
	}

	/** A coloured fog ending {@code fogEnd} blocks away, for {@code durationTicks}. */
	public static void changeFogForPlayer(ServerPlayer player, int fogEnd, int durationTicks, float red, float green, float blue, float fogStart) {
		// A field-of-view modifier of 0 leaves the view unchanged.
		sendToPlayer(player, 1, fogEnd, durationTicks, 0.0F, red, green, blue, fogStart);
	}

	public static class Message {
		private final int mode;
		private final int fogEnd;
		private final int duration;
		private final float fov;
		private final float red;
		private final float green;
		private final float blue;
		private final float fogStart;

		public Message(int mode, int fogEnd, int duration, float fov, float red, float green, float blue, float fogStart) {
			this.mode = mode;
			this.fogEnd = fogEnd;
			this.duration = duration;
			this.fov = fov;
			this.red = red;
			this.green = green;
			this.blue = blue;
			this.fogStart = fogStart;
		}

		public Message(FriendlyByteBuf buf) {
			// Reads in the order toBytes writes: three ints, then five floats.
			this(buf.readInt(), buf.readInt(), buf.readInt(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat());
		}

		/**
		 * This order must match the reading constructor.
		 */
		public static void toBytes(Message msg, FriendlyByteBuf buf) {
			buf.writeInt(msg.mode);
			buf.writeInt(msg.fogEnd);
			buf.writeInt(msg.duration);
			buf.writeFloat(msg.fov);
			buf.writeFloat(msg.red);
			buf.writeFloat(msg.green);
			buf.writeFloat(msg.blue);
			buf.writeFloat(msg.fogStart);
		}

		public static void handle(Message msg, Supplier<NetworkEvent.Context> ctx) {
			// Runs on the main thread, and only a client acts on it.
			ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientState.apply(msg)));
			ctx.get().setPacketHandled(true);
		}
	}

	private static class ClientState {
		private static Message current;
		private static long until;

		private static void apply(Message msg) {
			Minecraft minecraft = Minecraft.m_91087_();
			// With no level loaded the time falls back to 0; active() then drops the state anyway.
			long now = minecraft.f_91073_ != null ? minecraft.f_91073_.m_46467_() : 0L;
			// Each message replaces the previous one entirely. A duration of 0 or less clears it.
			current = msg.duration > 0 ? msg : null;
			// At game time 1000 with duration 5, the view stays active through time 1004.
			until = now + Math.max(0, msg.duration);
		}

		private static Message active() {
			Minecraft minecraft = Minecraft.m_91087_();
			// Expiry is checked when rendering. The state is cleared once game time reaches until,
			// or when no level exists.
			if (current == null || minecraft.f_91073_ == null || minecraft.f_91073_.m_46467_() >= until) {
				current = null;
				return null;
			}
			return current;
		}
	}

	@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
	public static class ClientHooks {
		@SubscribeEvent
		public static void onRenderFog(ViewportEvent.RenderFog event) {
			Message view = ClientState.active();
			// An fogEnd of 0 or less leaves the fog distance alone, but the colour is still
			// applied.
			if (view == null || view.mode != 1 || view.fogEnd <= 0)
				return;
			event.setFarPlaneDistance(view.fogEnd);
			// fogStart is clamped to 0..1. With fogEnd 20 and fogStart 0.25, the fog begins at 5
			// blocks.
			event.setNearPlaneDistance(view.fogEnd * Math.max(0.0F, Math.min(1.0F, view.fogStart)));
			// Cancelling the event is what makes the distances set above take effect.
			event.setCanceled(true);
		}

		@SubscribeEvent
		public static void onFogColor(ViewportEvent.ComputeFogColor event) {
			Message view = ClientState.active();
			if (view == null || view.mode != 1)
				return;
			event.setRed(view.red);
			event.setGreen(view.green);
			event.setBlue(view.blue);
		}

		@SubscribeEvent
		public static void onFov(ViewportEvent.ComputeFov event) {
			Message view = ClientState.active();
			if (view != null && view.fov != 0.0F)
				event.setFOV(event.getFOV() * (1.0D + view.fov));
		}
	}

	private ProcedureRenderView() {
	}
}
