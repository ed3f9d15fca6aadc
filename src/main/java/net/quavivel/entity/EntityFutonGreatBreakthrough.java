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
 * Great breakthrough (futon): a rushing gale from the mouth that batters and blows back everything ahead.
 */
public class EntityFutonGreatBreakthrough {
	private EntityFutonGreatBreakthrough() {
	}

	/** One gust of the gale. */
	public static class EntityWindParticle extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
		private static final int LIFE = 25;
		private int color = 0x80E8F0F0;
		private float damage = 1.5F;

		public EntityWindParticle(EntityType<? extends EntityWindParticle> type, Level level) {
			super(type, level);
			this.setOGSize(0.4F, 0.4F);
			this.m_20242_(true);
		}

		public EntityWindParticle(LivingEntity shooter, float scale, float damage) {
			super(ModEntities.FUTON_GREAT_BREAKTHROUGH_PARTICLE.get(), shooter);
			this.setOGSize(0.4F, 0.4F);
			this.m_20242_(true);
			this.setEntityScale(scale);
			this.damage = damage;
			// This subtracts 0..23 from the green byte, giving each gust a slightly different
			// tint. Green starts at 0xF0, so it never borrows into red.
			this.color = 0x80E8F0F0 - (this.f_19796_.m_188503_(24) << 8);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.FUTON;
		}

		/** ARGB colour, fading out over its life. */
		public int getParticleColor() {
			// Alpha falls linearly from 128 to 0 over LIFE. At tick 10 it is 128 × 0.6 = 76.
			int alpha = (int) (((this.color >>> 24) & 255) * Math.max(0.0F, 1.0F - (float) this.getTicksAlive() / LIFE));
			return (alpha << 24) | (this.color & 0xFFFFFF);
		}

		/** Column of the sprite sheet cell: the animation frame for its age. */
		public int getParticleTextureU() {
			// There are eight frames across the life. At tick 25, 200 / 25 = 8 is clamped to the
			// last column, 7.
			return Math.min(7, this.getTicksAlive() * 8 / LIFE);
		}

		public int getParticleTextureV() {
			return 1;
		}

		public float getParticleScale() {
			// The sprite grows to twice its scale by the end of its life.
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
				// It passes through the caster and other gusts without being used up.
				if (hit.m_82443_() == this.shootingEntity || hit.m_82443_() instanceof EntityWindParticle) {
					return;
				}
				// The hurt cooldown is cleared so gusts landing on consecutive ticks each deal
				// damage.
				hit.m_82443_().f_19802_ = 0;
				if (hit.m_82443_().m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), this.damage)
						&& hit.m_82443_() instanceof LivingEntity living) {
					// Knockback adds 60% of the gust's velocity, only when the damage was taken.
					living.m_20256_(living.m_20184_().m_82549_(this.m_20184_().m_82490_(0.6D)));
				}
			}
			// Any other impact, block or entity, ends the gust.
			this.m_146870_();
		}
	}

	/**
	 * The gale itself: it stays at the caster's mouth and blows gusts along the caster's look,
	 * a share of them each tick for half a second.
	 */
	public static class EC extends EntityMouthSpray {
		private static final int DURATION = 10;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level, 5, 1.2F, 10.0F);
		}

		public EC(LivingEntity user, float power) {
			this(ModEntities.FUTON_GREAT_BREAKTHROUGH.get(), user.m_9236_());
			// Shot count is power × 25, at least 4. Max power 4 gives 100 shots.
			this.start(user, Math.max(4, (int) (power * 25)));
			// Shots are spread over 10 ticks, rounding up, with at least 5 per tick. 100 shots
			// give 10 per tick; 25 shots give 5 per tick.
			this.shotsPerTick = Math.max(5, (this.shotsLeft + DURATION - 1) / DURATION);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.FUTON;
		}

		@Override
		protected EntityScalableProjectile.Base createShot() {
			// Every gust has scale 1 and deals 1.5 damage; power changes only how many there are.
			return new EntityWindParticle(this.user, 1.0F, 1.5F);
		}

		/** The jutsu: a spray of wind from the caster's mouth, more of it the more power. */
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
				return 4.0F;
			}
		}
	}
}
