/*
 * Teaches the HIDINGINASH technique of the KATON item to a server player and selects it on the
 * stack enableJutsu returns. The client path opens the shared jutsu scroll screen with the name, a
 * number equal to GUIID, the katon texture and four extra strings.
 */
package net.quavivel.gui;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemKaton;

public class GuiScrollHidingInAsh {
	/**
	 * The literal 33 in openScreen must match this value, since it is not read from here.
	 */
	public static final int GUIID = 33;

    private GuiScrollHidingInAsh() {}

    public static void learn(ServerPlayer entity) {
        if (ModItems.KATON.get() instanceof ItemJutsu.Base item) {
            // Here scroll is the result of enableJutsu, not the held scroll item that
            // consumeHeldScroll removes.
            ItemStack scroll = GuiNinjaScroll.enableJutsu(entity, item, ItemKaton.HIDINGINASH, true);
            if (!scroll.m_41619_()) {
                // When that result's m_41619_ is false, HIDINGINASH is selected on it, and then
                // SCROLL_HIDING_IN_ASH is consumed and the advancement granted.
                item.setCurrentJutsu(scroll, ItemKaton.HIDINGINASH);
                GuiNinjaScroll.consumeHeldScroll(entity, ModItems.SCROLL_HIDING_IN_ASH.get());
                GuiNinjaScroll.grantAdvancement(entity, new ResourceLocation("quavivel", "learned_1st_jutsu"));
            }
        }
    }

    public static void open() {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
    }

    private static class ClientAccess {
        static void openScreen() {
            // Passes the four trailing strings exactly as listed, including the repeated si_,
            // after the name, the literal 33 and the katon texture.
            net.quavivel.client.gui.GuiJutsuScrollScreen.open(ItemKaton.HIDINGINASH.getName(), 33, "textures/blocks/katon.png", "si_", "zi_", "si_", "yin_");
        }
    }
}
