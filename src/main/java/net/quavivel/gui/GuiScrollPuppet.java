/*
 * Teaches the PUPPET jutsu on the NINJUTSU item and opens the shared jutsu scroll screen with the
 * ninjutsu texture. enableJutsu supplies the stack. When m_41619_ does not flag it, PUPPET is made
 * current on it, then SCROLL_PUPPET is consumed and the first-jutsu advancement granted, in that
 * order.
 */
package net.quavivel.gui;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemNinjutsu;

public class GuiScrollPuppet {
    public static final int GUIID = 60;
    private GuiScrollPuppet() {
    }
    public static void learn(ServerPlayer player) {
        if (ModItems.NINJUTSU.get() instanceof ItemJutsu.Base base) {
            ItemStack stack = GuiNinjaScroll.enableJutsu(player, base, ItemNinjutsu.PUPPET, true);
            if (!stack.m_41619_()) {
                base.setCurrentJutsu(stack, ItemNinjutsu.PUPPET);
                // Consuming comes after setCurrentJutsu, so the scroll is only spent once the
                // jutsu is set on the stack.
                GuiNinjaScroll.consumeHeldScroll(player, ModItems.SCROLL_PUPPET.get());
                GuiNinjaScroll.grantAdvancement(player, new ResourceLocation("quavivel", "learned_1st_jutsu"));
            }
        }
    }
    public static void open() {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
    }
    private static class ClientAccess {
        static void openScreen() {
            net.quavivel.client.gui.GuiJutsuScrollScreen.open(
                    ItemNinjutsu.PUPPET.getName(), GUIID, "textures/blocks/ninjutsu.png");
        }
    }
}
