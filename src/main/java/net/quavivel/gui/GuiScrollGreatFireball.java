/*
 * Server-side learning of the GREATFIREBALL technique of the KATON item, which also makes it
 * current on the returned stack. open shows the shared jutsu scroll screen on the client with the
 * name, a number equal to GUIID, the katon texture and six extra strings.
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

public class GuiScrollGreatFireball {
	/**
	 * openScreen repeats this number as the literal 31, which is not tied to this field.
	 */
	public static final int GUIID = 31;

    private GuiScrollGreatFireball() {}

    public static void learn(ServerPlayer entity) {
        if (ModItems.KATON.get() instanceof ItemJutsu.Base item) {
            // Despite its name, scroll holds the stack enableJutsu returns, and that stack is the
            // one passed to setCurrentJutsu.
            ItemStack scroll = GuiNinjaScroll.enableJutsu(entity, item, ItemKaton.GREATFIREBALL, true);
            if (!scroll.m_41619_()) {
                // Runs only when that stack's m_41619_ is false; SCROLL_GREAT_FIREBALL is consumed
                // after the selection and before the advancement.
                item.setCurrentJutsu(scroll, ItemKaton.GREATFIREBALL);
                GuiNinjaScroll.consumeHeldScroll(entity, ModItems.SCROLL_GREAT_FIREBALL.get());
                GuiNinjaScroll.grantAdvancement(entity, new ResourceLocation("quavivel", "learned_1st_jutsu"));
            }
        }
    }

    public static void open() {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
    }

    private static class ClientAccess {
        static void openScreen() {
            // Opens with the name, the literal 31 equal to GUIID, the katon texture and six
            // trailing strings in this order.
            net.quavivel.client.gui.GuiJutsuScrollScreen.open(ItemKaton.GREATFIREBALL.getName(), 31, "textures/blocks/katon.png", "si_", "wei_", "shen_", "hai_", "wu_", "yin_");
        }
    }
}
