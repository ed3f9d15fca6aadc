/*
 * Turns a scroll's use into a hand-seal training session. The used stack must pass each check
 * before it is handed, with its registry entry, to HandSealTrainingManager.startScrollSession.
 */
package net.quavivel.item;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.quavivel.system.HandSealRegistry;
import net.quavivel.system.HandSealTrainingManager;

/** Shared HSTS entry logic for scroll items. */
public final class ItemScrollHstsBridge {
	private ItemScrollHstsBridge() {
	}

	public static InteractionResultHolder<ItemStack> openFromUse(Level level, Player player, InteractionHand hand) {
		ItemStack scroll = player.m_21120_(hand);
		// Off-hand use is refused before the side check, so only the main hand can start training.
		if (hand != InteractionHand.MAIN_HAND)
			return InteractionResultHolder.m_19100_(scroll);
		if (level.m_5776_())
			return InteractionResultHolder.m_19090_(scroll);
		// Each refusal below sends a translatable message via m_5661_ and returns m_19100_. The
		// checks run in this order: an open session, a registry entry for this item, then an
		// active Byakugan for the "hyuga" element.
		if (player instanceof ServerPlayer sp) {
			if (HandSealTrainingManager.hasSession(sp)) {
				sp.m_5661_(Component.m_237115_("chattext.hsts.already_training"), true);
				return InteractionResultHolder.m_19100_(scroll);
			}
			HandSealRegistry.Entry entry = HandSealRegistry.byScrollItem(scroll.m_41720_());
			if (entry == null) {
				sp.m_5661_(Component.m_237115_("chattext.hsts.scroll_no_sequence"), true);
				return InteractionResultHolder.m_19100_(scroll);
			}
			if ("hyuga".equals(entry.element) && !net.quavivel.item.ItemTaijutsu.hasActiveByakugan(sp)) {
				sp.m_5661_(Component.m_237115_("chattext.taijutsu.requires_active_byakugan"), true);
				return InteractionResultHolder.m_19100_(scroll);
			}
			HandSealTrainingManager.startScrollSession(sp, entry, scroll.m_41720_());
			return InteractionResultHolder.m_19096_(scroll);
		}
		// Reached only when the player on this side is not a ServerPlayer.
		return InteractionResultHolder.m_19100_(scroll);
	}
}
