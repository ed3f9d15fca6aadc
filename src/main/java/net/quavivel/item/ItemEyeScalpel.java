/*
 * Moves dojutsu items into and out of a player's DojutsuSlotInventory. Using the scalpel removes
 * the player's own active dojutsu and gives it back as an item. Hitting another player takes the
 * victim's active eye, or the opposite eye if that one is empty, and hands it to the attacker.
 * useDojutsuEye works the other way, absorbing one held dojutsu into a free slot. These changes
 * happen only when the level is not client side, and each successful change ends with sync.
 */
package net.quavivel.item;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEyeScalpel extends Item {
	public ItemEyeScalpel() {
		super(new Item.Properties().m_41487_(1));
	}

	/**
	 * Returns true for every stack.
	 */
	@Override
	public boolean m_5812_(ItemStack itemstack) {
		return true;
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		// On the client this reports success without touching any slot; the slot state changes
		// only on the server.
		if (level.m_5776_()) {
			return InteractionResultHolder.m_19090_(stack);
		}

		DojutsuSlotInventory.StackRef ref = DojutsuSlotInventory.getActiveRef(player);
		if (ref == null || ref.isEmpty()) {
			player.m_5661_(Component.m_237115_("chattext.quavivel.eye_scalpel.no_active"), true);
			return InteractionResultHolder.m_19100_(stack);
		}

		// remove can return empty even when the reference looked filled, so that case gets the
		// same "no active" message.
		ItemStack removed = DojutsuSlotInventory.remove(player, ref.slot());
		if (removed.m_41619_()) {
			player.m_5661_(Component.m_237115_("chattext.quavivel.eye_scalpel.no_active"), true);
			return InteractionResultHolder.m_19100_(stack);
		}

		// The removed eye goes back to the user, or is dropped if the inventory does not accept
		// it.
		giveOrDrop(player, removed);
		player.m_5661_(Component.m_237115_("chattext.quavivel.eye_scalpel.removed"), true);
		sync(player);
		return InteractionResultHolder.m_19090_(stack);
	}

	@Override
	public boolean m_7579_(ItemStack scalpel, LivingEntity target, LivingEntity attacker) {
		// Falls back to a normal hit on the client, when either side is not a server player, or
		// when players hit themselves.
		if (attacker.m_9236_().m_5776_()
				|| !(attacker instanceof ServerPlayer thief)
				|| !(target instanceof ServerPlayer victim)
				|| thief == victim) {
			return super.m_7579_(scalpel, target, attacker);
		}

		// Unlike use, which reads only the active reference, this also tries the opposite eye.
		DojutsuSlotInventory.StackRef ref = getEquippedRef(victim);
		if (ref == null || ref.isEmpty()) {
			thief.m_5661_(Component.m_237113_("That player has no active Dōjutsu to steal."), true);
			return super.m_7579_(scalpel, target, attacker);
		}

		ItemStack stolen = DojutsuSlotInventory.remove(victim, ref.slot());
		if (stolen.m_41619_()) {
			return super.m_7579_(scalpel, target, attacker);
		}

		giveOrDrop(thief, stolen);
		// Only the victim is synced, because only the victim's slot inventory changed.
		sync(victim);
		thief.m_5661_(Component.m_237113_("You stole " + stolen.m_41786_().getString() + "."), true);
		victim.m_5661_(Component.m_237113_(thief.m_7755_().getString() + " stole your active Dōjutsu."), true);
		return true;
	}

	public static InteractionResultHolder<ItemStack> useDojutsuEye(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		if (level.m_5776_()) {
			return InteractionResultHolder.m_19090_(stack);
		}

		// Exactly one item is required; a larger stack is rejected rather than split.
		if (stack.m_41619_() || stack.m_41613_() != 1
				|| !DojutsuSlotInventory.isAllowedDojutsu(stack)) {
			return InteractionResultHolder.m_19100_(stack);
		}

		// A copy is inserted so the held stack is emptied only after insert returns a slot. A
		// negative slot means there was no room, and the held item stays as it is.
		ItemStack stored = stack.m_41777_();
		int slot = DojutsuSlotInventory.insert(player, stored, true);
		if (slot < 0) {
			player.m_5661_(Component.m_237115_("chattext.quavivel.eye_scalpel.wheel_full"), true);
			return InteractionResultHolder.m_19100_(stack);
		}

		// Setting the held count to zero completes the move into the slot.
		stack.m_41764_(0);
		player.m_5661_(Component.m_237115_("chattext.quavivel.dojutsu_slot.absorbed"), true);
		sync(player);
		return InteractionResultHolder.m_19090_(stack);
	}

	private static void sync(Player player) {
		if (player instanceof ServerPlayer sp) {
			// Sends the slot contents to the owner's client, then sends the visual state to
			// players tracking them.
			DojutsuSlotInventory.syncToClient(sp);
			DojutsuSlotInventory.syncVisualToTracking(sp);
		}
	}

	private static DojutsuSlotInventory.StackRef getEquippedRef(Player player) {
		// Prefers the active eye. If its reference is null or empty, this returns the opposite
		// eye's reference, which may itself be null or empty.
		DojutsuSlotInventory.Eye active = DojutsuSlotInventory.getActiveEye(player);
		DojutsuSlotInventory.StackRef ref = DojutsuSlotInventory.getEyeRef(player, active);
		if (ref != null && !ref.isEmpty())
			return ref;
		return DojutsuSlotInventory.getEyeRef(player, active.opposite());
	}

	private static void giveOrDrop(Player player, ItemStack stack) {
		// A copy is offered to the inventory. If adding it reports failure, the original stack is
		// dropped instead.
		if (!player.m_150109_().m_36054_(stack.m_41777_()))
			player.m_36176_(stack, false);
	}
}
