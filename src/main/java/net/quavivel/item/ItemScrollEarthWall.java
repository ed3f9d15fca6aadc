/*
 * Defines a scroll item whose use is handed whole to ItemScrollHstsBridge.openFromUse, so the use
 * logic is shared with the other scroll items in this package. Its own code only sets up the item
 * properties and adds a rank line to the tooltip.
 */
package net.quavivel.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.quavivel.gui.GuiScrollEarthWall;

public class ItemScrollEarthWall extends Item {
	public ItemScrollEarthWall() {
		super(new Item.Properties().m_41487_(1).setNoRepair());
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand) {
		return ItemScrollHstsBridge.openFromUse(world, player, hand);
	}

	@Override
	public void m_7373_(ItemStack itemstack, @Nullable Level world, List<Component> list, TooltipFlag flag) {
		// The base entries are added first, so the fixed rank text always lands after them at the
		// end of the list.
		super.m_7373_(itemstack, world, list, flag);
		list.add(Component.m_237113_("B-rank jutsu scroll"));
	}

	private static class ClientAccess {
		static void openScreen() {
			GuiScrollEarthWall.open();
		}
	}
}
