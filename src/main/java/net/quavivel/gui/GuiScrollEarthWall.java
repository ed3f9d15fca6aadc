/*
 * Teaches the EARTHWALL technique of the DOTON item when a server player uses the scroll, and
 * opens the scroll's screen only on the client side.
 */
package net.quavivel.gui;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemDoton;
import net.quavivel.item.ItemJutsu;

public class GuiScrollEarthWall {
    public static final int GUIID = 18;

    private GuiScrollEarthWall() {}

    /**
     * If DOTON is not an ItemJutsu.Base, or the stack from enableJutsu answers true to m_41619_,
     * nothing happens; otherwise the held SCROLL_EARTH_WALL is consumed and then the first-jutsu
     * advancement is granted.
     */
    public static void learn(ServerPlayer entity) {
        if (ModItems.DOTON.get() instanceof ItemJutsu.Base doton
                && !GuiNinjaScroll.enableJutsu(entity, doton, ItemDoton.EARTHWALL, true).m_41619_()) {
            GuiNinjaScroll.consumeHeldScroll(entity, ModItems.SCROLL_EARTH_WALL.get());
            GuiNinjaScroll.grantAdvancement(entity, new ResourceLocation("quavivel", "learned_1st_jutsu"));
        }
    }

    /**
     * The screen opens only on Dist.CLIENT; ClientAccess holds the only reference to the screen
     * class.
     */
    public static void open() {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
    }

    private static class ClientAccess {
        static void openScreen() {
            net.quavivel.client.gui.GuiScrollEarthWallScreen.open();
        }
    }
}
