/*
 * Holds the single latest final-bond HUD entry, replaced by each BijuFinalBondHudMessage and timed
 * from the client's game time when it arrives.
 */
package net.quavivel.client;

import net.minecraft.client.Minecraft;
import net.quavivel.network.BijuFinalBondHudMessage;

public final class BijuFinalBondHudClientState {
	public record Entry(int status, int tails, String aspect, long startTick, long endTick,
						int displayTicks, int activeTicks, int cooldownSeconds,
						int powerPercent, int drainPerSecond) {
		/**
		 * Counts down from startTick: activeTicks 600 started at 100 gives 450 at gameTime 250,
		 * never below 0. A gameTime before startTick counts as no time elapsed.
		 */
		public int remainingActiveTicks(long gameTime) {
			if (activeTicks <= 0) return 0;
			long elapsed = Math.max(0L, gameTime - startTick);
			return Math.max(0, activeTicks - (int) elapsed);
		}
	}

	private static Entry current;

	private BijuFinalBondHudClientState() {}

	public static void show(BijuFinalBondHudMessage message) {
		Minecraft minecraft = Minecraft.m_91087_();
		long now = minecraft.f_91073_ == null ? 0L : minecraft.f_91073_.m_46467_();
		// Status 0 keeps the entry visible for the whole active duration
		long end = now + (message.status == 0
				? Math.max(message.activeTicks, message.displayTicks) : message.displayTicks);
		// Each message overwrites the previous entry. For example, status 0 with active 600 and
		// display 100 ends 600 ticks after now, while other statuses end after 100.
		current = new Entry(message.status, message.tails, message.aspect, now, end,
				message.displayTicks, message.activeTicks, message.cooldownSeconds,
				message.powerPercent, message.drainPerSecond);
	}

	public static Entry current(long gameTime) {
		if (current == null) return null;
		// The entry is kept 8 ticks past endTick, then cleared, so later calls return null until
		// the next message.
		if (gameTime > current.endTick + 8L) {
			current = null;
			return null;
		}
		return current;
	}

	public static void clear() {
		current = null;
	}
}
