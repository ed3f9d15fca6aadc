/*
 * Server-side learning of the SPEARS technique of the DOTON jutsu item from a held scroll, plus a
 * client-only call that opens the scroll's screen.
 */
package net.quavivel.gui;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemDoton;
import net.quavivel.item.ItemJutsu;

public class GuiScrollEarthSpears {
    public static final int GUIID = 49;

    private GuiScrollEarthSpears() {}

    /**
     * Both effects depend on one check: DOTON must be an ItemJutsu.Base and the stack from
     * enableJutsu must answer false to m_41619_; on any other result the scroll stays and no
     * advancement is given.
     */
    public static void learn(ServerPlayer entity) {
        if (ModItems.DOTON.get() instanceof ItemJutsu.Base doton
                && !GuiNinjaScroll.enableJutsu(entity, doton, ItemDoton.SPEARS, true).m_41619_()) {
            GuiNinjaScroll.consumeHeldScroll(entity, ModItems.SCROLL_EARTH_SPEARS.get());
            GuiNinjaScroll.grantAdvancement(entity, new ResourceLocation("quavivel", "learned_1st_jutsu"));
        }
    }

    public static void open() {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
    }

    /**
     * Indirection so that the client screen class is named only from code that DistExecutor runs
     * on Dist.CLIENT.
     */
    private static class ClientAccess {
        static void openScreen() {
            net.quavivel.client.gui.GuiScrollEarthSpearsScreen.open();
        }
    }
}
