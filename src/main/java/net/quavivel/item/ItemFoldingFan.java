/*
 * A folding fan that works as a melee weapon and also fires a charged wind jutsu. While it is
 * carried, the inventory tick sets or clears a CLOSED_MODEL flag in the stack tag to match whether
 * the fan is selected. On the server, each change also plays a movement sound whose pitch depends
 * on the direction. showOnBody reads the same flag to draw the closed fan on the torso. Holding
 * use charges like a bow, and on release the charge time sets the speed of an
 * EntityFutonGreatBreakthrough jutsu. A successful cast costs one durability, as does each melee
 * hit.
 */
package net.quavivel.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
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
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.quavivel.entity.EntityFutonGreatBreakthrough;
import net.quavivel.init.ModSounds;

public class ItemFoldingFan extends Item implements ItemOnBody.Interface {
	/**
	 * Tag key shared by the inventory tick and showOnBody; a true value means the fan is closed.
	 */
	public static final String CLOSED_MODEL = "CustomRenderedModel";

	public ItemFoldingFan() {
		// Maximum durability of 500, which both casts and melee hits draw from.
		super(new Item.Properties().m_41503_(500));
	}

	@Override
	public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
		if (slot == EquipmentSlot.MAINHAND) {
			Multimap<Attribute, AttributeModifier> modifiers = HashMultimap.create();
			// In the main hand the fan adds +4 damage and -2.4 speed, both as additive modifiers;
			// other slots keep the parent's modifiers.
			modifiers.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Folding fan damage", 4, AttributeModifier.Operation.ADDITION));
			modifiers.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Folding fan speed", -2.4, AttributeModifier.Operation.ADDITION));
			return modifiers;
		}
		return super.getAttributeModifiers(slot, stack);
	}

	/*
	 * Closes the fan when it is not the selected item and opens it again when
	 * it is selected.
	 */
	@Override
	public void m_6883_(ItemStack itemstack, Level world, Entity entity, int slot, boolean selected) {
		super.m_6883_(itemstack, world, entity, slot, selected);
		CompoundTag tag = itemstack.m_41784_();
		// A missing key reads as false, so a new fan counts as open.
		boolean isClosed = tag.m_128471_(CLOSED_MODEL);

		// The tag is written only on a change, so the sound plays once per open or close rather
		// than every tick. The tag changes on both sides, but the sound plays only on the server.
		if (!selected && !isClosed) {
			tag.m_128379_(CLOSED_MODEL, true);
			if (!world.m_5776_())
				world.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), ModSounds.MOVEMENT.get(),
						SoundSource.NEUTRAL, 0.6F, 1.6F);
		} else if (selected && isClosed) {
			tag.m_128473_(CLOSED_MODEL);
			if (!world.m_5776_())
				world.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), ModSounds.MOVEMENT.get(),
						SoundSource.NEUTRAL, 0.6F, 0.8F);
		}
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level world, Player entity, InteractionHand hand) {
		// Starts continuous use, which with a 72000-tick duration lasts until the player releases.
		entity.m_6672_(hand);
		return InteractionResultHolder.m_19096_(entity.m_21120_(hand));
	}

	@Override
	public UseAnim m_6164_(ItemStack itemstack) {
		return UseAnim.BOW;
	}

	@Override
	public int m_8105_(ItemStack itemstack) {
		return 72000;
	}

	@Override
	public void m_5551_(ItemStack itemstack, Level world, LivingEntity entityLiving, int timeLeft) {
		if (!world.m_5776_()) {
			entityLiving.m_20095_();
			// timeLeft counts down from 72000, so this difference is the number of ticks the
			// button was held.
			float chargeTicks = m_8105_(itemstack) - timeLeft;
			final float speedMultiplier = 0.5F;
			// Half a unit per charge tick, capped at 60: holding for 40 ticks gives 20, and any
			// hold of 120 ticks or more gives 60.
			final float speed = Math.min(60, speedMultiplier * chargeTicks);

			EntityFutonGreatBreakthrough.EC.Jutsu jutsu = new EntityFutonGreatBreakthrough.EC.Jutsu();
			// Durability is spent only when createJutsu reports success, and breaking the fan
			// plays the main-hand break effect.
			if (jutsu.createJutsu(itemstack, entityLiving, speed))
				itemstack.m_41622_(1, entityLiving, living -> {
					living.m_21166_(EquipmentSlot.MAINHAND);
				});
		}
	}

	@Override
	public boolean m_7579_(ItemStack itemstack, LivingEntity entity, LivingEntity sourceentity) {
		// Every hit costs one durability, whatever the target.
		itemstack.m_41622_(1, sourceentity, living -> {
			living.m_21166_(EquipmentSlot.MAINHAND);
		});
		return true;
	}

	@Override
	public void m_7373_(ItemStack itemstack, @Nullable Level world, List<Component> list, TooltipFlag flag) {
		super.m_7373_(itemstack, world, list, flag);
		list.add(Component.m_237115_("tooltip.folding_fan.general"));
	}

	@Override
	public ItemOnBody.BodyPart showOnBody(ItemStack itemStack) {
		// The fan appears on the torso only when closed; an open fan adds nothing to the body.
		return itemStack.m_41784_().m_128471_(CLOSED_MODEL) ? ItemOnBody.BodyPart.TORSO : ItemOnBody.BodyPart.NONE;
	}
}
