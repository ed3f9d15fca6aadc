/*
 * An ice spike that appears in place with zero velocity, tilted up to 15 degrees off vertical in a
 * random direction. During its first six ticks, the server hurts and lifts every living thing
 * except the shooter inside its box, stretched up and down by its scale. After 100 ticks it is
 * discarded, and impacts do nothing.
 */
package net.quavivel.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * An ice spike that shoots up out of the ground, impaling what stands over it, and melts away.
 */
public class EntityIceSpike {
	private EntityIceSpike() {
	}

	public static class EC extends EntitySpike.Base implements ItemJutsu.IJutsu {
		private static final int GROW_TICKS = 6;
		private static final int LIFE = 100;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.setColor(0xD0DDF6FF);
			this.m_20242_(true);
		}

		public EC(LivingEntity shooter, double x, double y, double z, float scale) {
			super(ModEntities.ICE_SPIKE.get(), shooter);
			this.setColor(0xD0DDF6FF);
			this.m_20242_(true);
			this.setEntityScale(scale);
			// Random yaw; pitch -90 points straight up and is shifted by up to ±15 degrees.
			this.m_7678_(x, y, z, this.f_19796_.m_188501_() * 360.0F, -90.0F + (this.f_19796_.m_188501_() - 0.5F) * 30.0F);
			this.m_20256_(Vec3.f_82478_);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.HYOTON;
		}

		/** Grows from nothing to full size over the first ticks. */
		public float getVisualScale(float partialTicks) {
			// Growth fraction: 3 ticks with partialTicks 0 gives 3/6 = 0.5 of full scale, clamped
			// to 1 from tick 6 on.
			return this.getEntityScale() * Mth.m_14036_((this.getTicksAlive() + partialTicks) / GROW_TICKS, 0.0F, 1.0F);
		}

		@Override
		public void m_8119_() {
			// Counted on both sides, so clients can use it in getVisualScale.
			++this.ticksAlive;
			if (this.m_9236_().m_5776_()) {
				return;
			}
			// Hurts only while growing, at ticks 1 to 6.
			if (this.ticksAlive <= GROW_TICKS) {
				for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82377_(0.0D, this.getEntityScale(), 0.0D),
						e -> e != this.shootingEntity && e.m_6084_())) {
					// Damage grows with size: a base of 4 at scale 1.5 hurts for 6, and the victim
					// is pushed up by 0.4.
					living.m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), this.damage * this.getEntityScale());
					living.m_20256_(living.m_20184_().m_82520_(0.0D, 0.4D, 0.0D));
				}
			}
			if (this.ticksAlive > LIFE) {
				this.m_146870_();
			}
		}

		@Override
		protected void onImpact(HitResult result) {
		}
	}
}
