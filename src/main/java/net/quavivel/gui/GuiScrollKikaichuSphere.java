/*
 * Teaches the BUGSWARM jutsu on the NINJUTSU item from the kikaichu sphere scroll and opens the
 * shared jutsu scroll screen. learn acts only when enableJutsu returns a stack that m_41619_ does
 * not flag. It then sets BUGSWARM current on that stack, consumes SCROLL_KIKAICHU_SPHERE and
 * grants the first-jutsu advancement. Otherwise the scroll and the advancement are left alone.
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

public class GuiScrollKikaichuSphere {
    public static final int GUIID = 55;
    private GuiScrollKikaichuSphere() {
    }
    public static void learn(ServerPlayer player) {
        if (ModItems.NINJUTSU.get() instanceof ItemJutsu.Base base) {
            ItemStack stack = GuiNinjaScroll.enableJutsu(player, base, ItemNinjutsu.BUGSWARM, true);
            if (!stack.m_41619_()) {
                base.setCurrentJutsu(stack, ItemNinjutsu.BUGSWARM);
                GuiNinjaScroll.consumeHeldScroll(player, ModItems.SCROLL_KIKAICHU_SPHERE.get());
                GuiNinjaScroll.grantAdvancement(player, new ResourceLocation("quavivel", "learned_1st_jutsu"));
            }
        }
    }
    public static void open() {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
    }
    private static class ClientAccess {
        static void openScreen() {
            // The four trailing strings go to GuiJutsuScrollScreen.open as given and in this
            // order, after the GUIID and the texture path.
            net.quavivel.client.gui.GuiJutsuScrollScreen.open(
                    ItemNinjutsu.BUGSWARM.getName(),
                    GUIID,
                    "textures/blocks/ninjutsu.png",
                    "chou_", "xu_", "you_", "wei_");
        }
    }
}
