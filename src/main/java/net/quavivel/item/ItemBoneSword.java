/*
 * Defines an item that adds two additive attribute modifiers only in the main-hand slot, starts a
 * continuous use with the UseAnim.BLOCK animation when used, and answers false to both the repair
 * hook and the player-drop hook.
 */
package net.quavivel.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class ItemBoneSword extends Item
{
    public ItemBoneSword()
    {
        super(new Properties().m_41503_(50));
    }

    /**
     * Builds a new multimap on each call instead of sharing one. Every slot other than MAINHAND
     * falls through to the inherited modifiers, so the off hand and armor slots gain none of these
     * values.
     */
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack)
    {
        if (slot == EquipmentSlot.MAINHAND)
        {
            Multimap<Attribute, AttributeModifier> multimap = HashMultimap.create();
            multimap.put(Attributes.f_22281_,
                    new AttributeModifier(f_41374_, "Weapon modifier", 8d, AttributeModifier.Operation.ADDITION));
            multimap.put(Attributes.f_22283_,
                    new AttributeModifier(f_41375_, "Weapon modifier", -3d, AttributeModifier.Operation.ADDITION));
            return multimap;
        }
        return super.getAttributeModifiers(slot, stack);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand usedHand) {
        // Starts use with the same hand that triggered the call, so the success holder wraps that
        // hand's stack, and m_6164_ and m_8105_ then give the animation and the 72000 value for
        // that use.
        player.m_6672_(usedHand);
        return InteractionResultHolder.m_19090_(player.m_21120_(usedHand));
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.BLOCK;}

    @Override
    public int m_8105_(ItemStack stack) {
        return 72000;
    }

    @Override
    public boolean isRepairable(ItemStack stack) {return false;}

    @Override
    public boolean onDroppedByPlayer(ItemStack item, Player player) {return false;}
}
