/*
 * Teaches the hiding-in-mist jutsu to a server player and opens its scroll screen on the client.
 * learn gets a stack from GuiNinjaScroll.enableJutsu for the SUITON item. Only if m_41619_ is
 * false on that stack does it make the jutsu current, take the scroll and grant the advancement,
 * so a failed enable leaves the scroll in place.
 */
package net.quavivel.gui;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemSuiton;

public class GuiScrollHidingInMist {
    public static final int GUIID = 34; 

    private GuiScrollHidingInMist() {
    }

    public static void learn(ServerPlayer player) {
        if (ModItems.SUITON.get() instanceof ItemJutsu.Base base) {
            ItemStack stack = GuiNinjaScroll.enableJutsu(player, base, ItemSuiton.HIDINGINMIST, true);
            if (!stack.m_41619_()) {
                base.setCurrentJutsu(stack, ItemSuiton.HIDINGINMIST);
                GuiNinjaScroll.consumeHeldScroll(player, ModItems.SCROLL_HIDING_IN_MIST.get());
                GuiNinjaScroll.grantAdvancement(player, new ResourceLocation("quavivel", "learned_1st_jutsu"));
            }
        }
    }

    public static void open() {
        // The nested supplier delays loading ClientAccess and its screen class until Forge runs it
        // on the client dist.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
    }

    private static class ClientAccess {

        static void openScreen() {
            net.quavivel.client.gui.GuiScrollHidingInMistScreen.open();
        }
    }
}
