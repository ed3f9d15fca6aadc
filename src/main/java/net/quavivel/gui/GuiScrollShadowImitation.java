/*
 * Teaches the shadow imitation jutsu from a held scroll and opens its screen. learn enables the
 * jutsu on the Inton item, selects it as current, then takes the scroll and grants an advancement;
 * open shows the shared scroll screen only on the client.
 */
package net.quavivel.gui;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.quavivel.client.gui.GuiJutsuScrollScreen;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemInton;
import net.quavivel.item.ItemJutsu;

public class GuiScrollShadowImitation {

	public static final int GUIID = 50;

	public static void learn(ServerPlayer player) {
		if (ModItems.INTON.get() instanceof ItemJutsu.Base item) {
			ItemStack stack = GuiNinjaScroll.enableJutsu(player, item, ItemInton.SHADOW_IMITATION, true);
			if (!stack.m_41619_()) {
				item.setCurrentJutsu(stack, ItemInton.SHADOW_IMITATION);
				GuiNinjaScroll.consumeHeldScroll(player, ModItems.SCROLL_SHADOW_IMITATION.get());
				GuiNinjaScroll.grantAdvancement(player, new ResourceLocation("quavivel",
						"learned_1st_jutsu"));
			}
		}
	}

	public static void open() {
		DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
	}

	private GuiScrollShadowImitation() {
	}

	private static class ClientAccess {
		static void openScreen() {
			// Uses the same shared screen as other jutsu scrolls, given the jutsu name, GUIID, the
			// Inton texture and the extra string exactly as written.
			GuiJutsuScrollScreen.open(ItemInton.SHADOW_IMITATION.getName(), GUIID, "textures/blocks/inton.png",
					"zi_");
		}
	}
}
