/*
 * Defines an item that adds two additive attribute modifiers only in the main-hand slot and passes
 * 1 to m_41622_ on each m_7579_ call. It passes 2 when m_6813_ runs where m_5776_ is false for a
 * block whose m_60800_ is nonzero, and it appends a translated tooltip line. Through
 * ItemOnBody.Interface it reports RIGHT_LEG as its body part.
 */
package net.quavivel.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ItemChakraBlades extends Item implements ItemOnBody.Interface
{
    public ItemChakraBlades()
    {
        super(new Properties().m_41503_(500));
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack)
    {
        // Only MAINHAND gets these two additive values, built into a fresh multimap per call. Any
        // other slot returns the inherited modifiers unchanged.
        if (slot == EquipmentSlot.MAINHAND)
        {
            Multimap<Attribute, AttributeModifier> multimap = HashMultimap.create();
            multimap.put(Attributes.f_22281_,
                    new AttributeModifier(f_41374_, "Chakra blades damage", 4.0D, AttributeModifier.Operation.ADDITION));
            multimap.put(Attributes.f_22283_,
                    new AttributeModifier(f_41375_, "Chakra blades speed", -1.5D, AttributeModifier.Operation.ADDITION));
            return multimap;
        }
        return super.getAttributeModifiers(slot, stack);
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker)
    {
        // Passes 1 with the attacker and a callback that calls m_21166_ with MAINHAND, so the
        // callback assumes the stack sits in the main hand. The method returns true regardless of
        // the target.
        stack.m_41622_(1, attacker, (living) -> {
            living.m_21166_(EquipmentSlot.MAINHAND);
        });
        return true;
    }

    @Override
    public boolean m_6813_(ItemStack stack, Level worldIn, BlockState state, BlockPos pos, LivingEntity entityLiving)
    {
        // The m_5776_ check limits the cost to the side where it returns false. Blocks whose
        // m_60800_ is exactly 0.0F cost nothing, and any other block passes 2, twice the per-hit
        // amount.
        if (!worldIn.m_5776_() && state.m_60800_(worldIn, pos) != 0.0F)
        {
            stack.m_41622_(2, entityLiving, (living) -> {
                living.m_21166_(EquipmentSlot.MAINHAND);
            });
        }

        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level world, List<Component> lore, TooltipFlag advanced) {
        super.m_7373_(stack, world, lore, advanced);
        // Appends after the inherited entries and uses a translation key, so the shown text comes
        // from the language files.
        lore.add(Component.m_237115_("tooltip.chakra_blades.general"));
    }

    /**
     * Returns RIGHT_LEG for every stack, since the value does not depend on any state.
     */
    @Override
        public ItemOnBody.BodyPart showOnBody() { return ItemOnBody.BodyPart.RIGHT_LEG; }
}
