/*
 * Holds the latest trade HUD state from a BijuTradeHudMessage. show replaces any earlier entry and
 * stamps it with the client level's m_46467_ value, or 0 without a level. current returns the
 * entry until 8 ticks past its end.
 */
package net.quavivel.client;

import net.minecraft.client.Minecraft;
import net.quavivel.network.BijuTradeHudMessage;

public final class BijuTradeHudClientState {
	private static Entry current;

	private BijuTradeHudClientState() {
	}

	public static void show(BijuTradeHudMessage message) {
		Minecraft minecraft = Minecraft.m_91087_();
		long now = minecraft.f_91073_ == null ? 0L : minecraft.f_91073_.m_46467_();
		current = new Entry(message.status, message.tails, now, now + message.displayTicks, message.displayTicks, message.activeTicks, message.cooldownSeconds, message.chancePercent, message.requests, message.threshold, message.strain, message.powerPenaltyPercent, message.chakraGranted);
	}

	/**
	 * Worked example: startTick 1000 and displayTicks 60 give endTick 1060, so the entry is
	 * returned through 1068 and cleared at 1069.
	 */
	public static Entry current(long gameTime) {
		if (current == null) {
			return null;
		}
		// Keep the entry a few ticks past its end before dropping it
		if (gameTime > current.endTick + 8L) {
			current = null;
			return null;
		}
		return current;
	}

	public static void clear() {
		current = null;
	}

	public record Entry(int status, int tails, long startTick, long endTick, int displayTicks, int activeTicks, int cooldownSeconds, int chancePercent, int requests, int threshold, int strain, int powerPenaltyPercent, int chakraGranted) {
		public int remainingDisplayTicks(long gameTime) {
			// Once past the end the difference is negative, so the result is clamped to 0.
			return Math.max(0, (int) (this.endTick - gameTime));
		}

		public int remainingActiveTicks(long gameTime) {
			if (this.activeTicks <= 0) {
				return 0;
			}
			// Elapsed time is clamped at zero when gameTime is before startTick. Worked example:
			// activeTicks 40, startTick 1000 and gameTime 1015 give 25.
			long elapsed = Math.max(0L, gameTime - this.startTick);
			return Math.max(0, this.activeTicks - (int) elapsed);
		}
	}
}
