/*
 * Learns the GENJUTSU technique of the INTON jutsu item for a server player and selects it as
 * current on the learned stack. The client opens the shared jutsu scroll screen with the name, a
 * number equal to GUIID, the inton texture and four extra strings.
 */
package net.quavivel.gui;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemInton;
import net.quavivel.item.ItemJutsu;

public class GuiScrollGenjutsu {
	/**
	 * The screen call passes the literal 27 instead of reading this field, so the two must be kept
	 * equal by hand.
	 */
	public static final int GUIID = 27;

    private GuiScrollGenjutsu() {}

    public static void learn(ServerPlayer entity) {
        if (ModItems.INTON.get() instanceof ItemJutsu.Base item) {
            // If INTON is not an ItemJutsu.Base, or this stack's m_41619_ is true, the scroll is
            // left and nothing else happens.
            ItemStack learned = GuiNinjaScroll.enableJutsu(entity, item, ItemInton.GENJUTSU, true);
            if (!learned.m_41619_()) {
                // Selection happens on the returned stack first, then SCROLL_GENJUTSU is consumed
                // and the first-jutsu advancement granted.
                item.setCurrentJutsu(learned, ItemInton.GENJUTSU);
                GuiNinjaScroll.consumeHeldScroll(entity, ModItems.SCROLL_GENJUTSU.get());
                GuiNinjaScroll.grantAdvancement(entity, new ResourceLocation("quavivel", "learned_1st_jutsu"));
            }
        }
    }

    public static void open() {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
    }

    private static class ClientAccess {
        static void openScreen() {
            // Passes the name, the literal 27, the inton texture, then four strings in the given
            // order.
            net.quavivel.client.gui.GuiJutsuScrollScreen.open(ItemInton.GENJUTSU.getName(), 27, "textures/blocks/inton.png", "xu_", "mao_", "si_", "wei_");
        }
    }
}
