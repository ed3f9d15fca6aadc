/*
 * Starts as a bomb projectile placed just below the thrower's eyes and turns into a stationary
 * cloud by burst(), which runs on a hit, on ground contact, or after 100 ticks alive. cloudAge is
 * the state flag: -1 means in flight, and from 0 upward it counts the cloud's updates. While a
 * cloud, it skips projectile logic. Every tenth update it applies two effects to living entities
 * in a box around it, other than the shooter, and emits particles. It ends once cloudAge passes
 * CLOUD_TICKS.
 */
package net.quavivel.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Poison mist: thrown as a bomb, it bursts where it lands into a cloud of poison gas that hangs
 * there for a few seconds, poisoning everyone but its thrower who stands in it.
 */
public class EntityPoisonMist extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
	/**
	 * cloudAge takes the values 1 to 100 while the cloud lives, since it is incremented before the
	 * checks. Pulses fall at 10, 20 … 100, ten in all. The update that reaches 101 removes the
	 * cloud.
	 */
	private static final int CLOUD_TICKS = 100;
	/**
	 * Inflates the bounding box by 4 on every side, so the poisoned area is a box, not a sphere.
	 * Half of it sets the particle spread.
	 */
	private static final double RADIUS = 4.0D;
	private int cloudAge = -1;

	public EntityPoisonMist(EntityType<? extends EntityPoisonMist> type, Level level) {
		super(type, level);
		this.setOGSize(0.3F, 0.3F);
	}

	public EntityPoisonMist(LivingEntity thrower) {
		super(ModEntities.POISON_MIST.get(), thrower);
		this.setOGSize(0.3F, 0.3F);
		Vec3 eyes = thrower.m_20299_(1.0F);
		// 0.1 below eye height, so the bomb starts level with the thrower's face.
		this.m_6034_(eyes.f_82479_, eyes.f_82480_ - 0.1D, eyes.f_82481_);
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.IRYO;
	}

	public boolean isCloud() {
		return this.cloudAge >= 0;
	}

	@Override
	public void m_8119_() {
		if (!this.isCloud()) {
			super.m_8119_();
			// A bomb that never hits anything still bursts, either on ground contact or once it is
			// older than 100 ticks.
			if (!this.m_9236_().m_5776_() && !this.isCloud() && (this.onGround || this.getTicksAlive() > 100))
				this.burst();
			return;
		}
		// The cloud path skips super.m_8119_(), so the age counter is bumped here directly.
		this.f_19797_++;
		if (this.m_9236_().m_5776_())
			return;
		if (++this.cloudAge > CLOUD_TICKS) {
			this.m_146870_();
			return;
		}
		if (this.cloudAge % 10 == 0) {
			for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(RADIUS),
					e -> e != this.shootingEntity && e.m_6084_())) {
				// Both effects last 100 ticks but are re-applied every 10 updates, so they stay
				// topped up as long as an entity stands inside.
				living.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100, 1, false, true));
				living.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0, false, true));
			}
			if (this.m_9236_() instanceof ServerLevel level)
				level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 0.7D, this.m_20189_(), 40,
						RADIUS * 0.5D, 1.0D, RADIUS * 0.5D, 0.01D);
		}
	}

	@Override
	protected void onImpact(HitResult result) {
		// Hitting the thrower is ignored, and the bomb flies on.
		if (result instanceof EntityHitResult hit && hit.m_82443_() == this.shootingEntity)
			return;
		this.burst();
	}

	private void burst() {
		// This guard makes a second call a no-op, so the motion stop and the sound happen once.
		if (this.isCloud())
			return;
		this.cloudAge = 0;
		this.m_20256_(Vec3.f_82478_);
		this.m_20242_(true);
		this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11913_,
				SoundSource.NEUTRAL, 0.6F, 1.4F);
	}
}
