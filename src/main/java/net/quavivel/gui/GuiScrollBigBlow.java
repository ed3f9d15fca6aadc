/*
 * Server and client entry points for the Big Blow scroll. learn enables BIGBLOW on the futon jutsu
 * item and, on success, takes the held scroll and grants the first-jutsu advancement. open shows
 * the scroll screen on the client only.
 */
package net.quavivel.gui;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.quavivel.client.gui.GuiScrollBigBlowScreen;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemFuton;
import net.quavivel.item.ItemJutsu;

public class GuiScrollBigBlow {

	/**
	 * Button id that handleButtonAction matches to call learn.
	 */
	public static final int GUIID = 26;
	
	public static void learn(ServerPlayer sender) {
		if(ModItems.FUTON.get() instanceof ItemJutsu.Base futonItem) {
			ItemStack stack = GuiNinjaScroll.enableJutsu(sender, futonItem, ItemFuton.BIGBLOW, true);
			if(!stack.m_41619_()) {
				GuiNinjaScroll.consumeHeldScroll(sender, ModItems.SCROLL_BIG_BLOW.get());
				GuiNinjaScroll.grantAdvancement(sender, new ResourceLocation("quavivel", "learned_1st_jutsu"));
			}
		}
	}

	public static void open() {
		// ClientAccess is referenced only inside the client-only supplier, so the screen class is
		// not touched on a dedicated server.
		DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
	}

	private static class ClientAccess {
		static void openScreen() {
			GuiScrollBigBlowScreen.open();
		}
	}

	private GuiScrollBigBlow() {}
}
