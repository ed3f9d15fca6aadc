/*
 * A 50-durability bone drill that hits hard and slow in the main hand and mines every block at
 * speed 5. It can be held in use with a block animation that does nothing else. Breaking a block
 * costs 1 durability and hitting an entity costs 2; it can be enchanted but not repaired or
 * dropped.
 */
package net.quavivel.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ItemBoneDrill extends Item {
    public ItemBoneDrill() {
        super(new Item.Properties().m_41503_(50));
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            Multimap<Attribute, AttributeModifier> builder = HashMultimap.create();
            // Main hand only: +79 attack damage and -3.5 attack speed; against the player's base
            // speed of 4 that leaves 0.5 attacks per second.
            builder.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Tool modifier", 79.0D, AttributeModifier.Operation.ADDITION));
            builder.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Tool modifier", -3.5D, AttributeModifier.Operation.ADDITION));
            return builder;
        }
        return super.getAttributeModifiers(slot, stack);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        player.m_6672_(hand);
        // Use starts holding and returns the stack as a success; the 72000-tick duration below
        // keeps it going until release.
        return InteractionResultHolder.m_19090_(player.m_21120_(hand));
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BLOCK;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 72000;
    }

    @Override
    public float m_8102_(ItemStack stack, BlockState state) {
        // Same speed for every block state, with no check on the kind of tool the block needs.
        return 5.0F;
    }

    @Override
    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miningEntity) {
        // Costs 1 durability for any block, even one with no hardness; the callback sends the
        // main-hand break event.
        stack.m_41622_(1, miningEntity, e -> e.m_21166_(EquipmentSlot.MAINHAND));
        return true;
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Hits cost 2, twice the cost of a block break.
        stack.m_41622_(2, attacker, e -> e.m_21166_(EquipmentSlot.MAINHAND));
        return true;
    }

    @Override
    public boolean m_8120_(ItemStack stack) {
        // Enchantable, even though repair is refused below.
        return true;
    }

    @Override
    public boolean isRepairable(ItemStack stack) {
        return false;
    }

    @Override
    public boolean onDroppedByPlayer(ItemStack item, Player player) {
        // Returning false to this Forge hook keeps the player from dropping the drill.
        return false;
    }
}
