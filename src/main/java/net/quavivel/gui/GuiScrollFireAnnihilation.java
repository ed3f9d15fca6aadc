/*
 * Learns the GFANNIHILATION technique of the KATON item for a server player and makes it the
 * item's current jutsu on the returned stack. open shows the shared jutsu scroll screen on the
 * client, built from this technique's name, the GUIID value, a texture path and one extra string.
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

public class GuiScrollFireAnnihilation {
    /**
     * ClientAccess passes the same number as a literal, so a change here is not picked up by the
     * screen call.
     */
    public static final int GUIID = 32;

    private GuiScrollFireAnnihilation() {}

    public static void learn(ServerPlayer entity) {
        if (ModItems.KATON.get() instanceof ItemJutsu.Base item) {
            // The stack enableJutsu returns is the one later given to setCurrentJutsu; the rest
            // runs only if its m_41619_ is false.
            ItemStack learned = GuiNinjaScroll.enableJutsu(entity, item, ItemKaton.GFANNIHILATION, true);
            if (!learned.m_41619_()) {
                // Selecting the technique happens before the scroll is consumed and the
                // advancement granted.
                item.setCurrentJutsu(learned, ItemKaton.GFANNIHILATION);
                GuiNinjaScroll.consumeHeldScroll(entity, ModItems.SCROLL_FIRE_ANNIHILATION.get());
                GuiNinjaScroll.grantAdvancement(entity, new ResourceLocation("quavivel", "learned_1st_jutsu"));
            }
        }
    }

    public static void open() {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
    }

    private static class ClientAccess {
        static void openScreen() {
            // Arguments are the technique name, the literal 32 matching GUIID, the katon texture
            // path, then the single extra string, passed as is.
            net.quavivel.client.gui.GuiJutsuScrollScreen.open(ItemKaton.GFANNIHILATION.getName(), 32, "textures/blocks/katon.png", "wu_");
        }
    }
}
