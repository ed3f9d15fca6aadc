/*
 * Learns the BARRIER technique of the KATON item from a held scroll and makes it current on the
 * stack enableJutsu returns. The client screen is the shared jutsu scroll screen, opened with the
 * name, a number equal to GUIID and the katon texture, with no extra strings.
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

public class GuiScrollFlameFormation {
    /**
     * The literal 68 in openScreen duplicates this value; changing one leaves the other as it was.
     */
    public static final int GUIID = 68;

    private GuiScrollFlameFormation() {}

    public static void learn(ServerPlayer entity) {
        if (ModItems.KATON.get() instanceof ItemJutsu.Base item) {
            // All three follow-up steps run only if this stack's m_41619_ is false.
            ItemStack learned = GuiNinjaScroll.enableJutsu(entity, item, ItemKaton.BARRIER, true);
            if (!learned.m_41619_()) {
                // Order of effects on success: select BARRIER on the learned stack, consume
                // SCROLL_FLAME_FORMATION, then grant the first-jutsu advancement.
                item.setCurrentJutsu(learned, ItemKaton.BARRIER);
                GuiNinjaScroll.consumeHeldScroll(entity, ModItems.SCROLL_FLAME_FORMATION.get());
                GuiNinjaScroll.grantAdvancement(entity, new ResourceLocation("quavivel", "learned_1st_jutsu"));
            }
        }
    }

    public static void open() {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
    }

    private static class ClientAccess {
        static void openScreen() {
            // This call passes only the name, the number and the texture, with no trailing
            // strings.
            net.quavivel.client.gui.GuiJutsuScrollScreen.open(ItemKaton.BARRIER.getName(), 68, "textures/blocks/katon.png");
        }
    }
}
