/*
 * Thrown gunbai projectile built on the vanilla arrow. It keeps a single-count copy of the thrown
 * stack and saves it under "itemstack". Each tick it frees itself when the owner dies and steers
 * back to a living owner more than 32 blocks away. When the owner touches it, it clears the thrown
 * state on the matching inventory stack and removes itself; other players can pick it up only when
 * there is no owner.
 */
package net.quavivel.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemGunbai;

public class EntityGunbai extends AbstractArrow {
	private ItemStack itemStack = ItemStack.f_41583_;

	public EntityGunbai(EntityType<? extends EntityGunbai> type, Level world) {
		super(type, world);
	}

	public EntityGunbai(EntityType<? extends EntityGunbai> type, LivingEntity entity, Level world) {
		super(type, entity, world);
	}

	public void setItemStack(ItemStack stack) {
		// Stores a copy cut to count 1, so later changes to the caller's stack do not affect it.
		this.itemStack = stack.m_41777_();
		this.itemStack.m_41764_(1);
	}

	public boolean inGround() {
		return this.f_36703_;
	}

	public ItemStack getRenderItem() {
		return new ItemStack(ModItems.GUNBAI.get());
	}

	public void retrieve(Entity owner) {
		// Aims at the centre of the owner's bounding box with an upward lift of 0.3 times the
		// distance. The speed is the larger of 1 and 0.3 times the square root of the distance, so
		// 49 blocks gives 2.1. The distance floor of 0.001 avoids a zero value.
		Vec3 delta = owner.m_20191_().m_82399_().m_82546_(this.m_20182_());
		double distance = Math.max(0.001, delta.m_82553_());
		this.f_36703_ = false;
		this.f_19794_ = false;
		this.m_6686_(
				delta.f_82479_,
				delta.f_82480_ + distance * 0.3,
				delta.f_82481_,
				(float) Math.max(1.0, Math.sqrt(distance) * 0.3),
				0);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		Entity owner = this.m_19749_();
		// A dead owner is dropped and pickup is allowed, so anyone can collect the gunbai.
		if (owner instanceof LivingEntity living && !living.m_6084_()) {
			this.m_5602_(null);
			this.f_36705_ = Pickup.ALLOWED;
			owner = null;
		}
		if (owner != null && this.m_20270_(owner) > 32) {
			this.retrieve(owner);
		}
	}

	@Override
	public void m_6123_(Player entity) {
		Entity owner = this.m_19749_();
		// The first 15 ticks are skipped so the thrower does not catch it right after throwing;
		// only the inventory stack that records this exact entity is reset.
		if (!this.m_9236_().m_5776_() && owner != null && entity.equals(owner) && this.f_19797_ > 15) {
			for (int i = 0; i < entity.m_150109_().m_6643_(); i++) {
				ItemStack stack = entity.m_150109_().m_8020_(i);
				if (stack.m_41720_() instanceof ItemGunbai gunbai
						&& gunbai.isThrown(stack)
						&& gunbai.getGunbaiEntity(this.m_9236_(), stack) == this) {
					gunbai.resetThrown(stack);
					this.m_146870_();
					return;
				}
			}
		}
		if (owner == null) {
			super.m_6123_(entity);
		}
	}

	@Override
	protected ItemStack m_7941_() {
		// The pickup item always comes back with its thrown state cleared, using a fresh gunbai if
		// no stack was stored.
		ItemStack stack = this.itemStack.m_41619_()
				? new ItemStack(ModItems.GUNBAI.get())
				: this.itemStack.m_41777_();
		if (stack.m_41720_() instanceof ItemGunbai gunbai) {
			gunbai.resetThrown(stack);
		}
		return stack;
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		if (!this.itemStack.m_41619_()) {
			tag.m_128365_("itemstack", this.itemStack.m_41739_(new CompoundTag()));
		}
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		// Tag type 10 is the NBT compound; with no saved stack the field resets to the empty
		// stack.
		this.itemStack = tag.m_128425_("itemstack", 10)
				? ItemStack.m_41712_(tag.m_128469_("itemstack"))
				: ItemStack.f_41583_;
	}
}
