/*
 * S-rank scroll limited to one per stack and not repairable. Its use routes through
 * ItemScrollHstsBridge.openFromUse, which begins training for the HandSealRegistry entry found by
 * this item.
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
import net.quavivel.gui.GuiScrollKirin;

public class ItemScrollKirin extends Item {
	public ItemScrollKirin() {
		super(new Item.Properties().m_41487_(1).setNoRepair());
	}
	
	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand) {
		// Each condition, such as an existing session or a missing entry, is enforced inside the
		// bridge, and refusals show a chat message there.
		return ItemScrollHstsBridge.openFromUse(world, player, hand);
	}
	
	@Override
	public void m_7373_(ItemStack itemstack, @Nullable Level world, List<Component> list, TooltipFlag flag) {
		super.m_7373_(itemstack, world, list, flag);
		// The literal rank text follows any lines super added.
		list.add(Component.m_237113_("S-rank jutsu scroll"));
	}
	
	private static class ClientAccess {
		static void openScreen() {
			GuiScrollKirin.open();
		}
	}
}
