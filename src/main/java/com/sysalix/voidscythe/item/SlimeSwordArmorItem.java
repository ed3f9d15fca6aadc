/*
 * An armor piece that, on each server-side inventory tick, forces its own stack to be unbreakable
 * with one fixed enchantment at level 4 or higher. While the wearer has all four matching pieces
 * on, it also applies a short effect that keeps being refreshed.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.registry.ModItems;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

import java.util.Map;

public class SlimeSwordArmorItem extends ArmorItem {
    public SlimeSwordArmorItem(ArmorMaterial material, ArmorItem.Type type, Item.Properties properties) {
        super(material, type, properties);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);
        // Both the tag edits and the effect are server-only.
        if (level.f_46443_) return;
        // Runs on every tick, so any removal of these tags or enchantments is undone on the next
        // tick.
        ensureProtected(stack);
        if (entity instanceof Player player && hasFullSet(player)) {
            // The 80-tick duration is reapplied every tick, so the effect lasts while the full set
            // is worn. It uses amplifier 0, with particles off and the icon shown.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 80, 0, true, false, true));
        }
    }

    @Override
    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        return false;
    }

    /**
     * Requires an exact item match in all four slots; any empty or different slot returns false.
     */
    public static boolean hasFullSet(Player player) {
        return player.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.SLIME_SWORD_HELMET.get())
                && player.m_6844_(EquipmentSlot.CHEST).m_150930_(ModItems.SLIME_SWORD_CHESTPLATE.get())
                && player.m_6844_(EquipmentSlot.LEGS).m_150930_(ModItems.SLIME_SWORD_LEGGINGS.get())
                && player.m_6844_(EquipmentSlot.FEET).m_150930_(ModItems.SLIME_SWORD_BOOTS.get());
    }

    private static void ensureProtected(ItemStack stack) {
        stack.m_41784_().m_128379_("Unbreakable", true);
        // The level is only raised when it is below 4, so a higher existing level is kept. The
        // whole enchantment map is written back with this entry added.
        if (stack.getEnchantmentLevel(Enchantments.f_44965_) < 4) {
            Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(stack);
            enchantments.put(Enchantments.f_44965_, 4);
            EnchantmentHelper.m_44865_(enchantments, stack);
        }
    }
}
