/*
 * EC is a short-lived projectile that lasts LIFE ticks, fading and stepping through particle
 * frames as it ages. When it hits a living entity other than its shooter or another EC, it applies
 * two effects and 1 point of jutsu damage, then ends. Any hit other than the shooter or another EC
 * ends it, living or not.
 */
package net.quavivel.entity;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Quicklime congealing (yoton): a spray of quicklime that sets hard on what it covers, binding it
 * in place.
 */
public class EntityQuicklime {
	private EntityQuicklime() {
	}

	public static class EC extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
		/**
		 * Sets the lifespan and also scales the fade and the animation frames.
		 */
		private static final int LIFE = 40;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.setOGSize(0.4F, 0.4F);
		}

		public EC(LivingEntity shooter, float scale) {
			super(ModEntities.QUICKLIME.get(), shooter);
			this.setOGSize(0.4F, 0.4F);
			this.setEntityScale(scale);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.YOTON;
		}

		/** Off-white, fading over its life. */
		public int getColorInt() {
			// Alpha falls linearly from 220 to 0, merged over fixed RGB. At tick 0 it is 220, at
			// tick 20 it is 110, and from tick 40 on it is 0; the max() keeps alpha from going
			// negative past LIFE.
			int alpha = (int) (220 * Math.max(0.0F, 1.0F - (float) this.getTicksAlive() / LIFE));
			return (alpha << 24) | 0xE8E4D8;
		}

		public int getParticleTextureU() {
			// Frames 0 to 7 spread over 40 ticks: tick 5 gives 8×5/40 = 1. From tick 35 on, the
			// frame stays capped at 7.
			return Math.min(7, this.getTicksAlive() * 8 / LIFE);
		}

		public int getParticleTextureV() {
			return 2;
		}

		public float getScale() {
			return this.getEntityScale();
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			// Removed once older than LIFE.
			if (!this.m_9236_().m_5776_() && this.getTicksAlive() > LIFE) {
				this.m_146870_();
			}
		}

		/** What it covers is bound: slowed to a standstill and unable to dig. */
		@Override
		protected void onImpact(HitResult result) {
			if (result instanceof EntityHitResult hit) {
				// The shooter and other quicklime shots return early, so the spray passes through
				// them.
				if (hit.m_82443_() == this.shootingEntity || hit.m_82443_() instanceof EC) {
					return;
				}
				if (hit.m_82443_() instanceof LivingEntity living) {
					// Both effects last 100 ticks, with amplifiers 5 and 2.
					living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 5));
					living.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 100, 2));
					living.m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), 1.0F);
				}
			}
			// Reached for block hits and for non-living entities too.
			this.m_146870_();
		}
	}
}
