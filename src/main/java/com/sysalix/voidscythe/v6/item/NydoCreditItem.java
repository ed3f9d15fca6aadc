/*
 * Plain item whose only behavior is adding one gold credit line to its tooltip, after whatever
 * lines the base item contributes.
 */
package com.sysalix.voidscythe.v6.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class NydoCreditItem extends Item {
    public NydoCreditItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237113_("Made for my friend Robin").m_130940_(ChatFormatting.GOLD));
    }
}
