/*
 * Builds a scroll item from one jutsu entry and a translation key, with a stack setting of 1 and
 * no repair. Using it passes the whole interaction to ItemScrollHstsBridge.openFromUse, so this
 * class adds no use logic of its own. Its tooltip adds four lines after the inherited ones: the
 * taught key, a fixed requirement line, a line naming the TAIJUTSU item, and the jutsu's XP and
 * chakra figures.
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

public class ItemHyugaJutsuScroll extends Item {

    private final ItemJutsu.JutsuEnum jutsu;
    /**
     * Translation key for the first added tooltip line, which is shown in aqua.
     */
    private final String teachesKey;

    public ItemHyugaJutsuScroll(ItemJutsu.JutsuEnum jutsu, String teachesKey) {
        super(new Item.Properties().m_41487_(1).setNoRepair());
        this.jutsu = jutsu;
        this.teachesKey = teachesKey;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return ItemScrollHstsBridge.openFromUse(level, player, hand);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237115_(teachesKey).m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237115_("tooltip.taijutsu.scroll.requires_byakugan").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("tooltip.taijutsu.scroll.learns_item", ModItems.TAIJUTSU.get().m_41466_()).m_130940_(ChatFormatting.GRAY));
        // Reads requiredXP and chakraUsage straight from the enum constant, so changing those
        // values changes the tooltip; e.g. requiredXP 300 and chakraUsage 20.0 give "XP: 300
        // Chakra: 20".
        tooltip.add(Component.m_237113_("XP: " + jutsu.requiredXP + "  Chakra: " + formatChakra(jutsu.chakraUsage)).m_130940_(ChatFormatting.DARK_GREEN));
    }

    /**
     * Drops the decimal part only when it is zero: 20.0 prints "20" and 2.5 prints "2.5". Values
     * outside the long range fail the equality check and fall back to Double.toString.
     */
    private static String formatChakra(double value) {
        return value == (long) value ? Long.toString((long) value) : Double.toString(value);
    }
}
