/*
 * Shakes the camera of nearby or chosen players. Server-side calls send a Message carrying a
 * duration in ticks and a maximum offset, and the client handler stores these in ClientState.
 * ClientHooks reads that state on every ComputeCameraAngles event and jitters yaw, pitch and roll
 * until the stored end tick has passed. The jitter fades out over the final ticks along a
 * smoothstep curve.
 */
package net.quavivel.procedure;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.network.QuavivelNetwork;

public class ProcedureCameraShake {
	/**
	 * Does nothing unless world is a ServerLevel; otherwise the packet goes to players that
	 * PacketDistributor.NEAR finds within range of the point in that level's dimension.
	 */
	public static void sendToClients(Level world, double x, double y, double z, double range, int durationTicks, float maxOffset) {
		if (world instanceof ServerLevel serverLevel) {
			QuavivelNetwork.PACKET_HANDLER.send(
					PacketDistributor.NEAR.with(
							() -> new PacketDistributor.TargetPoint(x, y, z, range, serverLevel.m_46472_())),
					new Message(durationTicks, maxOffset));
		}
	}

	public static void sendToClient(Player player, int durationTicks, float maxOffset) {
		if (player instanceof ServerPlayer serverPlayer) {
			QuavivelNetwork.PACKET_HANDLER.send(
					PacketDistributor.PLAYER.with(() -> serverPlayer),
					new Message(durationTicks, maxOffset));
			return;
		}
		// A player that is not a ServerPlayer gets no packet and is shaken locally through
		// ClientAccess when this check passes.
		if (player.m_9236_().m_5776_())
			ClientAccess.apply(durationTicks, maxOffset);
	}

	public static void sendCombatImpact(LivingEntity attacker, LivingEntity target, int durationTicks, float maxOffset) {
		if (attacker instanceof ServerPlayer attackerPlayer)
			sendToClient(attackerPlayer, durationTicks, maxOffset);
		// The target is skipped when its m_20148_ equals the attacker's, so an entity hitting
		// itself is shaken once, not twice.
		if (target instanceof ServerPlayer targetPlayer && (attacker == null || !targetPlayer.m_20148_().equals(attacker.m_20148_())))
			sendToClient(targetPlayer, durationTicks, maxOffset);
	}

	public static class Message {
		private final int duration;
		private final float scale;

		public Message(int duration, float scale) {
			this.duration = duration;
			this.scale = scale;
		}

		public Message(FriendlyByteBuf buffer) {
			this.duration = buffer.readInt();
			this.scale = buffer.readFloat();
		}

		/**
		 * Writes in the order the buffer constructor reads, int then float; both sides must change
		 * together.
		 */
		public static void toBytes(Message message, FriendlyByteBuf buffer) {
			buffer.writeInt(message.duration);
			buffer.writeFloat(message.scale);
		}

		public static void handle(Message message, Supplier<NetworkEvent.Context> contextSupplier) {
			// The work is queued instead of run directly in the handler, and DistExecutor keeps
			// ClientAccess, which touches Minecraft, from running outside the client.
			contextSupplier.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientAccess.apply(message.duration, message.scale)));
			contextSupplier.get().setPacketHandled(true);
		}
	}

	private static class ClientAccess {
		private static void apply(int duration, float scale) {
			Minecraft minecraft = Minecraft.m_91087_();
			// With no client level loaded, timing starts from tick 0.
			long gameTime = minecraft.f_91073_ != null ? minecraft.f_91073_.m_46467_() : 0L;
			ClientState.shakeStart = gameTime;
			// shakeDuration holds the absolute end tick, not a length; totalDuration keeps the
			// length, floored at 1, for the fade window.
			ClientState.shakeDuration = gameTime + duration;
			ClientState.shakeScale = scale;
			ClientState.totalDuration = Math.max(1, duration);
		}
	}

	@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
	public static class ClientHooks {
		@SubscribeEvent
		public static void onShake(ViewportEvent.ComputeCameraAngles event) {
			Minecraft minecraft = Minecraft.m_91087_();
			if (minecraft.f_91073_ != null && ClientState.shakeDuration > minecraft.f_91073_.m_46467_()) {
				long gameTime = minecraft.f_91073_.m_46467_();
				float remaining = (float) (ClientState.shakeDuration - gameTime);
				// The fade window is 35% of the length, clamped to 1..20 ticks. For 40 ticks it is
				// 14, so fade stays 1 until 14 ticks remain. At 3.5 ticks left fade is 0.25, which
				// smoothstep turns into 0.15625.
				float fadeDuration = Math.min(20f, Math.max(1f, ClientState.totalDuration * 0.35f));
				float fade = Math.min(1f, remaining / fadeDuration);
				fade = fade * fade * (3f - 2f * fade);
				float shake = ClientState.shakeScale * fade;
				// Each axis draws its own random offset in [-shake/2, shake/2) on every event.
				event.setYaw(event.getYaw() + ((float) Math.random() - 0.5F) * shake);
				event.setPitch(event.getPitch() + ((float) Math.random() - 0.5F) * shake);
				event.setRoll(event.getRoll() + ((float) Math.random() - 0.5F) * shake);
			}
		}
	}

	private static class ClientState {
		private static long shakeStart;
		private static long shakeDuration;
		private static float shakeScale;
		private static int totalDuration;
	}

	private ProcedureCameraShake() {}
}
