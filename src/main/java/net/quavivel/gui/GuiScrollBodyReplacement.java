/*
 * Server and client entry points for the Body Replacement scroll. learn enables REPLACEMENT on the
 * ninjutsu item, and on success makes it the current jutsu, takes the held scroll and grants the
 * first-jutsu advancement. open shows the shared jutsu scroll screen on the client only.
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
import net.quavivel.item.ItemNinjutsu;

public class GuiScrollBodyReplacement {

	public static final int GUIID = 28;
	
	public static void learn(ServerPlayer sender) {
		if(ModItems.NINJUTSU.get() instanceof ItemJutsu.Base ninjutsuItem) {
			ItemStack stack = GuiNinjaScroll.enableJutsu(sender, ninjutsuItem, ItemNinjutsu.REPLACEMENT, true);
			if(!stack.m_41619_()) {
				// Selecting REPLACEMENT right after enabling makes the new jutsu the active one.
				ninjutsuItem.setCurrentJutsu(stack, ItemNinjutsu.REPLACEMENT);
				GuiNinjaScroll.consumeHeldScroll(sender, ModItems.SCROLL_BODY_REPLACEMENT.get());
				GuiNinjaScroll.grantAdvancement(sender, new ResourceLocation("quavivel", "learned_1st_jutsu"));
			}
		}
	}

	public static void open() {
		DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
	}

	private static class ClientAccess {
		static void openScreen() {
			// Passes the jutsu name, GUIID, a texture path and five strings to the shared screen;
			// GUIID also selects this class's branch in handleButtonAction.
			GuiJutsuScrollScreen.open(ItemNinjutsu.REPLACEMENT.getName(), GUIID,
					"textures/blocks/ninjutsu.png", "yin_", "hai_", "chou_", "xu_", "si_");
		}
	}

	private GuiScrollBodyReplacement() {}
}
