/*
 * A wind projectile flies along its owner's look until it hits something, or until it has been
 * alive more than 100 ticks. It then stops where it is, and for about IMPACT_DURATION more ticks
 * it damages every living entity within a radius scaled by its size. Impact progress, a charging
 * flag and a colour are synced data readable on both sides, while releaseTicks is saved with the
 * entity. The tick splits into a flying phase, handled by the base projectile, and a burst phase
 * that holds the entity still and counts impact ticks on the server.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Wind release rasenshuriken: a spinning shuriken of wind chakra thrown from the hand. Where it
 * lands it swells into a sphere of wind blades that cuts everything inside for a while.
 */
public class EntityRasenshuriken {
	private EntityRasenshuriken() {
	}

	public static class EC extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
		/**
		 * This is zero while flying. burst sets it to 1 and each server tick raises it by one, so
		 * it doubles as the phase flag.
		 */
		private static final EntityDataAccessor<Integer> IMPACT_TICKS = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
		private static final EntityDataAccessor<Boolean> CHARGING = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135035_);
		/**
		 * A packed colour with alpha, returned by getBallColor; its default is set in the data
		 * definer.
		 */
		private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
		private static final int IMPACT_DURATION = 40;
		private int releaseTicks;
		@Nullable
		private Vec3 impactPos;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.setOGSize(2.5F, 0.5F);
			this.m_20242_(true);
		}

		/** Thrown at once along the owner's look, as big as the power. */
		@SuppressWarnings("unchecked")
		public EC(LivingEntity owner, float power) {
			super((EntityType<? extends EC>) ModEntities.RASENSHURIKEN.get(), owner);
			this.setOGSize(2.5F, 0.5F);
			this.m_20242_(true);
			// The scale later sets the burst radius (scale × 2.5) and the damage per cut (4 ×
			// scale).
			this.setEntityScale(power);
			Vec3 look = owner.m_20252_(1.0F);
			Vec3 pos = owner.m_20299_(1.0F).m_82549_(look.m_82490_(1.5D));
			// It spawns 1.5 blocks ahead of the eyes, lowered by half its height so that it is
			// centred on the aim line.
			this.m_6034_(pos.f_82479_, pos.f_82480_ - this.m_20206_() * 0.5D, pos.f_82481_);
			this.shoot(look.f_82479_, look.f_82480_, look.f_82481_, 1.1F, 0.0F, false);
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			this.f_19804_.m_135372_(IMPACT_TICKS, 0);
			this.f_19804_.m_135372_(CHARGING, false);
			this.f_19804_.m_135372_(COLOR, 0xC0D8F4FF);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.FUTON;
		}

		@Nullable
		public Entity getOwner() {
			return this.getShooter();
		}

		public boolean isCharging() {
			return this.f_19804_.m_135370_(CHARGING);
		}

		/** Ticks since it left the hand. */
		public int getReleaseTicks() {
			return this.releaseTicks;
		}

		/** Ticks since it burst into the wind sphere; 0 while still flying. */
		public int getImpactTicks() {
			return this.f_19804_.m_135370_(IMPACT_TICKS);
		}

		public int getBallColor() {
			return this.f_19804_.m_135370_(COLOR);
		}

		@Override
		public void m_8119_() {
			int impact = this.getImpactTicks();
			// Burst phase: motion is zeroed every tick and the base tick is not called, so the
			// entity no longer moves and onImpact is not triggered again.
			if (impact > 0) {
				this.m_20256_(Vec3.f_82478_);
				if (!this.m_9236_().m_5776_()) {
					this.f_19804_.m_135381_(IMPACT_TICKS, impact + 1);
					this.cutInside();
					// impact holds the value from before this tick's increment, so removal comes
					// on the tick that reads 41, after the counter has been written as 42.
					if (impact > IMPACT_DURATION) {
						this.m_146870_();
					}
				}
				++this.ticksAlive;
				return;
			}
			++this.releaseTicks;
			super.m_8119_();
			// This fallback burst in mid-air ends a throw that hits nothing within 100 ticks.
			if (!this.m_9236_().m_5776_() && this.getTicksAlive() > 100 && this.getImpactTicks() == 0) {
				this.burst(this.m_20182_());
			}
		}

		private void burst(Vec3 pos) {
			// This is kept as the sphere's centre for cutInside. It is not written to NBT, so
			// after a reload cutInside uses the current position instead.
			this.impactPos = pos;
			this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
			this.f_19804_.m_135381_(IMPACT_TICKS, 1);
		}

		/** Every 4 ticks the wind sphere cuts all living things within its radius. */
		private void cutInside() {
			// The check runs after the counter is raised, so the counter goes from 2 to 42 and
			// cuts fire at 4, 8, …, 40: ten cuts in all.
			if (this.getImpactTicks() % 4 != 0) {
				return;
			}
			// At the maximum power of 3, the radius is 7.5 blocks and each cut deals 12 damage.
			double radius = this.getEntityScale() * 2.5D;
			Vec3 c = this.impactPos != null ? this.impactPos : this.m_20182_();
			// The box query is a cube around the centre. The squared-distance filter trims it to a
			// sphere and leaves out the shooter and dead entities.
			for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, new AABB(c, c).m_82400_(radius),
					e -> e != this.shootingEntity && e.m_6084_() && e.m_20238_(c) <= radius * radius)) {
				// The hurt-cooldown is cleared so that cuts four ticks apart are not swallowed by
				// immunity from the previous cut.
				living.f_19802_ = 0;
				living.m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), 4.0F * this.getEntityScale());
			}
		}

		@Override
		protected void onImpact(HitResult result) {
			// Once burst, further hits are ignored, and so is touching its own shooter. Any other
			// block or entity hit bursts it at the hit location.
			if (this.getImpactTicks() > 0 || result instanceof EntityHitResult hit && hit.m_82443_() == this.shootingEntity) {
				return;
			}
			this.burst(result.m_82450_());
		}

		@Override
		protected void m_7378_(CompoundTag tag) {
			super.m_7378_(tag);
			this.releaseTicks = tag.m_128451_("releaseTicks");
		}

		@Override
		protected void m_7380_(CompoundTag tag) {
			super.m_7380_(tag);
			tag.m_128405_("releaseTicks", this.releaseTicks);
		}

		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				return entity.m_9236_().m_7967_(new EC(entity, power));
			}

			@Override
			public float getBasePower() {
				return 0.5F;
			}

			@Override
			public float getPowerupDelay() {
				return 30.0F;
			}

			@Override
			public float getMaxPower() {
				return 3.0F;
			}
		}
	}
}
