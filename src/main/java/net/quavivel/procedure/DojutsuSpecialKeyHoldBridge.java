/*
 * Tracks on the server whether special jutsu key 3 is held, storing the state in the player's
 * persistent NBT data. setSpecialJutsu3 records presses and releases, and the END-phase player
 * tick runs the jutsu with true once per game tick while the key is held. A release after a hold
 * runs it once with false. Logout and cloning reset this state and the Sharingan copy hold state.
 */
package net.quavivel.procedure;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.item.SharinganCopySystem;

/**
 * Server-side key-hold tick bridge for key 3 (special jutsu 3).
 */
@Mod.EventBusSubscriber(modid = "voidscythe")
public final class DojutsuSpecialKeyHoldBridge {
	/**
	 * Set true on press and false on release; the tick handler acts only while it is true.
	 */
	private static final String KEY3_HELD = "NydomodDojutsuSpecialJutsu3Held";
	/**
	 * Holds the game time of the last tick run, so a repeated tick event at the same game time is
	 * skipped.
	 */
	private static final String KEY3_LAST_TICK = "NydomodDojutsuSpecialJutsu3LastTick";

	private DojutsuSpecialKeyHoldBridge() {
	}

	/**
	 * Does nothing on the client side or for a null player. A repeated release finds the flag
	 * already false, so execute(false) does not fire again.
	 */
	public static void setSpecialJutsu3(Player player, boolean pressed) {
		if (player == null || player.level().isClientSide())
			return;
		CompoundTag data = player.getPersistentData();
		boolean wasHeld = data.getBoolean(KEY3_HELD);
		if (pressed) {
			data.putBoolean(KEY3_HELD, true);
			return;
		}
		data.putBoolean(KEY3_HELD, false);
		// Removing the marker lets the next hold run on its first tick, even within the same game
		// tick.
		data.remove(KEY3_LAST_TICK);
		if (wasHeld) {
			ProcedureSpecialJutsu3OnKeyPressed.execute(player, false);
		}
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || event.player.level().isClientSide())
			return;
		Player player = event.player;
		CompoundTag data = player.getPersistentData();
		if (!data.getBoolean(KEY3_HELD))
			return;
		long gameTick = player.level().getGameTime();
		// Run at most once per game tick while the key is held
		if (data.getLong(KEY3_LAST_TICK) == gameTick)
			return;
		data.putLong(KEY3_LAST_TICK, gameTick);
		ProcedureSpecialJutsu3OnKeyPressed.execute(player, true);
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		clearSpecialJutsu3State(event.getEntity());
		SharinganCopySystem.clearHoldState(event.getEntity());
	}

	@SubscribeEvent
	public static void onClone(PlayerEvent.Clone event) {
		// Resets both the old and the new player object so that neither keeps a held state.
		clearSpecialJutsu3State(event.getOriginal());
		clearSpecialJutsu3State(event.getEntity());
		SharinganCopySystem.clearHoldState(event.getOriginal());
		SharinganCopySystem.clearHoldState(event.getEntity());
	}

	/**
	 * Resets without calling execute(false), so logout or cloning never triggers the release
	 * action.
	 */
	private static void clearSpecialJutsu3State(Player player) {
		if (player == null)
			return;
		CompoundTag data = player.getPersistentData();
		data.putBoolean(KEY3_HELD, false);
		data.remove(KEY3_LAST_TICK);
	}
}
