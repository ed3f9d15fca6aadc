/*
 * Teaches the SANDWICH technique of the DOTON item from the scroll in hand on the server side, and
 * opens the matching screen through a client-only path.
 */
package net.quavivel.gui;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemDoton;
import net.quavivel.item.ItemJutsu;

public class GuiScrollEarthSandwich {
    public static final int GUIID = 19;

    private GuiScrollEarthSandwich() {}

    /**
     * The instanceof pattern binds doton only if the registered DOTON item is an ItemJutsu.Base;
     * after a successful enableJutsu the held SCROLL_EARTH_SANDWICH is used up first, then the
     * shared first-jutsu advancement is granted.
     */
    public static void learn(ServerPlayer entity) {
        if (ModItems.DOTON.get() instanceof ItemJutsu.Base doton
                && !GuiNinjaScroll.enableJutsu(entity, doton, ItemDoton.SANDWICH, true).m_41619_()) {
            GuiNinjaScroll.consumeHeldScroll(entity, ModItems.SCROLL_EARTH_SANDWICH.get());
            GuiNinjaScroll.grantAdvancement(entity, new ResourceLocation("quavivel", "learned_1st_jutsu"));
        }
    }

    public static void open() {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
    }

    /**
     * Its method is referenced only inside the client-side supplier in open, which keeps the
     * screen reference off the server path.
     */
    private static class ClientAccess {
        static void openScreen() {
            net.quavivel.client.gui.GuiScrollEarthSandwichScreen.open();
        }
    }
}
