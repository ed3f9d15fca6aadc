/*
 * Teaches the sealing chain jutsu from a held scroll and opens its screen. On the server, learn
 * enables the jutsu on the Yoton item, makes it current, consumes the scroll and grants an
 * advancement; open defers to a nested class reached only on the client.
 */
package net.quavivel.gui;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.quavivel.client.gui.GuiJutsuScrollScreen;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemYoton;

public class GuiScrollSealingChains {

	public static final int GUIID = 63;

	public static void learn(ServerPlayer player) {
		if (ModItems.YOTON.get() instanceof ItemJutsu.Base item) {
			ItemStack stack = GuiNinjaScroll.enableJutsu(player, item, ItemYoton.SEALINGCHAIN, true);
			// Later steps need enableJutsu to return a stack that is not m_41619_; otherwise the
			// scroll stays in hand and no advancement is granted.
			if (!stack.m_41619_()) {
				item.setCurrentJutsu(stack, ItemYoton.SEALINGCHAIN);
				GuiNinjaScroll.consumeHeldScroll(player, ModItems.SCROLL_SEALING_CHAINS.get());
				GuiNinjaScroll.grantAdvancement(player, new ResourceLocation("quavivel",
						"learned_1st_jutsu"));
			}
		}
	}

	public static void open() {
		DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
	}

	private GuiScrollSealingChains() {
	}

	private static class ClientAccess {
		static void openScreen() {
			GuiJutsuScrollScreen.open(ItemYoton.SEALINGCHAIN.getName(), GUIID, "textures/blocks/yoton.png");
		}
	}
}
