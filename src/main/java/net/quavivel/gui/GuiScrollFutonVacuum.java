/*
 * Teaches the VACUUMS technique of the FUTON item from the scroll in hand on the server, and opens
 * the scroll's screen on the client side.
 */
package net.quavivel.gui;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemFuton;
import net.quavivel.item.ItemJutsu;

public class GuiScrollFutonVacuum {
	public static final int GUIID = 25;

    private GuiScrollFutonVacuum() {}

    /**
     * The instanceof check and the m_41619_ test on the enableJutsu result both gate the
     * consume-then-grant pair; when either fails, neither call is made.
     */
    public static void learn(ServerPlayer entity) {
        if (ModItems.FUTON.get() instanceof ItemJutsu.Base futon
                && !GuiNinjaScroll.enableJutsu(entity, futon, ItemFuton.VACUUMS, true).m_41619_()) {
            GuiNinjaScroll.consumeHeldScroll(entity, ModItems.SCROLL_FUTON_VACUUM.get());
            GuiNinjaScroll.grantAdvancement(entity, new ResourceLocation("quavivel", "learned_1st_jutsu"));
        }
    }

    public static void open() {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
    }

    /**
     * The screen is reached only through this holder, which DistExecutor runs only on Dist.CLIENT.
     */
    private static class ClientAccess {
        static void openScreen() {
            net.quavivel.client.gui.GuiScrollFutonVacuumScreen.open();
        }
    }
}
