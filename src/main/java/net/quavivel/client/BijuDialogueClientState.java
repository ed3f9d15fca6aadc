/*
 * Schedules Biju dialogue lines on the client with one current line and at most one queued line.
 * show filters repeats, then replaces, queues or starts the incoming line. current(gameTime)
 * expires and promotes lines as time passes, so callers must call it to advance the queue.
 */
package net.quavivel.client;

import net.minecraft.client.Minecraft;
import net.quavivel.network.BijuDialogueMessage;

public final class BijuDialogueClientState {
	public record Line(String speakerKey, String lineKey, long startTick, long endTick, int durationTicks, int priority) {
		Line shiftToStart(long startTick) {
			return new Line(speakerKey, lineKey, startTick, startTick + durationTicks, durationTicks, priority);
		}

		Line shiftToStartAfter(long startTick) {
			return shiftToStart(startTick);
		}
	}

	private static final int DUPLICATE_SUPPRESS_TICKS = 24;
	private static final int REPLACE_SOON_TICKS = 22;

	private static Line current;
	private static Line queued;
	private static String lastIdentity = "";
	private static long lastAcceptedTick = -9999L;

	private BijuDialogueClientState() {}

	public static void show(BijuDialogueMessage message) {
		Minecraft minecraft = Minecraft.m_91087_();
		long now = minecraft.f_91073_ == null ? 0L : minecraft.f_91073_.m_46467_();
		String identity = message.speakerKey + '|' + message.lineKey;
		// The same speaker and line arriving within 24 ticks of the last accepted message is
		// dropped. Any other message is accepted and remembered.
		if (identity.equals(lastIdentity) && now - lastAcceptedTick < DUPLICATE_SUPPRESS_TICKS) return;

		Line incoming = new Line(message.speakerKey, message.lineKey, now, now + message.durationTicks,
				message.durationTicks, message.priority);
		if (current == null || current.endTick <= now) {
			current = incoming;
			queued = null;
		} else {
			long remaining = current.endTick - now;
			// A playing line is cut only by a priority at least 2 higher, or when 22 or fewer
			// ticks remain. For example, a current priority 3 with 30 ticks left keeps playing for
			// an incoming 4, but a 5 replaces it.
			if (incoming.priority > current.priority + 1 || remaining <= REPLACE_SOON_TICKS) {
				current = incoming;
				queued = null;
			} else {
				// Otherwise the new line is set to start 4 ticks after the current end, replacing
				// any line already queued.
				queued = incoming.shiftToStartAfter(current.endTick + 4L);
			}
		}
		remember(identity, now);
	}

	public static Line current(long gameTime) {
		if (current == null) return null;
		// Lines stay 8 ticks past endTick. After that, a queued line is restarted at gameTime, so
		// its earlier planned start is discarded.
		if (gameTime > current.endTick + 8L) {
			if (queued != null) {
				current = queued.shiftToStart(gameTime);
				queued = null;
			} else {
				current = null;
			}
		}
		return current;
	}

	public static void clear() {
		current = null;
		queued = null;
		lastIdentity = "";
		// -9999 keeps any now of 0 or more at least 9999 ticks away, so the next message is never
		// treated as a repeat.
		lastAcceptedTick = -9999L;
	}

	private static void remember(String identity, long now) {
		lastIdentity = identity;
		lastAcceptedTick = now;
	}
}
