/*
 * Server-side learning of the GREATFLAME technique of the KATON item, which also selects it as the
 * current jutsu. The client path opens the shared jutsu scroll screen with this technique's name,
 * a number equal to GUIID and the katon texture.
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

public class GuiScrollFireStream {
    /**
     * The same value is repeated as a literal in openScreen; the two are not linked in code.
     */
    public static final int GUIID = 53;

    private GuiScrollFireStream() {}

    public static void learn(ServerPlayer entity) {
        if (ModItems.KATON.get() instanceof ItemJutsu.Base item) {
            // learn does nothing further if KATON is not an ItemJutsu.Base or if this stack's
            // m_41619_ is true.
            ItemStack learned = GuiNinjaScroll.enableJutsu(entity, item, ItemKaton.GREATFLAME, true);
            if (!learned.m_41619_()) {
                // The current jutsu is set on the stack returned by enableJutsu, before the held
                // SCROLL_FIRE_STREAM is consumed and the advancement granted.
                item.setCurrentJutsu(learned, ItemKaton.GREATFLAME);
                GuiNinjaScroll.consumeHeldScroll(entity, ModItems.SCROLL_FIRE_STREAM.get());
                GuiNinjaScroll.grantAdvancement(entity, new ResourceLocation("quavivel", "learned_1st_jutsu"));
            }
        }
    }

    public static void open() {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
    }

    private static class ClientAccess {
        static void openScreen() {
            // Passes the name, the literal 53 equal to GUIID, the katon texture and one trailing
            // string.
            net.quavivel.client.gui.GuiJutsuScrollScreen.open(ItemKaton.GREATFLAME.getName(), 53, "textures/blocks/katon.png", "yin_");
        }
    }
}
