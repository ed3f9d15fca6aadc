/*
 * Server and client entry points for the Chidori scroll. learn enables CHIDORI on the raiton jutsu
 * item and, on success, takes the held scroll and grants the chidori advancement rather than the
 * first-jutsu one. open runs the screen's open method on the client only.
 */
package net.quavivel.gui;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.quavivel.client.gui.GuiScrollChidoriScreen;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemRaiton;

public class GuiScrollChidori {

	public static final int GUIID = 21;
	
	public static void learn(ServerPlayer sender) {
		if(ModItems.RAITON.get() instanceof ItemJutsu.Base raitonItem) {
			ItemStack stack = GuiNinjaScroll.enableJutsu(sender, raitonItem, ItemRaiton.CHIDORI, true);
			if(!stack.m_41619_()) {
				GuiNinjaScroll.consumeHeldScroll(sender, ModItems.SCROLL_CHIDORI.get());
				GuiNinjaScroll.grantAdvancement(sender, new ResourceLocation("quavivel", "chidori"));
			}

		}
	}

	public static void open() {
		DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> GuiScrollChidoriScreen::open);
	}

	private GuiScrollChidori() {}
}
