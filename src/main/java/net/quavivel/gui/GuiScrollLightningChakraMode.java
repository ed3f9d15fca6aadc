/*
 * Teaches the CHAKRAMODE jutsu on the RAITON item and opens its own client screen. Only when the
 * stack returned by enableJutsu passes the m_41619_ check is the scroll consumed and the
 * raitonchakramode advancement granted. No current jutsu is set.
 */
package net.quavivel.gui;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemRaiton;

public class GuiScrollLightningChakraMode {
	public static final int GUIID = 17;

	private GuiScrollLightningChakraMode() {
	}

	public static void learn(ServerPlayer player) {
		if (!(ModItems.RAITON.get() instanceof ItemJutsu.Base raiton)) {
			return;
		}

		if (!GuiNinjaScroll.enableJutsu(player, raiton, ItemRaiton.CHAKRAMODE, true).m_41619_()) {
			GuiNinjaScroll.consumeHeldScroll(player, ModItems.SCROLL_LIGHTNING_CHAKRA_MODE.get());
			GuiNinjaScroll.grantAdvancement(player, new ResourceLocation("quavivel", "raitonchakramode"));
		}
	}

	public static void open() {
		// Forge calls this supplier only on the client, which keeps the screen class off the
		// server.
		DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> net.quavivel.client.gui.GuiScrollLightningChakraModeScreen::open);
	}
}
