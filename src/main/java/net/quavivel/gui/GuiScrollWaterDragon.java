/*
 * Teaches the water dragon jutsu from a held scroll and opens its dedicated screen. learn enables
 * the jutsu on the Suiton item, makes it the current jutsu, consumes the scroll and grants an
 * advancement; open runs only on the client.
 */
package net.quavivel.gui;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.quavivel.client.gui.GuiScrollWaterDragonScreen;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemSuiton;

public class GuiScrollWaterDragon {

	public static final int GUIID = 36;

	public static void learn(ServerPlayer player) {
		if (ModItems.SUITON.get() instanceof ItemJutsu.Base suiton) {
			ItemStack stack = GuiNinjaScroll.enableJutsu(player, suiton, ItemSuiton.WATERDRAGON, true);
			if (!stack.m_41619_()) {
				// Selecting the jutsu works on the stack that enableJutsu returned, so it happens
				// only after the non-m_41619_ check passes.
				suiton.setCurrentJutsu(stack, ItemSuiton.WATERDRAGON);
				GuiNinjaScroll.consumeHeldScroll(player, ModItems.SCROLL_WATER_DRAGON.get());
				GuiNinjaScroll.grantAdvancement(player, new ResourceLocation("quavivel", "learned_1st_jutsu"));
			}
		}
	}

	public static void open() {
		DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
	}

	private GuiScrollWaterDragon() {
	}

	private static class ClientAccess {
		static void openScreen() {
			GuiScrollWaterDragonScreen.open();
		}
	}
}
