/*
 * Armor that reports itself undamageable and renders every piece with one shared texture. On the
 * server, a player wearing all four pieces has a status effect reapplied every 20 ticks of their
 * tick count. The tooltip describes the set effect and an attack behaviour.
 */
package com.sysalix.voidscythe.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class YujiItadoriArmorItem extends ArmorItem {
    public YujiItadoriArmorItem(ArmorMaterial material, ArmorItem.Type type, Item.Properties properties) {
        super(material, type, properties);
    }

    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    public boolean m_142522_(ItemStack stack) {
        return false;
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        // Every slot and layer get the same texture path; the type argument is ignored.
        return "voidscythe:textures/models/armor/invisible_armor.png";
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Only runs server-side, and only for a Player whose four armor slots all hold this class.
        if (!level.f_46443_ && entity instanceof Player player && isWearingFullSet(player)) {
            // Reapplying every 20 ticks with a 60-tick duration keeps the effect running: it is
            // renewed with about 40 ticks left. The amplifier is 4.
            if (player.f_19797_ % 20 == 0) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 4, true, false, true));
            }
        }
    }

    public static boolean isWearingFullSet(Player player) {
        // All four armor slots must match; one empty or different piece fails the whole check.
        return isYuji(player.m_6844_(EquipmentSlot.HEAD))
                && isYuji(player.m_6844_(EquipmentSlot.CHEST))
                && isYuji(player.m_6844_(EquipmentSlot.LEGS))
                && isYuji(player.m_6844_(EquipmentSlot.FEET));
    }

    private static boolean isYuji(ItemStack stack) {
        // An empty stack's item is not this class, so empty slots count as not matching.
        return stack.m_41720_() instanceof YujiItadoriArmorItem;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Invisible cursed brawler armor. Full set grants Resistance V.")
                .m_130940_(ChatFormatting.DARK_RED));
        tooltip.add(Component.m_237113_("Melee hits can trigger Black Flash. Hold CTRL while attacking forces it on cooldown.")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
