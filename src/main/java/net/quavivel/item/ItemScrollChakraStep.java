package net.quavivel.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The scroll that teaches the chakra step (an air jump on chakra); NinjaDoubleJump teaches it to
 * a ninja holding the scroll and uses the scroll up.
 */
public class ItemScrollChakraStep extends Item {
	public ItemScrollChakraStep() {
		// Stacks to 1.
		super(new Item.Properties().m_41487_(1));
	}

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
		super.m_7373_(stack, level, tooltip, flag);
		tooltip.add(Component.m_237115_("tooltip.quavivel.scroll_chakra_step").m_130940_(ChatFormatting.GRAY));
	}
}
