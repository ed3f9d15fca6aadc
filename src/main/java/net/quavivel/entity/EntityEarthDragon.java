/*
 * Summons a stationary earth dragon head that spits mud balls. The head spawns two blocks ahead of
 * the caster, with a scale and damage that grow with power. On the server, it holds still and
 * every 20 ticks launches an EntitySpit along the caster's current look. It removes itself after
 * LIFE ticks. Spits last 15 ticks at most and hurt the first valid entity they hit. They pass
 * through their caster and through dragon heads.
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
 * Earth dragon bullet (doton): a dragon head of earth rises from the ground and spits mud bullets
 * at the caster's target for a while.
 */
public class EntityEarthDragon extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
	private static final int LIFE = 100;
	/**
	 * Default for heads not built by the caster constructor; the caster constructor sets 4 + 4 ×
	 * power.
	 */
	private float damage = 8.0F;

	public EntityEarthDragon(EntityType<? extends EntityEarthDragon> type, Level level) {
		super(type, level);
		this.setOGSize(1.5F, 1.5F);
		this.m_20242_(true);
	}

	public EntityEarthDragon(LivingEntity caster, float power) {
		super(ModEntities.EARTH_DRAGON.get(), caster);
		this.setOGSize(1.5F, 1.5F);
		this.m_20242_(true);
		// Power 2 gives scale 2.0 and damage 12 per spit.
		this.setEntityScale(1.0F + power * 0.5F);
		this.damage = 4.0F + power * 4.0F;
		Vec3 look = caster.m_20154_();
		// Two blocks ahead of the caster horizontally, at foot height, facing the caster's yaw.
		this.m_7678_(caster.m_20185_() + look.f_82479_ * 2.0D, caster.m_20186_(), caster.m_20189_() + look.f_82481_ * 2.0D, caster.m_146908_(), 0.0F);
		this.m_20256_(Vec3.f_82478_);
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.DOTON;
	}

	/** The head stays where it rose and spits a mud ball every second at what the caster faces. */
	@Override
	public void m_8119_() {
		// Velocity is cleared before the base tick so the head never drifts from where it rose.
		this.m_20256_(Vec3.f_82478_);
		super.m_8119_();
		if (this.m_9236_().m_5776_() || this.shootingEntity == null) {
			return;
		}
		if (this.getTicksAlive() > LIFE) {
			this.m_146870_();
			return;
		}
		// Fires on ticks 10, 30, 50, 70 and 90, so five spits in its 100-tick life.
		if (this.getTicksAlive() % 20 == 10) {
			// Aim follows the caster's look at the moment of firing, and the head turns to the
			// caster's yaw.
			Vec3 look = this.shootingEntity.m_20252_(1.0F);
			this.m_146922_(this.shootingEntity.m_146908_());
			EntitySpit spit = new EntitySpit(this.shootingEntity, this.damage);
			// Launched from three quarters of the head's height.
			spit.m_6034_(this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.75D, this.m_20189_());
			spit.shoot(look.f_82479_, look.f_82480_, look.f_82481_, 1.5F, 1.0F, true);
			this.m_9236_().m_7967_(spit);
		}
	}

	/**
	 * Hits are ignored so the head is never removed by a collision.
	 */
	@Override
	protected void onImpact(HitResult result) {
	}

	/** A mud ball spat by the dragon head: it flies 20 blocks and hurts what it hits. */
	public static class EntitySpit extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
		private float damage = 8.0F;

		public EntitySpit(EntityType<? extends EntitySpit> type, Level level) {
			super(type, level);
			this.setOGSize(0.5F, 0.5F);
			this.m_20242_(true);
		}

		public EntitySpit(LivingEntity caster, float damage) {
			super(ModEntities.EARTH_DRAGON_SPIT.get(), caster);
			this.setOGSize(0.5F, 0.5F);
			this.m_20242_(true);
			this.damage = damage;
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.DOTON;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			// Server-side lifetime cap: the spit is removed on tick 15 even if it hits nothing.
			if (!this.m_9236_().m_5776_() && this.getTicksAlive() > 14) {
				this.m_146870_();
			}
		}

		@Override
		protected void onImpact(HitResult result) {
			if (result instanceof EntityHitResult hit) {
				// The caster, other dragon heads and entities canTarget rejects are skipped
				// without removing the spit, so it flies on through them.
				if (hit.m_82443_() == this.shootingEntity || hit.m_82443_() instanceof EntityEarthDragon || !ItemJutsu.canTarget(hit.m_82443_())) {
					return;
				}
				hit.m_82443_().m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), this.damage);
			}
			// Any other hit, including a block, ends the spit.
			this.m_146870_();
		}
	}

	public static class Jutsu implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			return entity.m_9236_().m_7967_(new EntityEarthDragon(entity, power));
		}

		@Override
		public float getPowerupDelay() {
			return 20.0F;
		}

		@Override
		public float getMaxPower() {
			return 4.0F;
		}
	}
}
