/*
 * Teaches the hiding-in-rock jutsu through the DOTON item and opens its screen on the client.
 * learn sets no current jutsu. It only checks that the stack from enableJutsu is not flagged by
 * m_41619_ before it takes the scroll and grants the advancement.
 */
package net.quavivel.gui;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemDoton;
import net.quavivel.item.ItemJutsu;

public class GuiScrollHidingInRock {
	public static final int GUIID = 16;

	private GuiScrollHidingInRock() {
	}

	public static void learn(ServerPlayer player) {
		// If the registered DOTON item is not an ItemJutsu.Base, nothing is learned and the scroll
		// stays.
		if (!(ModItems.DOTON.get() instanceof ItemJutsu.Base doton)) {
			return;
		}
		if (!GuiNinjaScroll.enableJutsu(player, doton, ItemDoton.HIDINGINROCK, true).m_41619_()) {
			GuiNinjaScroll.consumeHeldScroll(player, ModItems.SCROLL_HIDING_IN_ROCK.get());
			GuiNinjaScroll.grantAdvancement(player, new ResourceLocation("quavivel", "learned_1st_jutsu"));
		}
	}

	public static void open() {
		DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
	}

	private static class ClientAccess {
		static void openScreen() {
			net.quavivel.client.gui.GuiScrollHidingInRockScreen.open();
		}
	}
}
