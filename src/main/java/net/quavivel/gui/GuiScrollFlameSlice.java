/*
 * Teaches the FLAMESLICE technique of the KATON item on the server and selects it on the learned
 * stack. On the client, open shows the shared jutsu scroll screen with the technique's name, a
 * number equal to GUIID and the katon texture, and no extra strings.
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

public class GuiScrollFlameSlice {
    /**
     * openScreen repeats this number as the literal 66 instead of reading this field.
     */
    public static final int GUIID = 66;

    private GuiScrollFlameSlice() {}

    public static void learn(ServerPlayer entity) {
        if (ModItems.KATON.get() instanceof ItemJutsu.Base item) {
            // A result whose m_41619_ is true ends learn here, so the scroll stays held and no
            // advancement is granted.
            ItemStack learned = GuiNinjaScroll.enableJutsu(entity, item, ItemKaton.FLAMESLICE, true);
            if (!learned.m_41619_()) {
                // Selection is applied to the returned stack before SCROLL_FLAME_SLICE is
                // consumed.
                item.setCurrentJutsu(learned, ItemKaton.FLAMESLICE);
                GuiNinjaScroll.consumeHeldScroll(entity, ModItems.SCROLL_FLAME_SLICE.get());
                GuiNinjaScroll.grantAdvancement(entity, new ResourceLocation("quavivel", "learned_1st_jutsu"));
            }
        }
    }

    public static void open() {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
    }

    private static class ClientAccess {
        static void openScreen() {
            // Opens with the name, the literal 66 equal to GUIID and the katon texture, with no
            // trailing strings.
            net.quavivel.client.gui.GuiJutsuScrollScreen.open(ItemKaton.FLAMESLICE.getName(), 66, "textures/blocks/katon.png");
        }
    }
}
