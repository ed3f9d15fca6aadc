/*
 * Teaches the jutsu behind the water stream scroll, ItemSuiton.WATERBULLET, and opens its
 * dedicated screen on the client. learn enables it on the Suiton item without selecting it, then
 * consumes the scroll and grants an advancement.
 */
package net.quavivel.gui;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.quavivel.client.gui.GuiScrollWaterStreamScreen;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemSuiton;

public class GuiScrollWaterStream {

	public static final int GUIID = 35;

	public static void learn(ServerPlayer player) {
		// If the Suiton item is not an ItemJutsu.Base, the whole method does nothing.
		if (ModItems.SUITON.get() instanceof ItemJutsu.Base suiton
				&& !GuiNinjaScroll.enableJutsu(player, suiton, ItemSuiton.WATERBULLET, true).m_41619_()) {
			GuiNinjaScroll.consumeHeldScroll(player, ModItems.SCROLL_WATER_STREAM.get());
			GuiNinjaScroll.grantAdvancement(player, new ResourceLocation("quavivel", "learned_1st_jutsu"));
		}
	}

	public static void open() {
		DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
	}

	private GuiScrollWaterStream() {
	}

	private static class ClientAccess {
		static void openScreen() {
			GuiScrollWaterStreamScreen.open();
		}
	}
}
