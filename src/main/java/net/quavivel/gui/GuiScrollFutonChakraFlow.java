/*
 * Lets a server player learn the CHAKRAFLOW technique of the FUTON jutsu item from a held scroll,
 * and opens the scroll's own screen only on the client.
 */
package net.quavivel.gui;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemFuton;
import net.quavivel.item.ItemJutsu;

public class GuiScrollFutonChakraFlow {
	public static final int GUIID = 23;

    private GuiScrollFutonChakraFlow() {}

    /**
     * Consumes SCROLL_FUTON_CHAKRA_FLOW and then grants the first-jutsu advancement, but only when
     * FUTON is an ItemJutsu.Base and the enableJutsu result answers false to m_41619_.
     */
    public static void learn(ServerPlayer entity) {
        if (ModItems.FUTON.get() instanceof ItemJutsu.Base futon
                && !GuiNinjaScroll.enableJutsu(entity, futon, ItemFuton.CHAKRAFLOW, true).m_41619_()) {
            GuiNinjaScroll.consumeHeldScroll(entity, ModItems.SCROLL_FUTON_CHAKRA_FLOW.get());
            GuiNinjaScroll.grantAdvancement(entity, new ResourceLocation("quavivel", "learned_1st_jutsu"));
        }
    }

    public static void open() {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
    }

    /**
     * Keeps the client screen class referenced only from code run under Dist.CLIENT.
     */
    private static class ClientAccess {
        static void openScreen() {
            net.quavivel.client.gui.GuiScrollFutonChakraFlowScreen.open();
        }
    }
}
