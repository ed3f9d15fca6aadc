/*
 * Keeps the last bond values per entity id received in BijuBondVisualSyncMessage and serves them
 * to HUD code, with State.EMPTY as the fallback. It also opens the aspect screen on request.
 */
package net.quavivel.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.quavivel.client.gui.BijuBondAspectScreen;
import net.quavivel.network.BijuBondVisualSyncMessage;

/** Client-side copy of the synced Biju bond state, keyed by entity id. */
public final class BijuBondClientState {
	public record State(boolean rageActive, boolean finalBondActive, int tails, String aspect,
						long rageUntil, long finalBondUntil) {
		public static final State EMPTY = new State(false, false, 0, "balanced", 0L, 0L);
	}

	private static final Map<Integer, State> STATES = new HashMap<>();

	private BijuBondClientState() {}

	public static void update(BijuBondVisualSyncMessage message) {
		// Idle entries are removed rather than stored, so the map holds only entities with rage,
		// final bond or positive tails.
		if (!message.rageActive && !message.finalBondActive && message.tails <= 0) {
			STATES.remove(message.entityId);
			return;
		}
		STATES.put(message.entityId, new State(
				message.rageActive, message.finalBondActive, message.tails,
				message.kuramaAspect, message.rageUntil, message.finalBondUntil));
	}

	public static State get(int entityId) {
		// With no f_91073_ the whole map is dropped, so stale ids cannot carry over. EMPTY is
		// returned then and for unknown ids.
		if (Minecraft.m_91087_().f_91073_ == null) {
			STATES.clear();
			return State.EMPTY;
		}
		return STATES.getOrDefault(entityId, State.EMPTY);
	}

	public static void openAspectScreen() {
		Minecraft minecraft = Minecraft.m_91087_();
		// Opens the screen only when f_91074_ is set and f_91080_ is null.
		if (minecraft.f_91074_ != null && minecraft.f_91080_ == null) {
			minecraft.m_91152_(new BijuBondAspectScreen());
		}
	}
}
