/*
 * Holds the wind blade projectile EC and its Jutsu callback. The callback fires a blade along the
 * caster's look at speed 1.5 and adds it to the level. The blade lives up to 40 ticks. Entity hits
 * damage the struck entity without stopping the blade, while any other hit removes it.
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
 * Wind blade (futon): a thin, nearly invisible blade of wind that cuts through everything in its
 * path.
 */
public class EntityWindBlade {
	private EntityWindBlade() {
	}

	public static class EC extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
		private float damage = 10.0F;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			// A wide, flat box of 2 by 0.2 before scaling.
			this.setOGSize(2.0F, 0.2F);
			this.m_20242_(true);
		}

		public EC(LivingEntity shooter, float power) {
			super(ModEntities.WIND_BLADE.get(), shooter);
			this.setOGSize(2.0F, 0.2F);
			this.m_20242_(true);
			// Scale is 1 plus 0.25 per power and damage is 6 plus 4 per power, so power 5 gives
			// scale 2.25 and 26 damage.
			this.setEntityScale(1.0F + power * 0.25F);
			this.damage = 6.0F + power * 4.0F;
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.FUTON;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			if (!this.m_9236_().m_5776_() && this.getTicksAlive() > 40) {
				this.m_146870_();
			}
		}

		/** It cuts through living things and flies on; a block stops it. */
		@Override
		protected void onImpact(HitResult result) {
			if (result instanceof EntityHitResult hit) {
				// The shooter and other blades pass unharmed. Every entity result returns without
				// removing the blade.
				if (hit.m_82443_() != this.shootingEntity && !(hit.m_82443_() instanceof EC)) {
					hit.m_82443_().f_19802_ = 0;
					hit.m_82443_().m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), this.damage);
				}
				return;
			}
			// Only results that are not entity hits reach this removal.
			this.m_146870_();
		}

		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				EC blade = new EC(entity, power);
				Vec3 look = entity.m_20252_(1.0F);
				// No position offset is set here, so the blade starts wherever the base
				// constructor placed it.
				blade.shoot(look.f_82479_, look.f_82480_, look.f_82481_, 1.5F, 0.0F, true);
				return entity.m_9236_().m_7967_(blade);
			}

			@Override
			public float getPowerupDelay() {
				return 10.0F;
			}

			@Override
			public float getMaxPower() {
				return 5.0F;
			}
		}
	}
}
