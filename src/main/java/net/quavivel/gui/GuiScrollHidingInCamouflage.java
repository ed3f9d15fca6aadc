/*
 * Learns the INVISABILITY technique of the NINJUTSU jutsu item from a held scroll on the server
 * and selects it as the current jutsu. On the client, open shows the shared jutsu scroll screen
 * with the name, a number equal to GUIID, the ninjutsu texture and one extra string.
 */
package net.quavivel.gui;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemNinjutsu;

public class GuiScrollHidingInCamouflage {
	/**
	 * openScreen passes the same number as the literal 54, so a change here is not picked up
	 * there.
	 */
	public static final int GUIID = 54;

    private GuiScrollHidingInCamouflage() {}

    public static void learn(ServerPlayer entity) {
        if (ModItems.NINJUTSU.get() instanceof ItemJutsu.Base item) {
            // If NINJUTSU is not an ItemJutsu.Base, or this stack's m_41619_ is true, learn ends
            // with no scroll consumed and no advancement.
            ItemStack scroll = GuiNinjaScroll.enableJutsu(entity, item, ItemNinjutsu.INVISABILITY, true);
            if (!scroll.m_41619_()) {
                // The technique is selected on the returned stack before
                // SCROLL_HIDING_IN_CAMOUFLAGE is consumed and the first-jutsu advancement granted.
                item.setCurrentJutsu(scroll, ItemNinjutsu.INVISABILITY);
                GuiNinjaScroll.consumeHeldScroll(entity, ModItems.SCROLL_HIDING_IN_CAMOUFLAGE.get());
                GuiNinjaScroll.grantAdvancement(entity, new ResourceLocation("quavivel", "learned_1st_jutsu"));
            }
        }
    }

    public static void open() {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
    }

    private static class ClientAccess {
        static void openScreen() {
            // Unlike the katon scrolls, this one uses the ninjutsu texture path; the single
            // trailing string follows the name and the literal 54.
            net.quavivel.client.gui.GuiJutsuScrollScreen.open(ItemNinjutsu.INVISABILITY.getName(), 54, "textures/blocks/ninjutsu.png", "yin_");
        }
    }
}
