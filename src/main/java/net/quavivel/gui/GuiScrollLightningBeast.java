/*
 * Teaches the CHASINGDOG jutsu on the RAITON item from the lightning beast scroll and opens its
 * own client screen. The scroll is consumed and the lightning_beast advancement granted only when
 * the stack from enableJutsu is not flagged by m_41619_.
 */
package net.quavivel.gui;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemRaiton;

public class GuiScrollLightningBeast {
	public static final int GUIID = 22;

	private GuiScrollLightningBeast() {
	}

	public static void learn(ServerPlayer player) {
		// A RAITON item that is not an ItemJutsu.Base ends learning with no change.
		if (!(ModItems.RAITON.get() instanceof ItemJutsu.Base raiton)) {
			return;
		}

		if (!GuiNinjaScroll.enableJutsu(player, raiton, ItemRaiton.CHASINGDOG, true).m_41619_()) {
			GuiNinjaScroll.consumeHeldScroll(player, ModItems.SCROLL_LIGHTNING_BEAST.get());
			GuiNinjaScroll.grantAdvancement(player, new ResourceLocation("quavivel", "lightning_beast"));
		}
	}

	public static void open() {
		DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> net.quavivel.client.gui.GuiScrollLightningBeastScreen::open);
	}
}
