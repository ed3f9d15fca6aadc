/*
 * Teaches the wind blade jutsu from a held scroll and opens its dedicated screen on the client.
 * learn enables it on the Futon item without selecting it as current, then consumes the scroll and
 * grants an advancement.
 */
package net.quavivel.gui;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.quavivel.client.gui.GuiScrollWindBladeScreen;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemFuton;
import net.quavivel.item.ItemJutsu;

public class GuiScrollWindBlade {

	public static final int GUIID = 69;

	public static void learn(ServerPlayer player) {
		if (ModItems.FUTON.get() instanceof ItemJutsu.Base futon
				&& !GuiNinjaScroll.enableJutsu(player, futon, ItemFuton.WINDBLADE, true).m_41619_()) {
			GuiNinjaScroll.consumeHeldScroll(player, ModItems.SCROLL_WIND_BLADE.get());
			GuiNinjaScroll.grantAdvancement(player, new ResourceLocation("quavivel", "learned_1st_jutsu"));
		}
	}

	public static void open() {
		DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
	}

	private GuiScrollWindBlade() {
	}

	/**
	 * Keeps the client-only call apart from the outer class, so the screen class loads only when
	 * openScreen runs on the client.
	 */
	private static class ClientAccess {
		static void openScreen() {
			GuiScrollWindBladeScreen.open();
		}
	}
}
