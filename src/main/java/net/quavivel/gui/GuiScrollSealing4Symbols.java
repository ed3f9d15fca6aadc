/*
 * Teaches the Yoton jutsu FUUIN from a scroll: it enables FUUIN for the player, selects it on the
 * returned stack, uses up the held sealing scroll and grants the first-jutsu advancement.
 */
package net.quavivel.gui;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemYoton;

public class GuiScrollSealing4Symbols {

	public static final int GUIID = 58;

	public static void learn(ServerPlayer player) {
		if (ModItems.YOTON.get() instanceof ItemJutsu.Base item) {
			ItemStack stack = GuiNinjaScroll.enableJutsu(player, item, ItemYoton.FUUIN, true);
			// When this check fails, nothing is selected, consumed or granted.
			if (!stack.m_41619_()) {
				item.setCurrentJutsu(stack, ItemYoton.FUUIN);
				GuiNinjaScroll.consumeHeldScroll(player, ModItems.SCROLL_SEALING_4_SYMBOLS.get());
				GuiNinjaScroll.grantAdvancement(player, new ResourceLocation("quavivel",
						"learned_1st_jutsu"));
			}
		}
	}

	private GuiScrollSealing4Symbols() {
	}
}
