/*
 * A cube that flies forward for 20 ticks, or until it hits something, then stops and grows to full
 * size over 20 more ticks. On the server, on the tick it reaches full size, it hurts every living
 * thing in its box except the shooter. The damage is 100 or the victim's maximum health, whichever
 * is larger, and the cube is then discarded.
 */
package net.quavivel.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Dust release detachment of the primitive world: a small cube flies out, then swells in place
 * and breaks down to dust every creature caught inside it.
 */
public class EntityJintonCube extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
	private static final int FLY_TICKS = 20;
	private static final int EXPAND_TICKS = 20;
	private float maxScale = 8.0F;

	public EntityJintonCube(EntityType<? extends EntityJintonCube> type, Level level) {
		super(type, level);
		this.setOGSize(1.0F, 1.0F);
		this.m_20242_(true);
	}

	public EntityJintonCube(LivingEntity shooter, float maxScale) {
		super(ModEntities.JINTON_CUBE.get(), shooter);
		this.setOGSize(1.0F, 1.0F);
		this.m_20242_(true);
		this.maxScale = maxScale;
		this.setEntityScale(0.5F);
		Vec3 look = shooter.m_20252_(1.0F);
		this.shoot(look.f_82479_, look.f_82480_, look.f_82481_, 1.0F, 0.0F, true);
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.NINJUTSU;
	}

	@Override
	public void m_8119_() {
		// Zeroing velocity before the parent tick keeps the cube still once its flight is over.
		if (this.getTicksAlive() >= FLY_TICKS) {
			this.m_20256_(Vec3.f_82478_);
		}
		super.m_8119_();
		if (this.m_9236_().m_5776_() || this.getTicksAlive() < FLY_TICKS) {
			return;
		}
		// Growth fraction: at age 30 it is 0.5, so a max scale of 8 gives 4; at age 40 it reaches
		// 1.
		float grown = Math.min(1.0F, (float) (this.getTicksAlive() - FLY_TICKS) / EXPAND_TICKS);
		// Never drops below the starting scale of 0.5: age 21 gives 8 × 0.05 = 0.4, which is
		// raised to 0.5.
		this.setEntityScale(Math.max(0.5F, this.maxScale * grown));
		if (grown >= 1.0F) {
			for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_(),
					e -> e != this.shootingEntity && e.m_6084_())) {
				living.f_19802_ = 0;
				// A creature with 300 maximum health takes 300 damage; one with 20 takes 100.
				living.m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), Math.max(100.0F, living.m_21233_()));
			}
			this.m_146870_();
		}
	}

	/** It stops where it meets something and opens there. */
	@Override
	protected void onImpact(HitResult result) {
		if (this.getTicksAlive() < FLY_TICKS) {
			// Jumps the age to the end of the flight, so the next tick stops the cube and starts
			// its growth.
			this.ticksAlive = FLY_TICKS;
		}
	}
}
