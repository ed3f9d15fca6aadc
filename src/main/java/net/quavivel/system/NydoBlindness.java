/*
 * Tracks blindness on server players as an absolute end game time plus an amplifier in the
 * player's persistent data, pushed to the client through ProcedureSync, while other living
 * entities get an ordinary blindness effect. Both apply and the per-tick conversion of a vanilla
 * effect go through applyToPlayer, which merges new blindness into the stored state. The player
 * tick clears expired state and the state of dead players. Logout turns the end time into a paused
 * remaining count and login turns it back into a fresh end, so time spent offline does not use it
 * up. Death and a finished milk bucket wipe it.
 */
package net.quavivel.system;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.procedure.ProcedureSync;

/**
 * Blindness manager. For players the duration is stored as an absolute game
 * time instead of a vanilla blindness effect.
 */
@Mod.EventBusSubscriber(modid = "voidscythe")
public final class NydoBlindness {
	/**
	 * Persistent-data key for the game tick at which blindness ends; an absent key reads as zero
	 * and means no blindness.
	 */
	private static final String END_GAME_TIME = "NYDOBlindnessEndGameTime";
	private static final String AMPLIFIER = "NYDOBlindnessAmplifier";
	/**
	 * Present only between logout and the next login, holding the ticks that were left at logout.
	 */
	private static final String PAUSED_REMAINING = "NYDOBlindnessPausedRemaining";

	private NydoBlindness() {
	}

	/**
	 * Ignores null entities, non-positive durations and client-side levels. Players take the
	 * tracked path, so ambient and showParticles only matter for other entities.
	 */
	public static void apply(LivingEntity entity, int duration, int amplifier, boolean ambient, boolean showParticles) {
		if (entity == null || duration <= 0 || entity.m_9236_().m_5776_())
			return;
		if (entity instanceof ServerPlayer player) {
			applyToPlayer(player, duration, amplifier);
		} else {
			entity.m_7292_(new MobEffectInstance(MobEffects.f_19610_, duration, amplifier, ambient, showParticles));
		}
	}

	public static boolean isActive(Player player) {
		return remainingTicks(player) > 0;
	}

	/**
	 * Ticks left are the stored end minus the current game time, kept at zero or above: end 1200
	 * at time 1000 gives 200, and a past end gives 0. While a player is logged out the end key is
	 * replaced by the paused count, so this returns 0.
	 */
	public static int remainingTicks(Player player) {
		if (player == null)
			return 0;
		long end = player.getPersistentData().m_128454_(END_GAME_TIME);
		if (end <= 0L)
			return 0;
		long remaining = end - player.m_9236_().m_46467_();
		return (int) Mth.m_14036_(remaining, 0F, Integer.MAX_VALUE);
	}

	/**
	 * A negative stored amplifier reads as 0.
	 */
	public static int amplifier(Player player) {
		if (player == null)
			return 0;
		return Math.max(0, player.getPersistentData().m_128451_(AMPLIFIER));
	}

	/**
	 * Removes the vanilla effect, the paused count and the synced end and amplifier keys together,
	 * so no kind of blindness state is left behind.
	 */
	public static void clear(ServerPlayer player) {
		if (player == null)
			return;
		player.m_21195_(MobEffects.f_19610_);
		player.getPersistentData().m_128473_(PAUSED_REMAINING);
		ProcedureSync.EntityNBTTag.removeAndSync(player, END_GAME_TIME, AMPLIFIER);
	}

	/**
	 * Merges rather than replaces: the end becomes the later of the stored end and now plus the
	 * duration, and the amplifier the higher of the two. With a stored end of 1500 at time 1000, a
	 * 200-tick request keeps 1500, while a 900-tick request moves it to 1900. A duration below 1
	 * still gives one tick. Any vanilla effect is removed so only the tracked state remains.
	 */
	private static void applyToPlayer(ServerPlayer player, int duration, int amplifier) {
		long now = player.m_9236_().m_46467_();
		long requestedEnd = now + Math.max(1, duration);
		long currentEnd = player.getPersistentData().m_128454_(END_GAME_TIME);
		int newAmplifier = Math.max(amplifier, player.getPersistentData().m_128451_(AMPLIFIER));
		CompoundTag nbt = new CompoundTag();
		nbt.m_128356_(END_GAME_TIME, Math.max(currentEnd, requestedEnd));
		nbt.m_128405_(AMPLIFIER, Math.max(0, newAmplifier));
		player.getPersistentData().m_128473_(PAUSED_REMAINING);
		player.m_21195_(MobEffects.f_19610_);
		ProcedureSync.EntityNBTTag.setAndSync(player, nbt);
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player))
			return;
		// A dead or removed player loses every kind of blindness state instead of keeping a
		// countdown.
		if (!player.m_6084_() || player.m_21224_()) {
			if (hasState(player) || player.m_21023_(MobEffects.f_19610_))
				clear(player);
			return;
		}

		// Convert any vanilla blindness effect into the tracked state.
		MobEffectInstance vanilla = player.m_21124_(MobEffects.f_19610_);
		// Blindness added elsewhere as a normal effect is folded into the tracked state on the
		// next END tick, taking its remaining duration and amplifier.
		if (vanilla != null) {
			int duration = Math.max(1, vanilla.m_19557_());
			int amp = vanilla.m_19564_();
			player.m_21195_(MobEffects.f_19610_);
			applyToPlayer(player, duration, amp);
		}

		// Guarded by the key check so an expired end is cleared once, not on every later tick.
		if (player.getPersistentData().m_128441_(END_GAME_TIME) && remainingTicks(player) <= 0)
			clear(player);
	}

	@SubscribeEvent
	public static void onDeath(LivingDeathEvent event) {
		if (event.getEntity() instanceof ServerPlayer player && (hasState(player) || player.m_21023_(MobEffects.f_19610_)))
			clear(player);
	}

	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		// A paused count becomes a new end measured from the current game time; without one, sync
		// re-sends the live state or clears stale keys.
		int paused = Math.max(0, player.getPersistentData().m_128451_(PAUSED_REMAINING));
		player.getPersistentData().m_128473_(PAUSED_REMAINING);
		if (paused > 0)
			applyToPlayer(player, paused, amplifier(player));
		else
			sync(player);
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		// Only active blindness is paused; the end key is swapped for the remaining count so login
		// restarts the countdown from that point.
		int remaining = remainingTicks(player);
		if (remaining <= 0)
			return;
		player.getPersistentData().m_128405_(PAUSED_REMAINING, remaining);
		player.getPersistentData().m_128473_(END_GAME_TIME);
	}

	@SubscribeEvent
	public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (event.getEntity() instanceof ServerPlayer player)
			sync(player);
	}

	@SubscribeEvent
	public static void onClone(PlayerEvent.Clone event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		// A clone after death drops all three keys. Any other clone carries the original player's
		// remaining ticks and amplifier over to the new player entity.
		if (event.isWasDeath()) {
			player.getPersistentData().m_128473_(END_GAME_TIME);
			player.getPersistentData().m_128473_(AMPLIFIER);
			player.getPersistentData().m_128473_(PAUSED_REMAINING);
		} else {
			int remaining = remainingTicks(event.getOriginal());
			if (remaining > 0)
				applyToPlayer(player, remaining, amplifier(event.getOriginal()));
		}
	}

	/**
	 * Finishing a milk bucket while blindness is active clears it.
	 */
	@SubscribeEvent
	public static void onItemFinished(LivingEntityUseItemEvent.Finish event) {
		if (event.getEntity() instanceof ServerPlayer player && event.getItem().m_150930_(Items.f_42455_) && isActive(player))
			clear(player);
	}

	/**
	 * Re-sends the stored end and amplifier to the client, or clears everything when no time
	 * remains.
	 */
	private static void sync(ServerPlayer player) {
		if (remainingTicks(player) <= 0) {
			clear(player);
			return;
		}
		CompoundTag nbt = new CompoundTag();
		nbt.m_128356_(END_GAME_TIME, player.getPersistentData().m_128454_(END_GAME_TIME));
		nbt.m_128405_(AMPLIFIER, amplifier(player));
		ProcedureSync.EntityNBTTag.setAndSync(player, nbt);
	}

	/**
	 * True when any of the three keys exists, even if the stored end has already passed.
	 */
	private static boolean hasState(Player player) {
		CompoundTag data = player.getPersistentData();
		return data.m_128441_(END_GAME_TIME) || data.m_128441_(AMPLIFIER) || data.m_128441_(PAUSED_REMAINING);
	}
}
