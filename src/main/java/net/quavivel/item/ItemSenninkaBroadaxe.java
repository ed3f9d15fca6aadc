/*
 * Defines a single-stack broadaxe with 100 durability that gives main-hand attack damage, slower
 * attack speed and extra reach, and always disables shields. Using it holds a block pose. Its
 * durability drains once a second in inventory unless a player has it selected and also carries a
 * matching Senninka item, and each hit on an enemy costs two more points.
 */
package net.quavivel.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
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
import net.minecraftforge.common.ForgeMod;
import net.quavivel.init.ModItems;
import net.quavivel.procedure.ProcedureUtils;

public class ItemSenninkaBroadaxe extends Item {
	private final Multimap<Attribute, AttributeModifier> modifiers;

	public ItemSenninkaBroadaxe() {
		super(new Item.Properties().m_41487_(1).m_41503_(100));
		ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
		builder.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Tool modifier", 8, AttributeModifier.Operation.ADDITION));
		builder.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Tool modifier", -3, AttributeModifier.Operation.ADDITION));
		// Damage and speed use the base Item modifier UUIDs. The reach modifier has its own
		// constant UUID, so the same modifier is identified each time it is applied or removed.
		builder.put(ForgeMod.ENTITY_REACH.get(), new AttributeModifier(UUID.fromString("7c0040ec-34e8-4eca-b96b-aed6b7d5e4e1"), "senninka.broadaxe.reach", 0.5, AttributeModifier.Operation.ADDITION));
		this.modifiers = builder.build();
	}

	@Override
	public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot equipmentSlot) {
		// Slots other than the main hand fall back to the base item's modifiers.
		return equipmentSlot == EquipmentSlot.MAINHAND ? this.modifiers : super.m_7167_(equipmentSlot);
	}

	@Override
	public void m_6883_(ItemStack itemstack, Level world, Entity entity, int slot, boolean selected) {
		super.m_6883_(itemstack, world, entity, slot, selected);
		// Runs on the server once per 20 ticks, when the holder's tick count mod 20 is 3. Drain
		// happens if the stack isn't selected, the holder isn't a player, or
		// ProcedureUtils.getMatchingItemStack finds no SENNINKA stack for that player.
		if (!world.m_5776_() && entity.f_19797_ % 20 == 3 && (!selected || !(entity instanceof Player player) || ProcedureUtils.getMatchingItemStack(player, ModItems.SENNINKA.get()) == null)) {
			// Non-living holders are passed as a null user, and the break callback reports the
			// break for the main hand.
			itemstack.m_41622_(1, entity instanceof LivingEntity living ? living : null, living -> living.m_21166_(EquipmentSlot.MAINHAND));
		}
	}

	@Override
	public boolean m_7579_(ItemStack itemstack, LivingEntity target, LivingEntity attacker) {
		// Each hit costs 2 durability, so a fresh axe lasts 50 hits when there is no passive
		// drain.
		itemstack.m_41622_(2, attacker, living -> living.m_21166_(EquipmentSlot.MAINHAND));
		return true;
	}

	@Override
	public boolean canDisableShield(ItemStack itemstack, ItemStack shield, LivingEntity entity, LivingEntity attacker) {
		return true;
	}

	@Override
	public boolean m_6832_(ItemStack itemstackA, ItemStack itemstackB) {
		// No item is accepted for repair.
		return false;
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level world, Player entity, InteractionHand hand) {
		// Starting use with the 72000-tick duration keeps the block animation until release. Only
		// the animation is set up here.
		entity.m_6672_(hand);
		return InteractionResultHolder.m_19096_(entity.m_21120_(hand));
	}

	@Override
	public UseAnim m_6164_(ItemStack itemstack) {
		return UseAnim.BLOCK;
	}

	@Override
	public int m_8105_(ItemStack itemstack) {
		return 72000;
	}
}
