/*
 * Teaches the KAGEBUNSHIN jutsu on the NINJUTSU item and opens the shared jutsu scroll screen on
 * the client. learn enables KAGEBUNSHIN through GuiNinjaScroll.enableJutsu. Only when that stack
 * passes the m_41619_ check does it set the jutsu current on that same stack, use up the scroll
 * and grant the first-jutsu advancement.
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

public class GuiScrollKageBunshin {
    public static final int GUIID = 29;

    private GuiScrollKageBunshin() {
    }

    public static void learn(ServerPlayer player) {
        if (ModItems.NINJUTSU.get() instanceof ItemJutsu.Base base) {
            ItemStack stack = GuiNinjaScroll.enableJutsu(player, base, ItemNinjutsu.KAGEBUNSHIN, true);
            if (!stack.m_41619_()) {
                base.setCurrentJutsu(stack, ItemNinjutsu.KAGEBUNSHIN);
                GuiNinjaScroll.consumeHeldScroll(player, ModItems.SCROLL_KAGE_BUNSHIN.get());
                GuiNinjaScroll.grantAdvancement(player, new ResourceLocation("quavivel", "learned_1st_jutsu"));
            }
        }
    }

    public static void open() {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientAccess::openScreen);
    }

    private static class ClientAccess {

        static void openScreen() {
            // The screen gets the jutsu's own name, this GUIID and the ninjutsu texture, with no
            // extra string arguments.
            net.quavivel.client.gui.GuiJutsuScrollScreen.open(
                    ItemNinjutsu.KAGEBUNSHIN.getName(), GUIID, "textures/blocks/ninjutsu.png"
            );
        }
    }
}
