/*
 * A kunai blade used as a melee weapon and a shield. It has no throw: pressing use holds the item
 * with the BLOCK animation for up to 72000 ticks, and isShield reports it as a shield. Main-hand
 * attribute modifiers and a repair rule make up the rest of its behaviour, and 250 is passed to
 * m_41503_ on its properties.
 */
package net.quavivel.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class ItemKunaiBlade extends Item implements ItemOnBody.Interface {
    public ItemKunaiBlade() {
        super((new Properties()).m_41503_(250));
    }

    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot equipmentSlot, ItemStack stack) {
        if (equipmentSlot == EquipmentSlot.MAINHAND) {
            Multimap<Attribute, AttributeModifier> map = HashMultimap.create();
            // Only the main hand gets the two additive "Weapon modifier" entries, +11.0 on
            // f_22281_ and -2.4 on f_22283_; every other slot uses the parent's modifiers.
            map.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Weapon modifier", 11.0D, AttributeModifier.Operation.ADDITION));
            map.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Weapon modifier", -2.4D, AttributeModifier.Operation.ADDITION));
            return map;
        } else {
            return super.getAttributeModifiers(equipmentSlot, stack);
        }
    }

    /**
     * Use starts holding the item at once and succeeds with the held stack; the blocking comes
     * from the use animation and isShield below.
     */
    public InteractionResultHolder<ItemStack> m_7203_(Level world, Player entity, InteractionHand hand) {
        entity.m_6672_(hand);
        return InteractionResultHolder.m_19096_(entity.m_21120_(hand));
    }

    @SuppressWarnings("deprecation")
    public UseAnim m_6164_(ItemStack itemstack) {
        return UseAnim.BLOCK;
    }

    public int m_8105_(ItemStack itemstack) {
        return 72000;
    }

    /**
     * Returns true for every stack and entity, so the blade counts as a shield whenever a shield
     * check asks about it.
     */
    public boolean isShield(ItemStack stack, LivingEntity entity) {
        return true;
    }

    public boolean m_6832_(ItemStack itemstack, ItemStack repairStack) {
        // A repair stack that matches Items.f_42417_ is always accepted; any other stack falls
        // through to the parent's repair rule.
        return repairStack.m_150930_(Items.f_42417_) ? true : super.m_6832_(itemstack, repairStack);
    }
}
