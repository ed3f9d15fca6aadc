/*
 * Lets a server player learn the GOLEM technique of the DOTON jutsu item from a held scroll, and
 * opens the scroll's screen only on the client.
 */
package net.quavivel.gui;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemDoton;
import net.quavivel.item.ItemJutsu;

public class GuiScrollEarthGolem {
    public static final int GUIID = 62;

    private GuiScrollEarthGolem() {}

    /**
     * The scroll is consumed and the advancement granted only when DOTON is an ItemJutsu.Base and
     * enableJutsu returns a stack whose m_41619_ is false; otherwise this method calls neither.
     */
    public static void learn(ServerPlayer entity) {
        if (ModItems.DOTON.get() instanceof ItemJutsu.Base doton
                && !GuiNinjaScroll.enableJutsu(entity, doton, ItemDoton.GOLEM, true).m_41619_()) {
            GuiNinjaScroll.consumeHeldScroll(entity, ModItems.SCROLL_EARTH_GOLEM.get());
            GuiNinjaScroll.grantAdvancement(entity, new ResourceLocation("quavivel", "learned_1st_jutsu"));
        }
    }

    public static void open() {
        // DistExecutor invokes the supplier only on Dist.CLIENT, so ClientAccess, which names the
        // client screen class, is never reached on a dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
    }

    private static class ClientAccess {
        static void openScreen() {
            net.quavivel.client.gui.GuiScrollEarthGolemScreen.open();
        }
    }
}
