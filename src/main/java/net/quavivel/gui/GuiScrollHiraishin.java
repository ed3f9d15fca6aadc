/*
 * Teaches Hiraishin by handing over an owned kunai rather than enabling a jutsu on an item. learn
 * needs the scroll in either hand. It builds a KUNAI_HIRAISHIN stack, calls setOwner with the
 * player and runs prepareLearnedKunai when the item is an ItemFlyingThunderGodKunai. It then gives
 * the kunai, consumes the scroll and grants the advancement. open shows the shared jutsu scroll
 * screen.
 */
package net.quavivel.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemFlyingThunderGodKunai;
import net.quavivel.item.ItemJutsu;

public class GuiScrollHiraishin {
	public static final int GUIID = 64;

	private GuiScrollHiraishin() {
	}

	public static void learn(ServerPlayer player) {
		// Without a held scroll the method returns before any kunai is made or any advancement is
		// granted.
		if (!isHoldingHiraishinScroll(player)) {
			return;
		}

		ItemStack kunai = new ItemStack(ModItems.KUNAI_HIRAISHIN.get());
		if (kunai.m_41720_() instanceof ItemJutsu.Base base) {
			base.setOwner(kunai, player);
			if (base instanceof ItemFlyingThunderGodKunai hiraishinKunai) {
				hiraishinKunai.prepareLearnedKunai(kunai);
			}
		}
		// Drop the kunai at the player's feet when the inventory is full
		if (!player.m_150109_().m_36054_(kunai)) {
			player.m_36176_(kunai, false);
		}

		GuiNinjaScroll.consumeHeldScroll(player, ModItems.SCROLL_HIRAISHIN.get());
		GuiNinjaScroll.grantAdvancement(player, new ResourceLocation("quavivel", "learned_1st_jutsu"));
		player.m_5661_(Component.m_237115_("chattext.quavivel.hiraishin.kunai_obtained"), true);
	}

	private static boolean isHoldingHiraishinScroll(ServerPlayer player) {
		// The main hand is checked first, then the off hand; either one holding SCROLL_HIRAISHIN
		// by m_150930_ is enough.
		return player.m_21120_(InteractionHand.MAIN_HAND).m_150930_(ModItems.SCROLL_HIRAISHIN.get())
				|| player.m_21120_(InteractionHand.OFF_HAND).m_150930_(ModItems.SCROLL_HIRAISHIN.get());
	}

	public static void open() {
		DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
	}

	private static class ClientAccess {
		static void openScreen() {
			// The final string goes to the screen as given, after the GUIID and the texture path.
			net.quavivel.client.gui.GuiJutsuScrollScreen.open(
					Component.m_237115_("item.quavivel.scroll_hiraishin"),
					GUIID,
					"textures/item/kunai_hiraishin.png",
					"dui_li_");
		}
	}
}
