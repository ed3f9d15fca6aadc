/*
 * Teaches the swamp pit jutsu from a held scroll and opens its dedicated screen on the client.
 * learn enables the jutsu on the Doton item without making it the current jutsu, then consumes the
 * scroll and grants an advancement.
 */
package net.quavivel.gui;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.quavivel.client.gui.GuiScrollSwampPitScreen;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemDoton;
import net.quavivel.item.ItemJutsu;

public class GuiScrollSwampPit {

	public static final int GUIID = 20;

	public static void learn(ServerPlayer player) {
		// The && short-circuits, so enableJutsu is never called when the Doton item is not an
		// ItemJutsu.Base.
		if (ModItems.DOTON.get() instanceof ItemJutsu.Base doton
				&& !GuiNinjaScroll.enableJutsu(player, doton, ItemDoton.SWAMPPIT, true).m_41619_()) {
			GuiNinjaScroll.consumeHeldScroll(player, ModItems.SCROLL_SWAMP_PIT.get());
			GuiNinjaScroll.grantAdvancement(player, new ResourceLocation("quavivel", "learned_1st_jutsu"));
		}
	}

	public static void open() {
		DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
	}

	private GuiScrollSwampPit() {
	}

	private static class ClientAccess {
		static void openScreen() {
			GuiScrollSwampPitScreen.open();
		}
	}
}
