/*
 * Teaches the transformation jutsu from a held scroll and opens its screen. learn enables it on
 * the Ninjutsu item, makes it current, consumes the scroll and grants an advancement; open runs
 * the shared scroll screen through a nested class reached only on the client.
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

public class GuiScrollTransformation {

	public static final int GUIID = 56;

	public static void learn(ServerPlayer player) {
		if (ModItems.NINJUTSU.get() instanceof ItemJutsu.Base item) {
			ItemStack stack = GuiNinjaScroll.enableJutsu(player, item, ItemNinjutsu.TRANSFORM, true);
			if (!stack.m_41619_()) {
				item.setCurrentJutsu(stack, ItemNinjutsu.TRANSFORM);
				GuiNinjaScroll.consumeHeldScroll(player, ModItems.SCROLL_TRANSFORMATION.get());
				GuiNinjaScroll.grantAdvancement(player, new ResourceLocation("quavivel",
						"learned_1st_jutsu"));
			}
		}
	}

	public static void open() {
		// The supplier returns a method reference, so the client-only screen class is touched only
		// when Forge runs it on the client.
		DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
	}

	private GuiScrollTransformation() {
	}

	private static class ClientAccess {
		static void openScreen() {
			GuiJutsuScrollScreen.open(ItemNinjutsu.TRANSFORM.getName(), GUIID, "textures/blocks/ninjutsu.png",
					"xu_", "chou_", "wei_");
		}
	}
}
