/*
 * Holds EC, a projectile placed at the caster's mid-height that grows a ring over LIFE updates,
 * and a callback that spawns one per cast. Each update raises ticksAlive and scales the entity to
 * the current diameter. Off the m_5776_ side, it then damages and pushes living entities whose
 * distance from its position lies between the previous and current radius, widened by 0.5 each
 * way. onImpact does nothing, and the entity removes itself once ticksAlive reaches LIFE.
 */
package net.quavivel.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Vacuum wave (futon): the caster spins and blows a ring of wind blades all around; the ring grows
 * outward and cuts whatever it reaches.
 */
public class EntityVacuumWave {
	private EntityVacuumWave() {
	}

	public static class EC extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
		private static final int LIFE = 12;
		private float maxRadius = 8.0F;
		private float damage = 8.0F;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.setOGSize(1.0F, 0.5F);
			this.m_20242_(true);
			this.f_19794_ = true;
		}

		public EC(LivingEntity caster, float power) {
			super(ModEntities.VACUUM_WAVE.get(), caster);
			this.setOGSize(1.0F, 0.5F);
			this.m_20242_(true);
			this.f_19794_ = true;
			// At getMaxPower's 4, maxRadius and damage are both 12; at power 0, both are 4.
			this.maxRadius = 4.0F + power * 2.0F;
			this.damage = 4.0F + power * 2.0F;
			this.m_6034_(caster.m_20185_(), caster.m_20186_() + caster.m_20206_() * 0.5D, caster.m_20189_());
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.FUTON;
		}

		/** Each tick the ring widens and cuts what lies between its old and new edge. */
		@Override
		public void m_8119_() {
			++this.ticksAlive;
			// The radius grows linearly: with maxRadius 12 and LIFE 12 it steps through 1, 2, up
			// to 12, and prev trails it by one step.
			float radius = this.maxRadius * this.ticksAlive / LIFE;
			float prev = this.maxRadius * (this.ticksAlive - 1) / LIFE;
			this.setEntityScale(radius * 2.0F);
			if (this.m_9236_().m_5776_()) {
				return;
			}
			Vec3 c = this.m_20182_();
			// The box is grown by the full radius horizontally but only 1.5 vertically, so the
			// ring cuts a flat band around the caster.
			for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82377_(radius, 1.5D, radius),
					e -> e != this.shootingEntity && e.m_6084_())) {
				double d = Math.sqrt(living.m_20238_(c));
				// Adjacent bands overlap by one unit, for example (-0.5, 1.5] then (0.5, 2.5], so
				// a target near a boundary can be hit on two consecutive updates.
				if (d <= radius + 0.5D && d > prev - 0.5D) {
					living.m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), this.damage);
					// Adds a push of length 0.5 along the direction from the ring centre to the
					// target, on top of its current motion.
					living.m_20256_(living.m_20184_().m_82549_(living.m_20182_().m_82546_(c).m_82541_().m_82490_(0.5D)));
				}
			}
			if (this.ticksAlive >= LIFE) {
				this.m_146870_();
			}
		}

		@Override
		protected void onImpact(HitResult result) {
		}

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
