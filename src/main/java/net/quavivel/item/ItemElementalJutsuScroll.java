/*
 * Scroll item for elemental jutsu. Using it is passed entirely to
 * ItemScrollHstsBridge.openFromUse. Its tooltip shows a custom description key, the name of the
 * item it teaches, and the jutsu's required XP and chakra cost. The target item is held as a
 * Supplier and resolved each time the tooltip is built.
 */
package net.quavivel.item;

import java.util.List;
import java.util.function.Supplier;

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

public class ItemElementalJutsuScroll extends Item {
	private final Supplier<? extends Item> targetItem;
	private final ItemJutsu.JutsuEnum jutsu;
	private final String tooltipKey;

	public ItemElementalJutsuScroll(Supplier<? extends Item> targetItem, ItemJutsu.JutsuEnum jutsu, String tooltipKey) {
		// Stacks are limited to one item, and repair is turned off.
		super(new Item.Properties().m_41487_(1).setNoRepair());
		this.targetItem = targetItem;
		this.jutsu = jutsu;
		this.tooltipKey = tooltipKey;
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		return ItemScrollHstsBridge.openFromUse(level, player, hand);
	}

	private static ItemStack findStack(Player player, Item item) {
		ItemStack main = player.m_21205_();
		if (main.m_150930_(item))
			return main;

		ItemStack off = player.m_21206_();
		if (off.m_150930_(item))
			return off;

		for (ItemStack stack : player.m_150109_().f_35974_) {
			if (stack.m_150930_(item))
				return stack;
		}

		return ItemStack.f_41583_;
	}

	@Override
	public void m_7373_(ItemStack itemstack, @Nullable Level world, List<Component> list, TooltipFlag flag) {
		super.m_7373_(itemstack, world, list, flag);
		list.add(Component.m_237115_(tooltipKey).m_130940_(ChatFormatting.AQUA));
		// targetItem.get() is called on every tooltip build, not once at construction.
		list.add(Component.m_237110_("tooltip.jutsu_scroll.learns_item", targetItem.get().m_41466_())
				.m_130940_(ChatFormatting.GRAY));
		list.add(Component.m_237113_("XP: " + jutsu.requiredXP + "  Chakra: " + formatChakra(jutsu.chakraUsage))
				.m_130940_(ChatFormatting.DARK_GREEN));
	}

	/**
	 * Whole numbers lose their decimal part, so 25.0 prints as 25 while 12.5 prints as 12.5.
	 */
	private static String formatChakra(double value) {
		return value == (long) value ? Long.toString((long) value) : Double.toString(value);
	}
}
