/*
 * Defines an A-rank scroll item that routes m_7203_ to ItemScrollHstsBridge.openFromUse and keeps
 * its GUI reference inside a private nested class.
 */
package net.quavivel.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.quavivel.gui.GuiScrollChidori;

public class ItemScrollChidori extends Item {
    public ItemScrollChidori() {
        // Built with m_41487_ set to 1, and setNoRepair marks the scroll as not repairable.
        super(new Properties()
                .m_41487_(1)
                .setNoRepair()
        );
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Delegates entirely to the shared bridge, so what happens and what result comes back is
        // decided there.
        return ItemScrollHstsBridge.openFromUse(level, player, hand);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);

        // Appended after the inherited lines, so the rank line comes last.
        tooltip.add(Component.m_237113_("A-rank jutsu scroll"));
    }


    /**
     * Holds this class's only reference to GuiScrollChidori.
     */
    private static class ClientAccess {
        static void openScreen() {
            GuiScrollChidori.open();
        }
    }
}
