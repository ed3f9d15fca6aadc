/*
 * Teaches the GIAN technique of the RAITON jutsu item from a held scroll on the server, and opens
 * the scroll's screen on the client.
 */
package net.quavivel.gui;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemRaiton;

public class GuiScrollFalseDarkness {
    public static final int GUIID = 48;

    private GuiScrollFalseDarkness() {}

    /**
     * Unlike the earth scrolls, success grants the separate false_darkness advancement rather than
     * the first-jutsu one; the scroll is consumed before that grant, and neither happens unless
     * enableJutsu returns a stack whose m_41619_ is false.
     */
    public static void learn(ServerPlayer entity) {
        if (ModItems.RAITON.get() instanceof ItemJutsu.Base raiton
                && !GuiNinjaScroll.enableJutsu(entity, raiton, ItemRaiton.GIAN, true).m_41619_()) {
            GuiNinjaScroll.consumeHeldScroll(entity, ModItems.SCROLL_FALSE_DARKNESS.get());
            GuiNinjaScroll.grantAdvancement(entity, new ResourceLocation("quavivel", "false_darkness"));
        }
    }

    public static void open() {
        // The method reference sits inside the supplier, so it is only evaluated when DistExecutor
        // runs it on Dist.CLIENT.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> net.quavivel.client.gui.GuiScrollFalseDarknessScreen::open);
    }
}
