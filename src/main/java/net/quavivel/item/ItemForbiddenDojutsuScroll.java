/*
 * A one-use scroll that teaches Izanagi or Izanami by setting a persistent boolean on the player.
 * Use runs only on the server and checks three things in order. The active dojutsu must be one of
 * four Mangekyo item types, this technique must not already be learned, and the opposite technique
 * must not be learned unless the active eye is the INDRA dynamic Mangekyo. On success the flag is
 * set and synced through ProcedureSync, two chat messages and a sound follow, and the stack
 * shrinks by one unless the player's f_35937_ ability flag is set.
 */
package net.quavivel.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.quavivel.procedure.ProcedureSync;

public final class ItemForbiddenDojutsuScroll extends Item {
	/**
	 * Set per item instance; it decides which flag is written and which tooltip line is shown.
	 */
	private final Technique technique;

	public enum Technique {
		IZANAGI("learned_izanagi", "izanagi"),
		IZANAMI("learned_izanami", "izanami");

		/**
		 * learnedKey is the persistent-data key, while id is used in chat messages and tooltip
		 * keys.
		 */
		private final String learnedKey;
		private final String id;

		Technique(String learnedKey, String id) {
			this.learnedKey = learnedKey;
			this.id = id;
		}
	}

	public ItemForbiddenDojutsuScroll(Technique technique) {
		super(new Item.Properties().m_41487_(1));
		this.technique = technique;
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		if (level.m_5776_()) {
			return InteractionResultHolder.m_19090_(stack);
		}
		// setAndSync needs a ServerPlayer, so any other player type fails here.
		if (!(player instanceof ServerPlayer sp))
			return InteractionResultHolder.m_19100_(stack);

		ItemStack active = DojutsuSlotInventory.getActiveDojutsu(player);
		if (!isMangekyo(active)) {
			player.m_5661_(Component.m_237115_("message.quavivel.forbidden_scroll.requires_ms"), true);
			return InteractionResultHolder.m_19100_(stack);
		}
		// Only an INDRA dynamic Mangekyo may learn both techniques.
		boolean indra = active.m_41720_() instanceof ItemDynamicMangekyo.Base eye
				&& eye.profile() == ItemDynamicMangekyo.Profile.INDRA;
		// The opposite key is picked by hand from the two constants, so any other constant would
		// map to learned_izanagi.
		String opposite = technique == Technique.IZANAGI ? "learned_izanami" : "learned_izanagi";
		// The already-learned check runs before the exclusivity check, so reading a scroll for a
		// known technique always gives the "already" message, never "exclusive".
		if (player.getPersistentData().m_128471_(technique.learnedKey)) {
			player.m_5661_(Component.m_237110_("message.quavivel.forbidden_scroll.already", technique.id), true);
			return InteractionResultHolder.m_19100_(stack);
		}
		if (player.getPersistentData().m_128471_(opposite) && !indra) {
			player.m_5661_(Component.m_237115_("message.quavivel.forbidden_scroll.exclusive"), true);
			return InteractionResultHolder.m_19100_(stack);
		}

		ProcedureSync.EntityNBTTag.setAndSync(sp, technique.learnedKey, true);
		player.m_5661_(Component.m_237110_("message.quavivel.forbidden_scroll.learned", technique.id)
				.m_130940_(ChatFormatting.GOLD), false);
		player.m_5661_(Component.m_237115_("message.quavivel.forbidden_scroll.warning")
				.m_130940_(ChatFormatting.DARK_RED), false);
		if (!player.m_150110_().f_35937_)
			stack.m_41774_(1);
		level.m_5594_((Player) null, player.m_20183_(), SoundEvents.f_11894_,
				SoundSource.PLAYERS, 0.8F, 1.45F);
		return InteractionResultHolder.m_19096_(stack);
	}

	private static boolean isMangekyo(ItemStack stack) {
		// An empty stack fails at once, so its item type is never checked.
		return !stack.m_41619_() && (
				stack.m_41720_() instanceof ItemDynamicMangekyo.Base
				|| stack.m_41720_() instanceof ItemMangekyoSharingan.Base
				|| stack.m_41720_() instanceof ItemMangekyoSharinganEternal.Base
				|| stack.m_41720_() instanceof ItemMangekyoSharinganObito.Base);
	}

	@Override
	public void m_7373_(ItemStack itemstack, @Nullable Level world, List<Component> list,
			TooltipFlag flag) {
		// super is not called here, so these four lines are all this method adds.
		list.add(Component.m_237115_("tooltip.quavivel.forbidden_scroll.title")
				.m_130940_(ChatFormatting.GOLD));
		list.add(Component.m_237115_("tooltip.quavivel.forbidden_scroll." + technique.id)
				.m_130940_(ChatFormatting.GRAY));
		list.add(Component.m_237115_("tooltip.quavivel.forbidden_scroll.requirement")
				.m_130940_(ChatFormatting.YELLOW));
		list.add(Component.m_237115_("tooltip.quavivel.forbidden_scroll.blindness")
				.m_130940_(ChatFormatting.DARK_RED));
	}
}
