/*
 * Item that, when used on the server, opens the medical scroll menu for the player through Forge's
 * screen hooks.
 */
package net.quavivel.item;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;
import net.quavivel.gui.GuiMedicalScroll;

/**
 * The medical scroll: opens the medical ritual screen (eye transplants and fusions).
 */
public class ItemMedicalScroll extends Item {
	public ItemMedicalScroll() {
		super(new Item.Properties().m_41487_(1));
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		// Only the server opens the menu and Forge syncs the screen to the client, so the client
		// branch does nothing here.
		if (!level.m_5776_() && player instanceof ServerPlayer serverPlayer)
			NetworkHooks.openScreen(serverPlayer, new SimpleMenuProvider(
					(id, inventory, menuPlayer) -> new GuiMedicalScroll.Menu(id, inventory),
					Component.m_237115_("item.quavivel.medical_scroll")));
		// Success on the client and consume on the server, with the stack left unchanged.
		return InteractionResultHolder.m_19092_(stack, level.m_5776_());
	}
}
