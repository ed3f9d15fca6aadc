/*
 * Adds a learnable mid-air step for ninja players that costs chakra. A client sends LearnMessage
 * to unlock it from a held scroll, or RequestMessage to perform it. Both handlers queue work on
 * the server thread. On success the server sets velocity, plays effects and sends AcceptedMessage
 * so nearby clients animate the step. State lives in the player's persistent data under four keys:
 * the unlock flag, which survives cloning, and three per-jump keys that onPlayerTick drops
 * whenever shouldResetAirUse holds.
 */
package net.quavivel;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.client.NinjaDoubleJumpClient;
import net.quavivel.gui.GuiNinjaScroll;
import net.quavivel.init.ModPassiveItems;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemDoton;
import net.quavivel.network.QuavivelNetwork;

@Mod.EventBusSubscriber(modid = "voidscythe")
public final class NinjaDoubleJump {
	/**
	 * Set by unlock and copied by onClone. It is the only key carried over to the cloned player.
	 */
	public static final String UNLOCKED_KEY = "quavivel:chakra_step_unlocked";
	/**
	 * Set by request after a step and dropped by onPlayerTick once shouldResetAirUse holds, so one
	 * step is allowed per airborne stretch.
	 */
	private static final String USED_IN_AIR_KEY = "quavivel:chakra_step_used_in_air";
	/**
	 * Holds an absolute game time, now plus COOLDOWN_TICKS, before which canDoubleJump refuses
	 * another step.
	 */
	private static final String COOLDOWN_KEY = "quavivel:chakra_step_cooldown";
	/**
	 * Counted up once per tick by onPlayerTick while the reset conditions are false, capped at
	 * 200.
	 */
	private static final String AIRBORNE_TICKS_KEY = "quavivel:chakra_step_airborne_ticks";

	private static final int COOLDOWN_TICKS = 5;
	private static final int MIN_AIRBORNE_TICKS_BEFORE_STEP = 4;
	/**
	 * If consume fails, request returns before writing any state.
	 */
	private static final double CHAKRA_STEP_COST = 2.0D;
	private static final int CHAKRA_STEP_COLOR = 0x96C8F8FF;

	private NinjaDoubleJump() {
	}

	public static boolean hasChakraStep(Player player) {
		return player != null && player.getPersistentData().m_128471_(UNLOCKED_KEY);
	}

	public static boolean canUseChakraStep(Player player) {
		return player != null && PlayerTracker.isNinja(player) && hasChakraStep(player);
	}

	/**
	 * Returns false without changes when already unlocked, so tryLearn can tell a first learn from
	 * a repeat and only consume the scroll on true. A first unlock also drops the three per-jump
	 * keys.
	 */
	private static boolean unlock(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		if (data.m_128471_(UNLOCKED_KEY)) {
			return false;
		}
		data.m_128379_(UNLOCKED_KEY, true);
		data.m_128473_(USED_IN_AIR_KEY);
		data.m_128473_(COOLDOWN_KEY);
		data.m_128473_(AIRBORNE_TICKS_KEY);
		return true;
	}

	/**
	 * A null scroll registration makes this false, so tryLearn then does nothing.
	 */
	private static boolean isHoldingChakraStepScroll(ServerPlayer player) {
		return ModPassiveItems.SCROLL_CHAKRA_STEP != null
				&& (player.m_21205_().m_150930_(ModPassiveItems.SCROLL_CHAKRA_STEP)
				|| player.m_21206_().m_150930_(ModPassiveItems.SCROLL_CHAKRA_STEP));
	}

	/**
	 * Order matters. The scroll check comes first, so a request made without a scroll is silent.
	 * The ninja check runs before unlock, so non-ninjas never gain the flag. The scroll is
	 * consumed only after unlock succeeds.
	 */
	private static void tryLearn(ServerPlayer player) {
		if (player == null || !isHoldingChakraStepScroll(player)) {
			return;
		}
		if (!PlayerTracker.isNinja(player)) {
			player.m_5661_(Component.m_237115_("message.quavivel.chakra_step.need_shinobi"), true);
			return;
		}
		if (!unlock(player)) {
			player.m_5661_(Component.m_237115_("message.quavivel.chakra_step.already_learned"), true);
			return;
		}
		GuiNinjaScroll.consumeHeldScroll(player, ModPassiveItems.SCROLL_CHAKRA_STEP);
		player.m_5661_(Component.m_237115_("message.quavivel.chakra_step.learned"), true);
		player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				SoundEvents.f_12496_, SoundSource.PLAYERS, 0.8F, 1.15F);
	}

	/**
	 * canDoubleJump rejects the same first six conditions, and it checks m_20159_ separately at
	 * its start.
	 */
	private static boolean shouldResetAirUse(Player player) {
		return player.m_20096_()
				|| player.m_20072_()
				|| player.m_20077_()
				|| player.m_6147_()
				|| player.m_150110_().f_35935_
				|| player.m_21255_()
				|| player.m_20159_();
	}

	/**
	 * Runs on the server at END only. Players who cannot use the step have their air keys dropped
	 * every tick. Otherwise the counter goes 1, 2, 3, 4 over four airborne ticks, reaching the
	 * minimum on the fourth.
	 */
	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) {
			return;
		}
		Player player = event.player;
		CompoundTag data = player.getPersistentData();
		if (!canUseChakraStep(player)) {
			data.m_128473_(USED_IN_AIR_KEY);
			data.m_128473_(AIRBORNE_TICKS_KEY);
			return;
		}
		if (shouldResetAirUse(player)) {
			data.m_128473_(USED_IN_AIR_KEY);
			data.m_128473_(AIRBORNE_TICKS_KEY);
			// While a reset condition holds, f_19789_ is capped at 2 every tick.
			player.f_19789_ = Math.min(player.f_19789_, 2.0F);
		} else {
			data.m_128405_(AIRBORNE_TICKS_KEY, Math.min(data.m_128451_(AIRBORNE_TICKS_KEY) + 1, 200));
		}
	}

	@SubscribeEvent
	public static void onClone(PlayerEvent.Clone event) {
		if (event.getOriginal().getPersistentData().m_128471_(UNLOCKED_KEY)) {
			event.getEntity().getPersistentData().m_128379_(UNLOCKED_KEY, true);
		}
		event.getEntity().getPersistentData().m_128473_(USED_IN_AIR_KEY);
		event.getEntity().getPersistentData().m_128473_(COOLDOWN_KEY);
		event.getEntity().getPersistentData().m_128473_(AIRBORNE_TICKS_KEY);
	}

	/**
	 * Has no side effects, and request calls it before spending chakra. Cooldown example: a step
	 * at game time 1000 stores 1005, so a request at 1004 fails and one at 1005 passes the
	 * cooldown part. A null player is rejected by the first check.
	 */
	private static boolean canDoubleJump(ServerPlayer player) {
		if (player == null || player.m_5833_() || player.m_20159_()) {
			return false;
		}
		if (!canUseChakraStep(player)) {
			return false;
		}
		if (ItemDoton.isHidingInRock(player) || ItemDoton.isNoClip(player)) {
			return false;
		}
		if (player.m_20096_() || player.m_20072_() || player.m_20077_() || player.m_6147_()
				|| player.m_150110_().f_35935_ || player.m_21255_()) {
			return false;
		}
		CompoundTag data = player.getPersistentData();
		long now = player.m_9236_().m_46467_();
		return data.m_128451_(AIRBORNE_TICKS_KEY) >= MIN_AIRBORNE_TICKS_BEFORE_STEP
				&& !data.m_128471_(USED_IN_AIR_KEY)
				&& now >= data.m_128454_(COOLDOWN_KEY);
	}

	public static void request(ServerPlayer player) {
		if (!canDoubleJump(player)) {
			return;
		}
		if (!Chakra.pathway(player).consume(CHAKRA_STEP_COST)) {
			return;
		}
		CompoundTag data = player.getPersistentData();
		long now = player.m_9236_().m_46467_();
		// The step is marked used before velocity changes, so a second packet in the same air
		// stretch fails canDoubleJump.
		data.m_128379_(USED_IN_AIR_KEY, true);
		data.m_128356_(COOLDOWN_KEY, now + COOLDOWN_TICKS);

		// Direction is the look vector flattened to the horizontal plane and normalized.
		Vec3 look = player.m_20154_();
		Vec3 forward = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
		if (forward.m_82556_() < 0.0001D) {
			// Looking straight up or down: fall back to the body yaw for direction.
			float yaw = player.m_146908_() * 0.017453292F;
			// 0.017453292 converts degrees to radians. -sin and cos of the yaw give a horizontal
			// unit vector.
			forward = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
		} else {
			forward = forward.m_82541_();
		}

		// Keeps 62% of horizontal speed and adds a forward push of 0.56 when m_20142_ is true, or
		// 0.44 otherwise. Example: old speed 1.0 along forward with 0.56 gives 1.18, above 1.08,
		// so it is scaled to 1.08. Old speed 0.5 with 0.44 gives 0.75, under 0.92, and stays.
		Vec3 old = player.m_20184_();
		Vec3 horizontal = new Vec3(old.f_82479_, 0.0D, old.f_82481_).m_82490_(0.62D)
				.m_82549_(forward.m_82490_(player.m_20142_() ? 0.56D : 0.44D));
		double maxHorizontal = player.m_20142_() ? 1.08D : 0.92D;
		// Compares squared lengths. The clamp keeps the direction and only shortens the vector.
		if (horizontal.m_82556_() > maxHorizontal * maxHorizontal) {
			horizontal = horizontal.m_82541_().m_82490_(maxHorizontal);
		}

		// With the effect present, the bonus is (m_19564_ + 1) * 0.035, capped at 0.12. A value of
		// 0 gives 0.035, and a value of 3 would give 0.14, which is capped.
		double jumpBonus = 0.0D;
		if (player.m_21023_(MobEffects.f_19603_)) {
			jumpBonus = Math.min(0.12D, (player.m_21124_(MobEffects.f_19603_).m_19564_() + 1) * 0.035D);
		}
		// Downward speed adds nothing. Example: bonus 0.035 with upward speed 0.2 gives 0.62 +
		// 0.035 + 0.036 = 0.691, under the 0.78 cap.
		double vertical = 0.62D + jumpBonus + Math.max(old.f_82480_, 0.0D) * 0.18D;
		vertical = Math.min(vertical, 0.78D);

		player.m_20334_(horizontal.f_82479_, vertical, horizontal.f_82481_);
		player.f_19789_ = 0.0F;
		player.f_19864_ = true;
		player.m_36399_(0.20F);

		spawnEffects(player);
		sendAcceptedAnimation(player);
	}

	/**
	 * Pitch is 1.35 plus a random part scaled by 0.12.
	 */
	private static void spawnEffects(ServerPlayer player) {
		player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				ModSounds.SWOOSH.get(), SoundSource.PLAYERS, 0.75F, 1.35F + player.m_217043_().m_188501_() * 0.12F);
		Particles.spawnParticle(player.m_9236_(), Particles.Types.SMOKE,
				player.m_20185_(), player.m_20186_() + 0.16D, player.m_20189_(),
				28, 0.42D, 0.04D, 0.42D, 0.0D, 0.018D, 0.0D,
				48.0D, CHAKRA_STEP_COLOR, 16, 10, 240, player.m_19879_(), 3, 0);
	}

	/**
	 * Targets clients near the player's position within radius 64. If the level is not a
	 * ServerLevel, nothing is sent.
	 */
	private static void sendAcceptedAnimation(ServerPlayer player) {
		if (player.m_9236_() instanceof ServerLevel serverLevel) {
			QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
					player.m_20185_(), player.m_20186_(), player.m_20189_(), 64.0D, serverLevel.m_46472_())),
					new AcceptedMessage(player.m_19879_()));
		}
	}

	/**
	 * Has an empty payload. The packet itself is the request, and request re-checks everything on
	 * the server.
	 */
	public static class RequestMessage {
		public RequestMessage() {
		}

		public RequestMessage(FriendlyByteBuf buffer) {
		}

		public static void toBytes(RequestMessage message, FriendlyByteBuf buffer) {
		}

		public static void handle(RequestMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
			NetworkEvent.Context context = contextSupplier.get();
			context.enqueueWork(() -> request(context.getSender()));
			context.setPacketHandled(true);
		}
	}

	/**
	 * Carries no data either. tryLearn decides from the sender's held items and data, and it
	 * ignores a null sender.
	 */
	public static class LearnMessage {
		public LearnMessage() {
		}

		public LearnMessage(FriendlyByteBuf buffer) {
		}

		public static void toBytes(LearnMessage message, FriendlyByteBuf buffer) {
		}

		public static void handle(LearnMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
			NetworkEvent.Context context = contextSupplier.get();
			context.enqueueWork(() -> tryLearn(context.getSender()));
			context.setPacketHandled(true);
		}
	}

	/**
	 * Carries only the stepping player's entity id, written and read as a single int.
	 */
	public static class AcceptedMessage {
		private final int entityId;

		public AcceptedMessage(int entityId) {
			this.entityId = entityId;
		}

		public AcceptedMessage(FriendlyByteBuf buffer) {
			this.entityId = buffer.readInt();
		}

		public static void toBytes(AcceptedMessage message, FriendlyByteBuf buffer) {
			buffer.writeInt(message.entityId);
		}

		/**
		 * DistExecutor runs the animation only on the client dist, so the client class is not
		 * touched on a dedicated server.
		 */
		public static void handle(AcceptedMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
			NetworkEvent.Context context = contextSupplier.get();
			context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
					() -> () -> NinjaDoubleJumpClient.playAnimation(message.entityId)));
			context.setPacketHandled(true);
		}
	}
}
