/*
 * Defines a scroll item tied to one jutsu, built with m_41487_(1) and setNoRepair, whose use
 * action is handed entirely to ItemScrollHstsBridge.openFromUse. Its tooltip shows the configured
 * teach key and rank text together with the jutsu's XP requirement and chakra cost. The chakra
 * cost is formatted so that whole numbers drop their decimal part.
 */
package net.quavivel.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModItems;

/**
 * Scroll that teaches a Suiton jutsu.
 */
public class ItemSuitonJutsuScroll extends Item {
    private final ItemJutsu.JutsuEnum jutsu;
    private final String teachesKey;
    private final String rankText;

    public ItemSuitonJutsuScroll(ItemJutsu.JutsuEnum jutsu, String teachesKey, String rankText) {
        super(new Item.Properties().m_41487_(1).setNoRepair());
        this.jutsu = jutsu;
        this.teachesKey = teachesKey;
        this.rankText = rankText;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand) {
        return ItemScrollHstsBridge.openFromUse(world, player, hand);
    }

    /**
     * Searches the main hand, then the off hand, then the f_35974_ inventory list, returning the
     * first stack whose item is an ItemSuiton.RangedItem. When nothing matches it returns
     * ItemStack.f_41583_ rather than null.
     */
    private static ItemStack findSuitonStack(Player player) {
        ItemStack main = player.m_21205_();
        if (main.m_41720_() instanceof ItemSuiton.RangedItem) return main;
        ItemStack off = player.m_21206_();
        if (off.m_41720_() instanceof ItemSuiton.RangedItem) return off;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41720_() instanceof ItemSuiton.RangedItem) return stack;
        }
        return ItemStack.f_41583_;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level world, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, world, tooltip, flag);
        // The base-class lines come first; the four added lines follow in a fixed order, styled
        // AQUA, GRAY, GRAY and DARK_GREEN.
        tooltip.add(Component.m_237115_(teachesKey).m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237110_("tooltip.suiton.scroll.learns_item", ModItems.SUITON.get().m_41466_())
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_(rankText).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("XP: " + jutsu.requiredXP + "  Chakra: " + formatChakra(jutsu.chakraUsage))
                .m_130940_(ChatFormatting.DARK_GREEN));
    }

    private static String formatChakra(double value) {
        // Whole values print without a fraction, so 25.0 gives "25" and 12.5 gives "12.5". NaN,
        // and values too large for a long, fail the equality check and fall back to
        // Double.toString, so 1e20 prints "1.0E20".
        return value == (long) value ? Long.toString((long) value) : Double.toString(value);
    }
}
