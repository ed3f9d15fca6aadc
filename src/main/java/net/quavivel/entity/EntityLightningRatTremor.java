/*
 * A spinning lightning disk fired level along the caster's facing from just above their feet. It
 * passes through living things, hurting and slowing each one. It is removed when it hits anything
 * but the ground beneath it, or after 60 ticks. Power sets its size and damage.
 */
package net.quavivel.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Lightning rat tremor (raiton): a spinning disk of lightning sent skimming along the ground; it
 * shocks and numbs what it runs through.
 */
public class EntityLightningRatTremor extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
	/**
	 * The level constructor keeps 10; a cast sets the damage from power instead.
	 */
	private float damage = 10.0F;

	public EntityLightningRatTremor(EntityType<? extends EntityLightningRatTremor> type, Level level) {
		super(type, level);
		this.setOGSize(1.0F, 0.25F);
	}

	public EntityLightningRatTremor(LivingEntity shooter, float power) {
		super(ModEntities.LIGHTNING_RAT_TREMOR.get(), shooter);
		this.setOGSize(1.0F, 0.25F);
		// Power 4 gives scale 2.2 and damage 22.
		this.setEntityScale(1.0F + power * 0.3F);
		this.damage = 6.0F + power * 4.0F;
		this.m_6034_(shooter.m_20185_(), shooter.m_20186_() + 0.2D, shooter.m_20189_());
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.RAITON;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// Adds 40 degrees of roll every tick on both sides, a full turn every 9 ticks.
		this.rotationRoll += 40.0F;
		if (!this.m_9236_().m_5776_() && this.getTicksAlive() > 60) {
			this.m_146870_();
		}
	}

	/** It runs through creatures, numbing each, and stops at a wall. */
	@Override
	protected void onImpact(HitResult result) {
		if (result instanceof EntityHitResult hit) {
			if (hit.m_82443_() != this.shootingEntity && hit.m_82443_() instanceof LivingEntity living) {
				// Resetting the hurt cooldown lets the disk hit a creature right after another
				// blow.
				living.f_19802_ = 0;
				living.m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), this.damage);
				// Slowness at amplifier 4 (level V) for 60 ticks.
				living.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19597_, 60, 4));
			}
			// Entity hits never end the disk, so it can pass through a row of foes.
			return;
		}
		// A block hit lower than the disk's own height plus 0.1 is the floor it skims and is
		// ignored; anything higher stops it.
		if (result.m_82450_().f_82480_ < this.m_20186_() + 0.1D) {
			return;
		}
		this.m_146870_();
	}

	public static class Jutsu implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			EntityLightningRatTremor disk = new EntityLightningRatTremor(entity, power);
			Vec3 look = entity.m_20252_(1.0F);
			// The vertical part of the look is dropped so the disk travels level.
			disk.shoot(look.f_82479_, 0.0D, look.f_82481_, 1.0F, 0.0F, true);
			return entity.m_9236_().m_7967_(disk);
		}

		@Override
		public float getPowerupDelay() {
			return 15.0F;
		}

		@Override
		public float getMaxPower() {
			return 4.0F;
		}
	}
}
