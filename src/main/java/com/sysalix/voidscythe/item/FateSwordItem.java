/*
 * Netherite-tier sword whose attack damage, speed and tooltip text come from the constructor. It
 * takes part in the legendary ability interface without a primary ability: usePrimary always
 * reports false and the item is never damageable. Its tooltip shows the given description in gold,
 * followed by a fixed gray line.
 */
package com.sysalix.voidscythe.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class FateSwordItem extends SwordItem implements LegendaryAbilityItem {
    private final String description;

    public FateSwordItem(Item.Properties properties, int attackDamage, float attackSpeed, String description) {
        // The caller's properties are adjusted here before reaching the superclass, so every
        // instance gets stack size 1 and EPIC rarity regardless of what was passed in.
        super(Tiers.NETHERITE, attackDamage, attackSpeed, properties.m_41487_(1).m_41486_().m_41497_(Rarity.EPIC));
        this.description = description;
    }

    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        return false;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        return false;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // The description is added as literal text, not a translation key, so it is shown exactly
        // as given.
        tooltip.add(Component.m_237113_(this.description).m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237113_("Legendary projected sword.").m_130940_(ChatFormatting.GRAY));
    }
}
