/*
 * Holds the water cannonball projectile EC and its Jutsu callback. Jutsu.createJutsu builds an EC
 * whose scale is the cast power. It places the ball ahead of the caster's eyes along the look
 * vector, fires it and adds it to the level. EC removes itself after 100 ticks alive. On a
 * qualifying hit, EC's onImpact damages and pushes every live living entity near the hit point,
 * scaling radius, damage and push by the entity scale, and then ends the ball.
 */
package net.quavivel.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Water cannonball (suiton): a great ball of water spat from the mouth; it crashes on what it hits
 * and knocks everything near away.
 */
public class EntityWaterCanonball {
	/**
	 * Only a holder for the nested types, so it is never instantiated.
	 */
	private EntityWaterCanonball() {
	}

	public static class EC extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.setOGSize(1.0F, 1.0F);
		}

		public EC(LivingEntity shooter, float scale) {
			super(ModEntities.WATER_CANONBALL.get(), shooter);
			this.setOGSize(1.0F, 1.0F);
			this.setEntityScale(scale);
			this.setMotionFactor(0.995F);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.SUITON;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			// Removal is skipped while m_5776_ is true. Otherwise the ball is removed once
			// getTicksAlive exceeds 100.
			if (!this.m_9236_().m_5776_() && this.getTicksAlive() > 100) {
				this.m_146870_();
			}
		}

		@Override
		protected void onImpact(HitResult result) {
			// Hits on the shooter or on another cannonball are ignored and the ball flies on. Any
			// other hit, block or entity, bursts it.
			if (result instanceof EntityHitResult hit && (hit.m_82443_() == this.shootingEntity || hit.m_82443_() instanceof EC)) {
				return;
			}
			Vec3 pos = result.m_82450_();
			// The box reaches 1.5 per unit of scale around the hit point. A power-3 ball reaches
			// 4.5 blocks, and each entity inside takes 9 damage.
			double radius = this.getEntityScale() * 1.5D;
			for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, new AABB(pos, pos).m_82400_(radius),
					e -> e != this.shootingEntity && e.m_6084_())) {
				living.m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), 3.0F * this.getEntityScale());
				// The push points from the hit point to each entity with length 0.2 per scale
				// unit. It is added to the entity's current motion rather than replacing it.
				Vec3 push = living.m_20182_().m_82546_(pos).m_82541_().m_82490_(0.2D * this.getEntityScale());
				living.m_20256_(living.m_20184_().m_82549_(push));
				living.m_20095_();
			}
			this.m_146870_();
		}

		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				// The two-argument createJutsu always returns its ball and never null, so this
				// always reports true, whatever m_7967_ returned.
				return createJutsu(entity, power) != null;
			}

			/** Spits a cannonball of the given size along the look; returns it. */
			public static Entity createJutsu(LivingEntity entity, float power) {
				EC ball = new EC(entity, power);
				Vec3 look = entity.m_20252_(1.0F);
				// The offset along the look is half of m_20205_ plus half the power, so bigger
				// balls start farther out. With 0.6 and power 4 that is 2.3 blocks.
				Vec3 pos = entity.m_20299_(1.0F).m_82549_(look.m_82490_(entity.m_20205_() * 0.5D + power * 0.5D));
				// The y coordinate is lowered by half the ball's own m_20206_ value.
				ball.m_6034_(pos.f_82479_, pos.f_82480_ - ball.m_20206_() * 0.5D, pos.f_82481_);
				ball.shoot(look.f_82479_, look.f_82480_, look.f_82481_, 1.0F, 0.0F, false);
				entity.m_9236_().m_7967_(ball);
				return ball;
			}

			@Override
			public float getBasePower() {
				return 1.0F;
			}

			@Override
			public float getPowerupDelay() {
				return 10.0F;
			}

			@Override
			public float getMaxPower() {
				// The power becomes the ball's scale directly, so at 5 the burst reaches 7.5
				// blocks and deals 15 damage.
				return 5.0F;
			}
		}
	}
}
