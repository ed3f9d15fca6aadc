/*
 * Keeps ItemJutsu.Base items with their holder: a toss of one is canceled and a copy added back to
 * the inventory when needed, and such stacks are taken out of death drops. The handlers are
 * instance methods, so an instance must be registered on the event bus.
 */
package net.quavivel.item;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class JutsuItemLifecycle {
	@SubscribeEvent
	public void onItemToss(ItemTossEvent event) {
		ItemStack stack = event.getEntity().m_32055_();
		if (isProtectedJutsuItem(stack)) {
			event.setCanceled(true);
			restoreJutsuItemIfRemoved(event.getPlayer(), stack);
		}
	}

	@SubscribeEvent
	public void onLivingDrops(LivingDropsEvent event) {
		event.getDrops().removeIf(itemEntity -> isProtectedJutsuItem(itemEntity.m_32055_()));
	}

	private static boolean isProtectedJutsuItem(ItemStack stack) {
		return !stack.m_41619_() && stack.m_41720_() instanceof ItemJutsu.Base;
	}

	private static void restoreJutsuItemIfRemoved(Player player, ItemStack stack) {
		if (player.m_9236_().m_5776_()) {
			return;
		}
		if (JutsuScrollInventory.isStoredStack(player, stack)) {
			return;
		}
		// Matches by item only, so any stack of that item counts.
		if (!hasSameItemInInventory(player, stack)) {
			player.m_150109_().m_150079_(stack.m_41777_());
		}
	}

	private static boolean hasSameItemInInventory(Player player, ItemStack stack) {
		for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
			if (player.m_150109_().m_8020_(i).m_150930_(stack.m_41720_())) {
				return true;
			}
		}
		return false;
	}
}
