/*
 * Teaches the RASENSHURIKEN jutsu on the FUTON item and opens its own client screen through
 * ClientAccess. The scroll is consumed and the first-jutsu advancement granted only when
 * enableJutsu returns a stack that m_41619_ does not flag. No current jutsu is set here.
 */
package net.quavivel.gui;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemFuton;
import net.quavivel.item.ItemJutsu;

public class GuiScrollRasenshuriken {
	public static final int GUIID = 24;

	private GuiScrollRasenshuriken() {
	}

	public static void learn(ServerPlayer player) {
		// A FUTON item that is not an ItemJutsu.Base ends the call with no change.
		if (!(ModItems.FUTON.get() instanceof ItemJutsu.Base futon)) {
			return;
		}

		if (!GuiNinjaScroll.enableJutsu(player, futon, ItemFuton.RASENSHURIKEN, true).m_41619_()) {
			GuiNinjaScroll.consumeHeldScroll(player, ModItems.SCROLL_RASENSHURIKEN.get());
			GuiNinjaScroll.grantAdvancement(player, new ResourceLocation("quavivel", "learned_1st_jutsu"));
		}
	}

	public static void open() {
		DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
	}

	private static class ClientAccess {
		static void openScreen() {
			net.quavivel.client.gui.GuiScrollRasenshurikenScreen.open();
		}
	}
}
