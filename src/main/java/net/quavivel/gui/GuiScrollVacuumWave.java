/*
 * Teaches the vacuum wave jutsu from a held scroll and opens its dedicated screen on the client.
 * learn enables the jutsu on the Futon item, leaving the current jutsu unchanged, then consumes
 * the scroll and grants an advancement.
 */
package net.quavivel.gui;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.quavivel.client.gui.GuiScrollVacuumWaveScreen;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemFuton;
import net.quavivel.item.ItemJutsu;

public class GuiScrollVacuumWave {

	public static final int GUIID = 70;

	public static void learn(ServerPlayer player) {
		if (ModItems.FUTON.get() instanceof ItemJutsu.Base futon
				&& !GuiNinjaScroll.enableJutsu(player, futon, ItemFuton.VACWAVE, true).m_41619_()) {
			// Reached only when enableJutsu returned a stack that is not m_41619_.
			GuiNinjaScroll.consumeHeldScroll(player, ModItems.SCROLL_VACUUM_WAVE.get());
			GuiNinjaScroll.grantAdvancement(player, new ResourceLocation("quavivel", "learned_1st_jutsu"));
		}
	}

	public static void open() {
		DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
	}

	private GuiScrollVacuumWave() {
	}

	private static class ClientAccess {
		static void openScreen() {
			GuiScrollVacuumWaveScreen.open();
		}
	}
}
