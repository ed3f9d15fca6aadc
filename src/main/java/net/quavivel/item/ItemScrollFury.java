/*
 * Toggles a seal jutsu from a scroll. When world.m_5776_() is false, use finds a ninjutsu stack on
 * the player and either deactivates or creates EntityFury.JUTSUENUM.jutsu, keeping a tag on that
 * stack in step with the toggle. The scroll stack itself is only returned and is never changed.
 */
package net.quavivel.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.quavivel.entity.EntityFury;
import net.quavivel.init.ModItems;

public class ItemScrollFury extends Item {
	/**
	 * Tag key kept on the found ninjutsu stack, not on the scroll; it is set true before
	 * createJutsu and removed on deactivation.
	 */
	private static final String FURY_SEAL_ACTIVE_KEY = "FurySealActiveKey";

	public ItemScrollFury() {
		super(new Item.Properties().m_41487_(1).setNoRepair());
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand) {
		ItemStack scroll = player.m_21120_(hand);
		if (world.m_5776_())
			return InteractionResultHolder.m_19090_(scroll);

		ItemStack ninjutsu = findNinjutsuStack(player);
		if (!(ninjutsu.m_41720_() instanceof ItemNinjutsu.RangedItem)) {
			player.m_5661_(Component.m_237115_("chattext.ninjutsu.requires_item"), true);
			return InteractionResultHolder.m_19100_(scroll);
		}

		// The on/off state is read from the jutsu's isActivated rather than from the tag, so the
		// tag only mirrors that state.
		if (EntityFury.JUTSUENUM.jutsu.isActivated(player)) {
			EntityFury.JUTSUENUM.jutsu.deactivate(player);
			ninjutsu.m_41784_().m_128473_(FURY_SEAL_ACTIVE_KEY);
			player.m_5661_(Component.m_237115_("chattext.fury_seal.deactivated"), true);
		} else {
			ninjutsu.m_41784_().m_128379_(FURY_SEAL_ACTIVE_KEY, true);
			EntityFury.JUTSUENUM.jutsu.createJutsu(ninjutsu, player, 0.0F);
			player.m_5661_(Component.m_237115_("chattext.fury_seal.activated"), true);
		}
		return InteractionResultHolder.m_19096_(scroll);
	}

	/**
	 * The search runs m_21205_, then m_21206_, then each stack of m_150109_().f_35974_; the first
	 * NINJUTSU match wins, and if there is none the result is ItemStack.f_41583_.
	 */
	private static ItemStack findNinjutsuStack(Player player) {
		ItemStack main = player.m_21205_();
		if (main.m_150930_(ModItems.NINJUTSU.get()))
			return main;
		ItemStack off = player.m_21206_();
		if (off.m_150930_(ModItems.NINJUTSU.get()))
			return off;
		for (ItemStack stack : player.m_150109_().f_35974_) {
			if (stack.m_150930_(ModItems.NINJUTSU.get()))
				return stack;
		}
		return ItemStack.f_41583_;
	}

	@Override
	public void m_7373_(ItemStack itemstack, @Nullable Level world, List<Component> list, TooltipFlag flag) {
		super.m_7373_(itemstack, world, list, flag);
		// Three translated lines follow the base entries, colored aqua, gray and dark purple in
		// that order.
		list.add(Component.m_237115_("tooltip.fury_scroll.hidden_jutsu").m_130940_(ChatFormatting.AQUA));
		list.add(Component.m_237115_("tooltip.fury_scroll.requires_ninjutsu").m_130940_(ChatFormatting.GRAY));
		list.add(Component.m_237115_("tooltip.fury_scroll.bigbang_helper").m_130940_(ChatFormatting.DARK_PURPLE));
	}
}
