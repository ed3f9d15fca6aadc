/*
 * A short-lived visual sweep left by a wide swing. It carries a synced ARGB colour and a scale,
 * counts its own ticks without ever moving or colliding, and is removed on the server after
 * MAX_AGE ticks. Its impact handler does nothing.
 */
package net.quavivel.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.quavivel.init.ModEntities;

/**
 * The arc left in the air by a wide weapon swing: a coloured, scaled sweep that stays in place a
 * few ticks and fades.
 */
public class EntitySweep {
	private EntitySweep() {
	}

	public static class Base extends EntityScalableProjectile.Base {
		private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.m_135353_(Base.class, EntityDataSerializers.f_135028_);
		/**
		 * The lifespan in ticks; getMaxAge returns it so other code can compare ticksAlive with
		 * the same limit.
		 */
		private static final int MAX_AGE = 6;

		public Base(EntityType<? extends Base> type, Level level) {
			super(type, level);
			this.setOGSize(1.0F, 0.1F);
			this.m_20242_(true);
			// With no physics and no gravity, the sweep stays where it was spawned.
			this.f_19794_ = true;
		}

		public Base(LivingEntity attacker, int color, float scale) {
			this(ModEntities.SWEEP.get(), attacker.m_9236_());
			this.shootingEntity = attacker;
			// The attacker is recorded as the shooting entity, but nothing in this class uses it
			// to deal damage.
			this.f_19804_.m_135381_(COLOR, color);
			this.setEntityScale(scale);
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			this.f_19804_.m_135372_(COLOR, 0xFFFFFFFF);
		}

		public int getColor() {
			return this.f_19804_.m_135370_(COLOR);
		}

		public int getMaxAge() {
			return MAX_AGE;
		}

		@Override
		public void m_8119_() {
			// The projectile tick is replaced entirely, with no super call, so the sweep never
			// moves or tests hits. Only its age advances.
			++this.ticksAlive;
			// The sweep is removed on the server once ticksAlive reaches 7, so it lives for 6
			// ticks.
			if (!this.m_9236_().m_5776_() && this.ticksAlive > MAX_AGE) {
				this.m_146870_();
			}
		}

		@Override
		protected void onImpact(HitResult result) {
		}
	}
}
