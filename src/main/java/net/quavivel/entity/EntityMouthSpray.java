/*
 * Base for jutsu that spray projectiles from the caster's mouth. A subclass fixes shots per tick,
 * speed and spread in its constructor, and start must be called before the entity is added. Each
 * server tick, the spray moves 0.6 blocks ahead of the caster's eyes and fires up to shotsPerTick
 * projectiles from createShot along the look. It removes itself once the shots run out or the
 * caster is gone.
 */
package net.quavivel.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.item.ItemJutsu;

/**
 * A spray from the caster's mouth: it stays at the mouth and shoots up to shotsPerTick projectiles
 * a tick along the caster's look, until all of them are out. Subclasses make each projectile.
 */
public abstract class EntityMouthSpray extends Entity implements ItemJutsu.IJutsu {
	protected LivingEntity user;
	protected int shotsLeft;
	protected int shotsPerTick;
	private final float speed;
	private final float spread;

	protected EntityMouthSpray(EntityType<? extends EntityMouthSpray> type, Level level, int shotsPerTick, float speed, float spread) {
		super(type, level);
		this.f_19794_ = true;
		this.m_20242_(true);
		this.shotsPerTick = shotsPerTick;
		this.speed = speed;
		this.spread = spread;
	}

	/**
	 * Without this call, user stays null and the spray ends on its first server tick.
	 */
	protected void start(LivingEntity user, int shots) {
		this.user = user;
		this.shotsLeft = shots;
		this.m_20359_(user);
	}

	/** One projectile, owned by the caster. */
	protected abstract EntityScalableProjectile.Base createShot();

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (this.m_9236_().m_5776_())
			return;
		if (this.user == null || !this.user.m_6084_() || this.shotsLeft <= 0) {
			this.m_146870_();
			return;
		}
		Vec3 look = this.user.m_20252_(1.0F);
		Vec3 mouth = this.user.m_20299_(1.0F).m_82549_(look.m_82490_(0.6D));
		this.m_6034_(mouth.f_82479_, mouth.f_82480_, mouth.f_82481_);
		// 10 shots at 4 a tick go out as 4, 4 and 2; the next tick finds none left and removes the
		// spray.
		for (int i = 0; i < this.shotsPerTick && this.shotsLeft > 0; i++, this.shotsLeft--) {
			EntityScalableProjectile.Base shot = this.createShot();
			// Each shot's position and flight are set here, so createShot only needs to build it.
			shot.m_6034_(mouth.f_82479_, mouth.f_82480_ - 0.2D, mouth.f_82481_);
			shot.shoot(look.f_82479_, look.f_82480_, look.f_82481_, this.speed, this.spread, false);
			this.m_9236_().m_7967_(shot);
		}
	}

	@Override
	protected void m_8097_() {
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
	}
}
