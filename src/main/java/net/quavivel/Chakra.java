package net.quavivel;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.client.ClientPacketHandlers;
import net.quavivel.network.ChakraHudSyncMessage;
import net.quavivel.network.QuavivelNetwork;

/**
 * The ninja chakra pool. Every living entity has a pathway, a view on its persistent data:
 * the amount under {@link #DATAKEY} and, for non-players, the capacity under {@link #MAX_DATAKEY}.
 * A player's capacity follows from battle XP (ModConfig.getPlayerMaxChakraFromBattleXp), a
 * player's spending first draws on an active Sage Mode reserve, and every change to a server
 * player's amount is sent to that player's client, where a HUD mirror keeps the last snapshot.
 */
@Mod.EventBusSubscriber(modid = "voidscythe")
public class Chakra {
	/**
	 * Stored amount key. Players read their capacity from battle XP, so MAX_DATAKEY only matters
	 * for non-players.
	 */
	public static final String DATAKEY = "ChakraPathwaySystem";
	public static final String MAX_DATAKEY = "ChakraPathwayMax";
	/** Ticks the HUD chakra warning blinks after a refused or short cast. */
	private static final int WARNING_TICKS = 60;
	/**
	 * A single counter for all players, so one player's sequences rise but skip values. Sequence
	 * order is the only thing the client uses to drop stale snapshots.
	 */
	private static final AtomicLong SYNC_SEQUENCE = new AtomicLong();

	// Client HUD mirror: the last snapshot the server sent for the local player.
	private static UUID clientPlayerId;
	private static double clientAmount;
	private static double clientMax;
	/**
	 * -1 sits below the first sequence, which is 1, so the first snapshot is always accepted.
	 */
	private static long clientSequence = -1L;
	private static int clientGuardUntilTick;

	public static Pathway pathway(LivingEntity entity) {
		// Players are dispatched by runtime type, so even a caller holding a LivingEntity gets the
		// XP-based capacity and Sage Mode spending. Each call returns a new view with no state of
		// its own.
		return entity instanceof Player player ? new PathwayPlayer(player) : new Pathway(entity);
	}

	public static PathwayPlayer pathway(Player player) {
		return new PathwayPlayer(player);
	}

	/**
	 * Chakra level: the ninja level whose battle XP would give this capacity (capacity is XP * 0.5
	 * and the ninja level is the square root of XP), so for players it equals the ninja level
	 * until the chakra limit caps the capacity.
	 */
	public static double getLevel(LivingEntity entity) {
		if (entity instanceof Player player)
			return PlayerTracker.getNinjaLevel(player);
		// Inverts capacity = XP * 0.5 and level = sqrt(XP). For example, max 50 gives XP 100 and
		// level 10. A negative max counts as level 0.
		return Math.sqrt(Math.max(0.0D, pathway(entity).getMax()) / 0.5D);
	}

	/** Raises the stored amount to at least {@code amount}; a larger amount is kept. */
	public static void ensureMinimumStoredAmount(Player player, double amount) {
		PathwayPlayer pathway = pathway(player);
		// set sends a snapshot only when the value changes. The else branch makes sure the client
		// gets a snapshot either way.
		if (pathway.getAmount() < amount)
			pathway.set(amount);
		else
			forceSyncToClient(player);
	}

	public static void forceSyncToClient(Player player) {
		forceSyncToClient(player, 0);
	}

	/**
	 * Sends the current snapshot; for {@code hudGuardTicks} client ticks the HUD then shows this
	 * snapshot and ignores client-side predictions of the local pathway.
	 */
	public static void forceSyncToClient(Player player, int hudGuardTicks) {
		// On a client player this does nothing. Negative guard ticks become 0, meaning no guard.
		if (player instanceof ServerPlayer serverPlayer)
			sendSnapshot(serverPlayer, Math.max(0, hudGuardTicks));
	}

	private static void sendSnapshot(ServerPlayer player, int hudGuardTicks) {
		PathwayPlayer pathway = pathway(player);
		QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
				new ServerMessage(player.m_20148_(), pathway.getAmount(), pathway.getMax(), SYNC_SEQUENCE.incrementAndGet(), hudGuardTicks));
	}

	// ---- client HUD mirror ----

	/**
	 * Applies a server snapshot. Snapshots arriving out of order (an older sequence) are dropped.
	 * The amount is also written into the local player's data, so client reads of the pathway agree.
	 */
	public static void applyClientSync(Player player, double amount, double max, long sequence, int hudGuardTicks) {
		if (player == null)
			return;
		boolean samePlayer = player.m_20148_().equals(clientPlayerId);
		// Duplicates and older sequences for the same player are dropped. A snapshot for a
		// different player is accepted whatever its sequence and starts the ordering again.
		if (samePlayer && sequence <= clientSequence)
			return;
		clientPlayerId = player.m_20148_();
		clientAmount = amount;
		clientMax = max;
		clientSequence = sequence;
		// The guard is counted on the player's own tick counter. MIN_VALUE means no guard, because
		// every tick is at or above it.
		clientGuardUntilTick = hudGuardTicks > 0 ? player.f_19797_ + hudGuardTicks : Integer.MIN_VALUE;
		// Written straight into the data, not through set, so no prediction runs and no clamp is
		// applied.
		player.getPersistentData().m_128347_(DATAKEY, amount);
	}

	/**
	 * After a reset, the next snapshot is accepted whatever its player or sequence.
	 */
	public static void resetClientChakraMirror() {
		clientPlayerId = null;
		clientAmount = 0.0D;
		clientMax = 0.0D;
		clientSequence = -1L;
		clientGuardUntilTick = Integer.MIN_VALUE;
	}

	private static boolean hasMirror(Player player) {
		return player != null && player.m_20148_().equals(clientPlayerId);
	}

	public static double getClientHudAmount(Player player) {
		// Without a mirror for this player, the local data is read. A null player reads 0.
		return hasMirror(player) ? clientAmount : player == null ? 0.0D : pathway(player).getAmount();
	}

	public static double getClientHudMax(Player player) {
		return hasMirror(player) ? clientMax : player == null ? 0.0D : pathway(player).getMax();
	}

	/** True once the server has reported a chakra pool for this player. */
	public static boolean hasUsableClientChakra(Player player) {
		// A snapshot whose capacity is 0 counts as having no pool.
		return hasMirror(player) && clientMax > 0.0D;
	}

	/** A client-side change to the local pathway moves the HUD unless a server snapshot guards it. */
	private static void predictClient(Player player, double amount) {
		// Ignored before the first snapshot for this player, and until the player's tick reaches
		// the guard tick.
		if (hasMirror(player) && player.f_19797_ >= clientGuardUntilTick)
			clientAmount = amount;
	}

	// ---- server upkeep ----

	/**
	 * Once a second a player with a chakra pool regains CHAKRA_REGEN_RATE / 20 of the capacity
	 * (0.5% at the default rate of 0.1), never past the capacity; the snapshot is resent each second.
	 */
	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// Server only, END phase, once every 20 of the player's own ticks, so players are not all
		// handled on the same tick.
		if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || player.f_19797_ % 20 != 0)
			return;
		PathwayPlayer pathway = pathway(player);
		double max = pathway.getMax();
		double amount = pathway.getAmount();
		// Dead players do not regenerate. With max 200 and rate 0.1, one pass adds 200 * 0.1 / 20
		// = 1, capped at 200.
		if (max > 0.0D && amount < max && player.m_6084_()) {
			pathway.set(Math.min(max, amount + max * ModConfig.CHAKRA_REGEN_RATE / 20.0D));
		} else {
			// A full, empty-capacity or dead player still gets a snapshot each second, so the HUD
			// keeps following the server.
			sendSnapshot(player, 0);
		}
	}

	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		// Gives the client a mirror as soon as the player joins.
		if (event.getEntity() instanceof ServerPlayer player)
			sendSnapshot(player, 0);
	}

	// ---- pathways ----

	public static class Pathway {
		protected final LivingEntity entity;

		public Pathway(LivingEntity entity) {
			this.entity = entity;
		}

		public LivingEntity getEntity() {
			return this.entity;
		}

		public double getAmount() {
			// A missing key reads as 0.
			return this.entity.getPersistentData().m_128459_(DATAKEY);
		}

		public double getMax() {
			return this.entity.getPersistentData().m_128459_(MAX_DATAKEY);
		}

		public void setMax(double max) {
			this.entity.getPersistentData().m_128347_(MAX_DATAKEY, Math.max(0.0D, max));
		}

		protected void set(double amount) {
			this.entity.getPersistentData().m_128347_(DATAKEY, Math.max(0.0D, amount));
		}

		/** Whether {@code cost} can be paid now. */
		protected boolean canPay(double cost) {
			// The base pathway checks the stored pool only.
			return getAmount() >= cost;
		}

		/** Takes {@code cost} from the pool; subclasses may draw part of it elsewhere first. */
		protected void pay(double cost) {
			set(getAmount() - cost);
		}

		public boolean consume(double amount) {
			return consume(amount, false);
		}

		/**
		 * A positive amount is taken only if it can be paid in full; otherwise nothing changes and
		 * false is returned. A negative amount adds chakra up to the capacity (an amount already
		 * above the capacity is never lowered by adding). With {@code direct} the pool alone is
		 * used: a player's Sage Mode reserve is neither drawn on nor counted.
		 */
		public boolean consume(double amount, boolean direct) {
			// NaN and infinities of either sign are refused and change nothing.
			if (!Double.isFinite(amount))
				return false;
			double current = getAmount();
			// For amount <= 0, the result is min(current - amount, max(current, capacity)). With
			// current 30, capacity 100 and amount -20, the pool becomes 50. With current 120 it
			// stays 120. An amount of 0 leaves the pool unchanged and returns true.
			if (amount > 0.0D) {
				// With direct set, only the raw stored amount is compared, so any reserve is
				// ignored.
				if (direct ? current < amount : !canPay(amount))
					return false;
				if (direct)
					set(current - amount);
				else
					pay(amount);
				return true;
			}
			set(Math.min(current - amount, Math.max(current, getMax())));
			return true;
		}

		/** Adds up to the capacity; false when the pool is already full or nothing is given. */
		public boolean add(double amount) {
			double current = getAmount();
			// With current 95 and capacity 100, adding 10 stores 100. Adding 0 or less changes
			// nothing.
			if (amount <= 0.0D || current >= getMax())
				return false;
			set(Math.min(getMax(), current + amount));
			return true;
		}

		public void clear() {
			set(0.0D);
		}

		/** Makes the owner's HUD chakra bar blink; only players see it. */
		public void warningDisplay() {
		}
	}

	public static class PathwayPlayer extends Pathway {
		private final Player player;

		public PathwayPlayer(Player player) {
			super(player);
			this.player = player;
		}

		@Override
		public double getMax() {
			// Not stored: setMax writes MAX_DATAKEY, but a player's capacity never reads it.
			return ModConfig.getPlayerMaxChakraFromBattleXp(PlayerTracker.getBattleXp(this.player));
		}

		@Override
		protected void set(double amount) {
			// Clamped before the comparison, so setting -5 on a pool that is already at 0 counts
			// as the same value.
			double value = Math.max(0.0D, amount);
			// Same value: nothing stored or sent.
			if (this.player.getPersistentData().m_128441_(DATAKEY) && value == getAmount())
				return;
			super.set(value);
			// The server sends the new value to the owner. A client-side player updates the HUD
			// mirror as a prediction instead.
			if (this.player instanceof ServerPlayer serverPlayer)
				sendSnapshot(serverPlayer, 0);
			else if (this.player.m_9236_().m_5776_())
				predictClient(this.player, value);
		}

		/** An active Sage Mode reserve pays first; the rest must come from the pool (SageModeState). */
		@Override
		protected boolean canPay(double cost) {
			return SageModeState.canCoverChakraCost(this.player, cost, getAmount());
		}

		@Override
		protected void pay(double cost) {
			// When the reserve covers the whole cost, rest is 0, the pool is untouched and no
			// snapshot is sent.
			double fromReserve = SageModeState.consumeReserveForChakraCost(this.player, cost);
			double rest = cost - fromReserve;
			if (rest > 0.0D)
				set(getAmount() - rest);
		}

		@Override
		public void warningDisplay() {
			// Only the server sends the warning; on a client player nothing happens.
			if (this.player instanceof ServerPlayer serverPlayer)
				ChakraHudSyncMessage.sendWarning(serverPlayer, WARNING_TICKS);
		}
	}

	/**
	 * Server to client: the chakra snapshot of one player. Written as UUID, amount, max, sequence
	 * and guard ticks, read back in the same order.
	 */
	public static class ServerMessage {
		public final UUID playerId;
		public final double amount;
		public final double max;
		public final long sequence;
		public final int hudGuardTicks;

		public ServerMessage(UUID playerId, double amount, double max, long sequence, int hudGuardTicks) {
			this.playerId = playerId;
			this.amount = amount;
			this.max = max;
			this.sequence = sequence;
			this.hudGuardTicks = hudGuardTicks;
		}

		public ServerMessage(FriendlyByteBuf buf) {
			// The read order must match toBytes field for field.
			this.playerId = buf.m_130259_();
			this.amount = buf.readDouble();
			this.max = buf.readDouble();
			this.sequence = buf.readLong();
			this.hudGuardTicks = buf.readInt();
		}

		public static void toBytes(ServerMessage msg, FriendlyByteBuf buf) {
			buf.m_130077_(msg.playerId);
			buf.writeDouble(msg.amount);
			buf.writeDouble(msg.max);
			buf.writeLong(msg.sequence);
			buf.writeInt(msg.hudGuardTicks);
		}

		public static void handle(ServerMessage msg, Supplier<NetworkEvent.Context> ctx) {
			// Enqueued onto the main thread, and run only on the client distribution.
			ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleChakraServerMessage(msg)));
			ctx.get().setPacketHandled(true);
		}
	}
}
