/*
 * Defines a staff with 100000 durability that adds melee stats while in the main hand and loses
 * durability on hits and when breaking blocks. It also implements ItemOnBody.Interface, naming the
 * torso as its body part.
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

public class ItemYaguraStaff extends Item implements ItemOnBody.Interface {
	public ItemYaguraStaff() {
		super(new Item.Properties().m_41503_(100000));
	}

	@Override
	public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
		if (slot == EquipmentSlot.MAINHAND) {
			Multimap<Attribute, AttributeModifier> map = HashMultimap.create();
			// This adds 12 attack damage and 2 attack speed on top of the base values, and applies
			// only to the main hand.
			map.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Yagura staff damage", 12, AttributeModifier.Operation.ADDITION));
			map.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Yagura staff speed", 2, AttributeModifier.Operation.ADDITION));
			return map;
		}
		return super.getAttributeModifiers(slot, stack);
	}

	@Override
	public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
		// Each hit costs 1 durability. The callback broadcasts the main-hand break when durability
		// runs out.
		stack.m_41622_(1, attacker, entity -> entity.m_21166_(EquipmentSlot.MAINHAND));
		return true;
	}

	@Override
	public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) {
		// Only on the server, and only blocks with a nonzero destroy speed, cost 2 durability.
		// Blocks that break instantly cost nothing.
		if (!level.m_5776_() && state.m_60800_(level, pos) != 0) {
			stack.m_41622_(2, entity, living -> living.m_21166_(EquipmentSlot.MAINHAND));
		}
		return true;
	}

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level world, List<Component> tooltip, TooltipFlag flag) {
		super.m_7373_(stack, world, tooltip, flag);
		tooltip.add(Component.m_237115_("tooltip.yagura_staff.general"));
	}

	@Override
	public ItemOnBody.BodyPart showOnBody() {
		// The staff reports the torso as its body part for ItemOnBody.
		return ItemOnBody.BodyPart.TORSO;
	}
}
