/*
 * Keeps Pain paths and Animal Path summons in step with player lifecycle events, clearing runtime
 * or persistent state through ProcedurePainPaths and ProcedureAnimalPath and then scheduling
 * relinks. Login, respawn and dimension change store a 100-tick countdown per player UUID. The
 * server-side player tick relinks on every tenth tick while that countdown runs and removes it
 * when it ends. Logout and death cancel any pending countdown. The handlers are instance methods,
 * so an instance has to be registered on the event bus for them to fire.
 */
package net.quavivel.system;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.procedure.ProcedureAnimalPath;
import net.quavivel.procedure.ProcedurePainPaths;

/**
 * Clears and relinks Pain paths and Animal Path summons on login, respawn,
 * dimension change, logout and death.
 */
public final class PainPathLifecycleHooks {
	/**
	 * Ticks left in each player's relink window, keyed by UUID; a missing entry means no relink is
	 * pending.
	 */
	private final Map<UUID, Integer> pendingRelinks = new ConcurrentHashMap<>();

	@SubscribeEvent
	public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		scheduleRelink(event.getEntity());
	}

	@SubscribeEvent
	public void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
		// Respawn after a death discards persistent paths and summons before relinking; the death
		// has already cleared them as well. Returning from the End keeps them.
		if (!event.isEndConquered()) {
			ProcedurePainPaths.clearAllPersistentPainPaths(event.getEntity());
			ProcedureAnimalPath.clearPersistentSummons(event.getEntity());
		}
		scheduleRelink(event.getEntity());
	}

	@SubscribeEvent
	public void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		// A dimension change drops only runtime entities; persistent paths stay so the scheduled
		// relink can restore them.
		ProcedurePainPaths.clearRuntimePainEntities(event.getEntity());
		ProcedureAnimalPath.cleanupRuntime(event.getEntity());
		scheduleRelink(event.getEntity());
	}

	@SubscribeEvent
	public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		ProcedurePainPaths.clearRuntimePainEntities(event.getEntity());
		ProcedureAnimalPath.cleanupRuntime(event.getEntity());
		// Cancels the window so the tick handler holds no entry for a player who has left.
		pendingRelinks.remove(event.getEntity().m_20148_());
	}

	@SubscribeEvent
	public void onDeath(LivingDeathEvent event) {
		if (event.getEntity() instanceof Player player) {
			ProcedurePainPaths.clearAllPersistentPainPaths(player);
			ProcedureAnimalPath.clearPersistentSummons(player);
			pendingRelinks.remove(player.m_20148_());
		}
	}

	@SubscribeEvent
	public void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_())
			return;
		// Validation runs on ticks where the player's counter modulo 20 is 7, once it is past 40:
		// ticks 47, 67, 87 and so on.
		if (event.player.f_19797_ > 40 && event.player.f_19797_ % 20 == 7) {
			ProcedurePainPaths.validateActiveRinnegan(event.player);
			ProcedureAnimalPath.validateActiveRinnegan(event.player);
		}
		Integer remaining = pendingRelinks.get(event.player.m_20148_());
		if (remaining == null)
			return;
		// Relinks fall on counter values ending in 2, so a full 100-tick window gives about ten
		// attempts.
		if (event.player.f_19797_ % 10 == 2) {
			ProcedurePainPaths.relink(event.player);
			ProcedureAnimalPath.relink(event.player);
		}
		// The countdown drops by one every END tick whether or not a relink ran, and the entry
		// goes once it reaches 1.
		if (remaining <= 1)
			pendingRelinks.remove(event.player.m_20148_());
		else
			pendingRelinks.put(event.player.m_20148_(), remaining - 1);
	}

	/**
	 * Client-side players are ignored. Scheduling again resets an existing window to the full 100
	 * ticks.
	 */
	private void scheduleRelink(Player player) {
		if (player == null || player.m_9236_().m_5776_())
			return;
		// Keep retrying relinks over the next 100 ticks.
		pendingRelinks.put(player.m_20148_(), 100);
	}
}
