package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.item.DojutsuSlotInventory;

/**
 * Client-to-server request to change the dojutsu slots: switch them on or off, swap the active
 * eye, clear an eye back to the normal eye, or put a stored slot into an eye. The changed
 * inventory is synced by DojutsuSlotInventory's tick once marked dirty.
 */
public class DojutsuSlotActionMessage {
	public enum Action {
		TOGGLE_ENABLED, CYCLE_ACTIVE_EYE, CLEAR_LEFT_SLOT, CLEAR_RIGHT_SLOT, SET_LEFT_SLOT, SET_RIGHT_SLOT, SELECT_SLOT_FOR_ACTIVE_EYE
	}

	private final Action action;
	private final int slot;

	public DojutsuSlotActionMessage(Action action) {
		// Actions that take no slot carry NO_SLOT.
		this(action, DojutsuSlotInventory.NO_SLOT);
	}

	public DojutsuSlotActionMessage(Action action, int slot) {
		this.action = action;
		this.slot = slot;
	}

	public DojutsuSlotActionMessage(FriendlyByteBuf buf) {
		int ordinal = buf.m_130242_();
		Action[] actions = Action.values();
		// An ordinal outside Action becomes null, and handle then drops the message instead of
		// failing on a bad index.
		this.action = ordinal >= 0 && ordinal < actions.length ? actions[ordinal] : null;
		this.slot = buf.readInt();
	}

	public static void toBytes(DojutsuSlotActionMessage msg, FriendlyByteBuf buf) {
		// Action travels as its ordinal, so reordering the enum changes what both sides read.
		buf.m_130130_(msg.action.ordinal());
		buf.writeInt(msg.slot);
	}

	public static void handle(DojutsuSlotActionMessage msg, Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> {
			ServerPlayer player = ctx.get().getSender();
			// A message with no sender or an unknown action does nothing.
			if (player == null || msg.action == null || player.m_5833_())
				return;
			switch (msg.action) {
				case TOGGLE_ENABLED -> DojutsuSlotInventory.toggleEnabled(player);
				case CYCLE_ACTIVE_EYE -> DojutsuSlotInventory.cycleActiveEye(player);
				case CLEAR_LEFT_SLOT -> DojutsuSlotInventory.clearEyeForNormalWheel(player, DojutsuSlotInventory.Eye.LEFT);
				case CLEAR_RIGHT_SLOT -> DojutsuSlotInventory.clearEyeForNormalWheel(player, DojutsuSlotInventory.Eye.RIGHT);
				case SET_LEFT_SLOT -> setSlot(player, DojutsuSlotInventory.Eye.LEFT, msg.slot);
				case SET_RIGHT_SLOT -> setSlot(player, DojutsuSlotInventory.Eye.RIGHT, msg.slot);
				// The eye is the one active when the server handles the message, not when the
				// client sent it.
				case SELECT_SLOT_FOR_ACTIVE_EYE -> setSlot(player, DojutsuSlotInventory.getActiveEye(player), msg.slot);
			}
		});
		ctx.get().setPacketHandled(true);
	}

	/** Only a stored, non-empty slot can be put into an eye. */
	private static void setSlot(ServerPlayer player, DojutsuSlotInventory.Eye eye, int slot) {
		// The server checks the slot itself. An out-of-range slot or an empty stack leaves the eye
		// unchanged.
		if (DojutsuSlotInventory.isSlot(slot) && !DojutsuSlotInventory.getStack(player, slot).m_41619_())
			DojutsuSlotInventory.setEyeSlot(player, eye, slot);
	}
}
