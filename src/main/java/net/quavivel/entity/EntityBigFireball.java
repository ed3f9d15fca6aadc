/*
 * Turns a charged power into one projectile: the constructor sizes and places it, tick expires it,
 * and onImpact hurts, ignites and explodes around it. Scale, explosion radius and the power all
 * share one number. For power 3, damage is 3 × 4 = 12 and the explosion radius is 3. The Jutsu
 * callback builds the ball, launches it along the caster's look and adds it to the level.
 */
package net.quavivel.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEffects;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Great fireball: a ball of fire the size of its power that flies straight, sets what it hits
 * alight (with the black flames of amaterasu when so made) and bursts, breaking blocks when
 * griefing is asked for.
 */
public class EntityBigFireball extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
	private float damage;
	private boolean destroyBlocks;
	private boolean amaterasu;

	public EntityBigFireball(EntityType<? extends EntityBigFireball> type, Level level) {
		super(type, level);
		this.setOGSize(0.5F, 0.5F);
		this.m_20242_(true);
	}

	public EntityBigFireball(EntityType<? extends EntityBigFireball> type, LivingEntity shooter, float power, boolean destroyBlocks) {
		super(type, shooter);
		this.setOGSize(0.5F, 0.5F);
		this.m_20242_(true);
		this.setEntityScale(power);
		// Damage grows four per point of power, so power 6 gives 24.
		this.damage = power * 4.0F;
		this.destroyBlocks = destroyBlocks;
		Vec3 look = shooter.m_20252_(1.0F);
		// The ball starts half of (shooter width + power) ahead along the horizontal look, so
		// bigger balls start further out. A 0.6-wide shooter at power 3 gets 1.8 blocks. Its
		// centre is at eye height, because half its own height is taken off.
		this.m_6034_(shooter.m_20185_() + look.f_82479_ * (shooter.m_20205_() + power) * 0.5D,
				shooter.m_20188_() - this.m_20206_() * 0.5D, shooter.m_20189_() + look.f_82481_ * (shooter.m_20205_() + power) * 0.5D);
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.KATON;
	}

	public void setDamage(float damage) {
		this.damage = damage;
	}

	public void setAmaterasu(boolean amaterasu) {
		this.amaterasu = amaterasu;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// Only the server removes it: after 100 ticks of flight, or as soon as it is in water.
		if (!this.m_9236_().m_5776_() && (this.getTicksAlive() > 100 || this.m_20069_())) {
			this.m_146870_();
		}
	}

	@Override
	public void renderParticles() {
		this.m_9236_().m_7106_(this.amaterasu ? ParticleTypes.f_123755_ : ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5D, this.m_20189_(), 0.0D, 0.0D, 0.0D);
	}

	@Override
	protected void onImpact(HitResult result) {
		// Hits on its shooter or on another great fireball are ignored, and the ball keeps flying.
		if (result instanceof EntityHitResult hit && (hit.m_82443_() == this.shootingEntity || hit.m_82443_() instanceof EntityBigFireball)) {
			return;
		}
		Vec3 pos = result.m_82450_();
		float scale = this.getEntityScale();
		// Splash damage, not just the struck entity: every living entity alive in the ball's box,
		// grown by its scale on each side, except the shooter.
		for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(scale),
				e -> e != this.shootingEntity && e.m_6084_())) {
			living.m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), this.damage);
			if (this.amaterasu) {
				// The black-flame effect lasts 200 ticks with no particles or icon; plain
				// fireballs set 10 seconds of fire instead.
				living.m_7292_(new net.minecraft.world.effect.MobEffectInstance(ModEffects.AMATERASU_FLAME.get(), 200, 0, false, false));
			} else {
				living.m_20254_(10);
			}
		}
		// The explosion has radius equal to the scale and spreads fire. It breaks blocks only when
		// destroyBlocks chose MOB interaction; otherwise it uses NONE.
		this.m_9236_().m_255391_(this.shootingEntity, pos.f_82479_, pos.f_82480_, pos.f_82481_, scale, true,
				this.destroyBlocks ? Level.ExplosionInteraction.MOB : Level.ExplosionInteraction.NONE);
		this.m_146870_();
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		// The superclass reads its own fields first; only damage and the amaterasu flag are
		// restored here.
		this.damage = tag.m_128457_("damage");
		this.amaterasu = tag.m_128471_("amaterasu");
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		tag.m_128350_("damage", this.damage);
		tag.m_128379_("amaterasu", this.amaterasu);
	}

	/** The great fireball jutsu: a fireball as big as the charged power. */
	public static class Jutsu implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			// The jutsu always builds a block-breaking fireball.
			EntityBigFireball ball = new EntityBigFireball(ModEntities.KATON_FIREBALL.get(), entity, power, true);
			Vec3 look = entity.m_20252_(1.0F);
			// Launched at speed 0.99 with no spread.
			ball.shoot(look.f_82479_, look.f_82480_, look.f_82481_, 0.99F, 0.0F, true);
			entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.0F, 1.0F);
			return entity.m_9236_().m_7967_(ball);
		}

		@Override
		public float getBasePower() {
			return 1.0F;
		}

		@Override
		public float getPowerupDelay() {
			return 20.0F;
		}

		@Override
		public float getMaxPower() {
			return 6.0F;
		}
	}
}
