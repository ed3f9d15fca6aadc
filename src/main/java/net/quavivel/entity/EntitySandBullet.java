/*
 * A small projectile without gravity is fired along the caster's look by the nested Jutsu, with
 * damage 4 + 2 × power. On hitting anything other than its shooter or another sand bullet, it
 * damages the entity and, if the hit counts, pushes it. It then throws sand block particles and
 * removes itself. A bullet that hits nothing is removed on the server once it has been alive more
 * than 30 ticks.
 */
package net.quavivel.entity;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Sand bullet (magnet release): a fist of packed sand shot at a foe; it hits hard, knocks the foe
 * back and bursts into loose sand.
 */
public class EntitySandBullet extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
	private float damage = 6.0F;

	public EntitySandBullet(EntityType<? extends EntitySandBullet> type, Level level) {
		super(type, level);
		this.setOGSize(0.6F, 0.6F);
		this.m_20242_(true);
	}

	public EntitySandBullet(LivingEntity shooter, float damage) {
		super(ModEntities.SAND_BULLET.get(), shooter);
		this.setOGSize(0.6F, 0.6F);
		this.m_20242_(true);
		this.damage = damage;
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.JITON;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// This is the range limit, checked on the server only.
		if (!this.m_9236_().m_5776_() && this.getTicksAlive() > 30)
			this.m_146870_();
	}

	@Override
	protected void onImpact(HitResult result) {
		if (result instanceof EntityHitResult hit) {
			// Hits on the shooter or on another sand bullet return before removal, so the bullet
			// keeps flying and overlapping shots don't cancel each other.
			if (hit.m_82443_() == this.shootingEntity || hit.m_82443_() instanceof EntitySandBullet)
				return;
			// Knockback applies only when the damage went through. It adds the bullet's direction,
			// scaled to length 0.8, to the target's existing velocity.
			if (hit.m_82443_().m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), this.damage))
				hit.m_82443_().m_20256_(hit.m_82443_().m_20184_().m_82549_(this.m_20184_().m_82541_().m_82490_(0.8D)));
		}
		if (this.m_9236_() instanceof ServerLevel level)
			level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_49992_.m_49966_()), this.m_20185_(),
					this.m_20186_(), this.m_20189_(), 20, 0.3D, 0.3D, 0.3D, 0.1D);
		// Any block hit, or any entity hit not skipped above, ends the bullet.
		this.m_146870_();
	}

	/** Shoots a bullet along the caster's look; harder with more power. */
	public static class Jutsu implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			// Power 1 gives 6 damage, and the maximum power of 5 gives 14.
			EntitySandBullet bullet = new EntitySandBullet(entity, 4.0F + power * 2.0F);
			Vec3 look = entity.m_20252_(1.0F);
			// Speed 1.5 along the look vector, with inaccuracy 1.0.
			bullet.shoot(look.f_82479_, look.f_82480_, look.f_82481_, 1.5F, 1.0F, true);
			return entity.m_9236_().m_7967_(bullet);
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
