/*
 * Raises a line of stone spears from the ground ahead of the caster. Jutsu walks the caster's
 * horizontal look from 2 blocks out and finds the ground under each step. It spawns one EC per
 * step with a random scale between 1 and 2. Each spear stays where it spawned. While it grows, it
 * hurts living entities above it, the damage scaled by its size. It removes itself after LIFE
 * ticks.
 */
package net.quavivel.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Earth spears (doton): stone spikes burst from the ground in a line ahead of the caster and
 * impale whoever stands on them.
 */
public class EntityEarthSpears {
	private EntityEarthSpears() {
	}

	public static class EC extends EntitySpike.Base implements ItemJutsu.IJutsu {
		private static final int GROW_TICKS = 5;
		private static final int LIFE = 80;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.setColor(0xFF8A7560);
			this.m_20242_(true);
		}

		public EC(LivingEntity shooter, Vec3 pos, float scale) {
			super(ModEntities.EARTH_SPEARS.get(), shooter);
			this.setColor(0xFF8A7560);
			this.m_20242_(true);
			this.setEntityScale(scale);
			this.damage = 6.0F;
			// Random yaw, and a pitch of -90 tilted up to 20 degrees either way.
			this.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, this.f_19796_.m_188501_() * 360.0F, -90.0F + (this.f_19796_.m_188501_() - 0.5F) * 40.0F);
			this.m_20256_(Vec3.f_82478_);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.DOTON;
		}

		public float getVisualScale(float partialTicks) {
			// Partial ticks smooth the growth between ticks; at tick 2 with partial 0.5 the spear
			// shows half its scale.
			return this.getEntityScale() * Mth.m_14036_((this.getTicksAlive() + partialTicks) / GROW_TICKS, 0.0F, 1.0F);
		}

		@Override
		public void m_8119_() {
			// The base tick is not called, so the age is advanced here and no projectile motion or
			// hit test from the base runs.
			++this.ticksAlive;
			if (this.m_9236_().m_5776_()) {
				return;
			}
			// Damage is dealt only in the first 5 ticks and scales with size: scale 1.5 gives 9.
			if (this.ticksAlive <= GROW_TICKS) {
				for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82377_(0.3D, this.getEntityScale(), 0.3D),
						e -> e != this.shootingEntity && e.m_6084_())) {
					living.m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), this.damage * this.getEntityScale());
				}
			}
			if (this.ticksAlive > LIFE) {
				this.m_146870_();
			}
		}

		@Override
		protected void onImpact(HitResult result) {
		}

		/** A line of spears, one every block along the look, as many as ten times the power. */
		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				Level level = entity.m_9236_();
				Vec3 dir = new Vec3(entity.m_20252_(1.0F).f_82479_, 0.0D, entity.m_20252_(1.0F).f_82481_).m_82541_();
				// At least 3; as the loop starts at 2, there are count − 2 spears: power 1 gives 8
				// spears at 2 to 9 blocks, and power 0 gives one spear at 2 blocks.
				int count = Math.max(3, (int) (power * 10.0F));
				for (int i = 2; i < count; i++) {
					Vec3 p = entity.m_20182_().m_82549_(dir.m_82490_(i));
					BlockPos ground = BlockPos.m_274561_(p.f_82479_, p.f_82480_, p.f_82481_);
					// Sinks through air to the first solid block, or stops at the world bottom. If
					// the step starts inside a solid block, it stays there, so the spear rises one
					// block above it.
					while (ground.m_123342_() > level.m_141937_() && level.m_46859_(ground)) {
						ground = ground.m_7495_();
					}
					level.m_7967_(new EC(entity, new Vec3(p.f_82479_, ground.m_123342_() + 1.0D, p.f_82481_), 1.0F + entity.m_217043_().m_188501_()));
				}
				// Reports success whether or not the world accepted the spears.
				return true;
			}

			@Override
			public float getPowerupDelay() {
				return 20.0F;
			}

			@Override
			public float getMaxPower() {
				return 3.0F;
			}
		}
	}
}
