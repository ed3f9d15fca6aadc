/*
 * Builds a melee item with a durability setting of 30 that loses one point per hit and one per
 * block broken. In the main hand it replaces the inherited attribute modifiers with a flat +6 on
 * one attribute and -3 on another. In other slots it keeps the inherited behaviour. A hit also
 * gives the target a 200-tick effect at amplifier 1, guarded by a check on the target's level, and
 * every block state gets the same speed of 3.
 */
package net.quavivel.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ItemIceSenbon extends Item {
    public ItemIceSenbon() {
        super(new Properties().m_41503_(30));
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            // A new multimap is built on each call, so the main-hand result holds only these two
            // modifiers and none from the superclass.
            Multimap<Attribute, AttributeModifier> multimap = HashMultimap.create();
            // The IDs f_41374_ and f_41375_ come from Item, so the same modifier IDs are used on
            // every call.
            multimap.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Tool modifier", 6, AttributeModifier.Operation.ADDITION));
            multimap.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Tool modifier", -3, AttributeModifier.Operation.ADDITION));
            return multimap;
        }
        return super.getAttributeModifiers(slot, stack);
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Every hit costs one point of durability. The lambda is given the attacker and calls
        // m_21166_ with MAINHAND on it.
        stack.m_41622_(1, attacker, e -> e.m_21166_(EquipmentSlot.MAINHAND));
        if (!target.m_9236_().m_5776_()) {
            // 200 ticks is 10 seconds at the standard 20 ticks per second, and amplifier 1 is
            // level II of the effect.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 1));
        }
        // Returns true for every hit, including hits where the effect was skipped by the level
        // check.
        return true;
    }

    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) {
        // Any block broken with this item costs one point of durability, whatever its state.
        stack.m_41622_(1, entity, x -> x.m_21166_(EquipmentSlot.MAINHAND));
        return true;
    }

    public float m_8102_(ItemStack stack, BlockState state) {
        return 3;
    }

    /**
     * Returns 0 in every case.
     */
    public int m_6473_() {
        return 0;
    }
}
