/*
 * Supplies a single-stack, non-repairable scroll item tied to one jutsu, a tooltip translation key
 * and a rank label, all fixed at construction. Using the scroll hands the whole interaction to
 * ItemScrollHstsBridge.openFromUse. The tooltip shows the teaching text, the ninjutsu item it
 * feeds into, the rank, and the jutsu's XP and chakra costs.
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
import net.quavivel.init.ModItems;

public class ItemNinjutsuJutsuScroll extends Item {

	/**
	 * Source of the requiredXP and chakraUsage numbers printed on the last tooltip line.
	 */
	private final ItemJutsu.JutsuEnum jutsu;
	/**
	 * Used as a translation key, unlike rankText, which is shown literally.
	 */
	private final String teachesKey;
	private final String rankText;

	public ItemNinjutsuJutsuScroll(ItemJutsu.JutsuEnum jutsu, String teachesKey, String rankText) {
		super(new Item.Properties().m_41487_(1).setNoRepair());
		this.jutsu = jutsu;
		this.teachesKey = teachesKey;
		this.rankText = rankText;
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand) {
		// The result, and any screen it opens, comes entirely from the bridge; this item adds no
		// behaviour of its own on use.
		return ItemScrollHstsBridge.openFromUse(world, player, hand);
	}

	/**
	 * Checks the main hand, then the off hand, then each entry of the inventory list f_35974_ in
	 * order, and returns the first stack whose item is an ItemNinjutsu.RangedItem; if none
	 * matches, it returns the empty stack rather than null.
	 */
	private static ItemStack findNinjutsuStack(Player player) {
		ItemStack main = player.m_21205_();
		if (main.m_41720_() instanceof ItemNinjutsu.RangedItem)
			return main;
		ItemStack off = player.m_21206_();
		if (off.m_41720_() instanceof ItemNinjutsu.RangedItem)
			return off;
		for (ItemStack stack : player.m_150109_().f_35974_) {
			if (stack.m_41720_() instanceof ItemNinjutsu.RangedItem)
				return stack;
		}
		return ItemStack.f_41583_;
	}

	@Override
	public void m_7373_(ItemStack itemstack, @Nullable Level world, List<Component> list, TooltipFlag flag) {
		// The superclass lines come first, so the four lines below always follow them in this
		// order.
		super.m_7373_(itemstack, world, list, flag);
		list.add(Component.m_237115_(teachesKey).m_130940_(ChatFormatting.AQUA));
		list.add(Component.m_237110_("tooltip.ninjutsu.scroll.learns_item", ModItems.NINJUTSU.get().m_41466_())
				.m_130940_(ChatFormatting.GRAY));
		list.add(Component.m_237113_(rankText).m_130940_(ChatFormatting.GRAY));
		list.add(Component.m_237113_("XP: " + jutsu.requiredXP + "  Chakra: " + formatChakra(jutsu.chakraUsage))
				.m_130940_(ChatFormatting.DARK_GREEN));
	}

	private static String formatChakra(double v) {
		// Whole values drop the decimal part and others keep it, e.g. 25.0 gives "25" and 12.5
		// gives "12.5".
		return v == (long) v ? Long.toString((long) v) : Double.toString(v);
	}
}
