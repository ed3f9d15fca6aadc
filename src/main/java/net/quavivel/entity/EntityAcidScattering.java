package net.quavivel.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Acid scattering (suiton): a spray of corrosive water drops that eat at what they touch and weaken it.
 */
public class EntityAcidScattering {
	private EntityAcidScattering() {
	}

	/** One drop of acid. */
	public static class EntityAcidParticle extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
		/**
		 * Drop lifetime in ticks; the fade, the frame count and the growth are all measured
		 * against it.
		 */
		private static final int LIFE = 30;
		private int color = 0xC878E040;
		private float damage = 2.0F;

		public EntityAcidParticle(EntityType<? extends EntityAcidParticle> type, Level level) {
			super(type, level);
			this.setOGSize(0.4F, 0.4F);
			this.m_20242_(false);
		}

		public EntityAcidParticle(LivingEntity shooter, float scale, float damage) {
			super(ModEntities.ACID_PARTICLE.get(), shooter);
			this.setOGSize(0.4F, 0.4F);
			this.m_20242_(false);
			this.setEntityScale(scale);
			this.damage = damage;
			// The shifted value lands in the green byte (bits 8 to 15). Green starts at 0xE0, so
			// anything under 32 added there cannot carry into red.
			this.color = 0xC878E040 + (this.f_19796_.m_188503_(24) << 8);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.SUITON;
		}

		/** ARGB colour, fading out over its life. */
		public int getColorInt() {
			// Alpha starts at 0xC8 (200) and falls linearly: at tick 15 of 30 it is 100, and from
			// tick 30 on it stays 0.
			int alpha = (int) (((this.color >>> 24) & 255) * Math.max(0.0F, 1.0F - (float) this.getTicksAlive() / LIFE));
			return (alpha << 24) | (this.color & 0xFFFFFF);
		}

		/** Column of the sprite sheet cell: the animation frame for its age. */
		public int getParticleTextureU() {
			// Eight frames over the life: tick 15 gives frame 4, and tick 30 would give 8, so the
			// frame is held at 7.
			return Math.min(7, this.getTicksAlive() * 8 / LIFE);
		}

		public int getParticleTextureV() {
			return 0;
		}

		public float getScale() {
			// Grows linearly to twice its scale: a 0.5 drop is 0.75 at tick 15 and 1.0 at tick 30.
			return this.getEntityScale() * (1.0F + (float) this.getTicksAlive() / LIFE);
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			if (!this.m_9236_().m_5776_() && this.getTicksAlive() > LIFE) {
				this.m_146870_();
			}
		}

		@Override
		protected void onImpact(HitResult result) {
			if (result instanceof EntityHitResult hit) {
				// The caster and other drops are passed through without ending the drop.
				if (hit.m_82443_() == this.shootingEntity || hit.m_82443_() instanceof EntityAcidParticle) {
					return;
				}
				hit.m_82443_().f_19802_ = 0;
				// The extra effect is given only when the target took the damage and is living.
				if (hit.m_82443_().m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), this.damage)
						&& hit.m_82443_() instanceof LivingEntity living) {
					living.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19613_, 100, 1));
				}
			}
			// Every other hit, blocks included, ends the drop.
			this.m_146870_();
		}
	}

	/**
	 * The spray itself: it stays at the caster's mouth and spits drops along the caster's look,
	 * a few a tick, until all of them are out.
	 */
	public static class EC extends EntityMouthSpray {
		private static final int DROPS_PER_TICK = 4;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level, DROPS_PER_TICK, 0.9F, 8.0F);
		}

		public EC(LivingEntity user, float power) {
			this(ModEntities.ACID_SCATTERING.get(), user.m_9236_());
			// The count passed to start is never below 4; full power 3 gives 60.
			this.start(user, Math.max(4, (int) (power * 20)));
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.SUITON;
		}

		@Override
		protected EntityScalableProjectile.Base createShot() {
			// Every drop has scale 0.5 and damage 2, whatever the power.
			return new EntityAcidParticle(this.user, 0.5F, 2.0F);
		}

		/** The jutsu: a spray of acid from the caster's mouth, more of it the more power. */
		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				return entity.m_9236_().m_7967_(new EC(entity, power));
			}

			@Override
			public float getPowerupDelay() {
				return 10.0F;
			}

			@Override
			public float getMaxPower() {
				return 3.0F;
			}
		}
	}
}
