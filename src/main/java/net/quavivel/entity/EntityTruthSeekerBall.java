/*
 * Defines a floating orb entity. Until it is thrown, each tick pins it either to a slot on an arc
 * behind its owner or, with its shield on, to the owner's position; while shielding it removes, on
 * the server, other players' projectiles near the owner. Owner id, arc slot, shield flag and
 * thrown flag live in synced entity data, so the renderer reads the same state through the
 * getters. Once shoot sets the thrown flag, the orb runs the inherited projectile tick. An impact
 * then deals 40 damage to an entity it hits and removes the orb.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Truth-seeking balls of the sage of six paths: black orbs that hang in a ring behind their owner;
 * one can spread into a shield that swallows what is thrown at the owner, or be hurled at a foe,
 * erasing what it touches.
 */
public class EntityTruthSeekerBall {
	private EntityTruthSeekerBall() {
	}

	public static class EntityCustom extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
		/**
		 * Entity id of the owner, -1 until an owner is given. getOwnerEntity looks it up by id on
		 * every call, so a missing or non-living entity reads as no owner.
		 */
		private static final EntityDataAccessor<Integer> OWNER = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135028_);
		private static final EntityDataAccessor<Integer> IDLE_INDEX = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135028_);
		private static final EntityDataAccessor<Boolean> SHIELD = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135035_);
		private static final EntityDataAccessor<Boolean> THROWN = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135035_);
		/**
		 * Number of slots on the arc. Idle indices are reduced modulo this count, so a tenth orb
		 * shares slot 0.
		 */
		private static final int ORBS = 9;
		private static final double SHIELD_RADIUS = 2.5D;

		public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
			super(type, level);
			this.setOGSize(0.4F, 0.4F);
			this.m_20242_(true);
		}

		/**
		 * The owner is kept only as its entity id in synced data, and the index is reduced modulo
		 * ORBS to an arc slot.
		 */
		public EntityCustom(LivingEntity owner, int index) {
			super(ModEntities.TRUTH_SEEKER_BALL.get(), owner);
			this.setOGSize(0.4F, 0.4F);
			this.m_20242_(true);
			this.f_19804_.m_135381_(OWNER, owner.m_19879_());
			this.f_19804_.m_135381_(IDLE_INDEX, index % ORBS);
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			this.f_19804_.m_135372_(OWNER, -1);
			this.f_19804_.m_135372_(IDLE_INDEX, 0);
			this.f_19804_.m_135372_(SHIELD, false);
			this.f_19804_.m_135372_(THROWN, false);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.SIXPATHSENJUTSU;
		}

		/** Where orb i hangs behind its owner, in the owner's frame (x right, z forward). */
		public static Vec3 getIdleLocalOffset(int index) {
			// Spreads the slots evenly from 0.15π to 0.85π. Slot 0 sits at 27°, about (1.07, 1.75,
			// -0.6); slot 4 sits at 90°, (0, 2.3, -0.6), straight above and behind; slot 8 mirrors
			// slot 0 at x -1.07.
			double angle = Math.PI * (0.15D + 0.7D * (index % ORBS) / (ORBS - 1));
			return new Vec3(Math.cos(angle) * 1.2D, 1.3D + Math.sin(angle) * 1.0D, -0.6D);
		}

		@Nullable
		public LivingEntity getOwnerEntity() {
			return this.m_9236_().m_6815_(this.f_19804_.m_135370_(OWNER)) instanceof LivingEntity living ? living : null;
		}

		public int getIdleIndex() {
			return this.f_19804_.m_135370_(IDLE_INDEX);
		}

		public boolean isShieldOn() {
			return this.f_19804_.m_135370_(SHIELD);
		}

		public void setShieldOn(boolean on) {
			this.f_19804_.m_135381_(SHIELD, on);
		}

		public double getShieldVisualRadius() {
			return SHIELD_RADIUS;
		}

		/** Drawn at its idle place while it waits behind its owner. */
		public boolean shouldRenderFromOwnerIdle() {
			return !this.f_19804_.m_135370_(THROWN) && !this.isShieldOn();
		}

		@Override
		public void shoot(double x, double y, double z, float speed, float spread, boolean adjustSpawn) {
			// The flag is set before the inherited launch and is never cleared, so from here on
			// tick and onImpact treat the orb as a projectile.
			this.f_19804_.m_135381_(THROWN, true);
			super.shoot(x, y, z, speed, spread, adjustSpawn);
		}

		@Override
		public void m_8119_() {
			LivingEntity owner = this.getOwnerEntity();
			if (!this.f_19804_.m_135370_(THROWN) && owner != null) {
				// The shield sits on the owner's position. An idle orb's offset is turned about
				// the vertical axis by the owner's yaw and then added to that position, so the arc
				// stays behind the owner as they turn.
				Vec3 pos = this.isShieldOn() ? owner.m_20182_()
						: getIdleLocalOffset(this.getIdleIndex()).m_82524_((float) Math.toRadians(-owner.m_146908_())).m_82549_(owner.m_20182_());
				this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
				// Zeroing the motion keeps the orb pinned between the per-tick placements.
				this.m_20256_(Vec3.f_82478_);
				++this.ticksAlive;
				// Only the server removes projectiles. The catch box is the owner's box grown by
				// SHIELD_RADIUS on each side, the same value the renderer reads. Projectiles whose
				// owner is the orb's owner pass through.
				if (!this.m_9236_().m_5776_() && this.isShieldOn()) {
					for (Entity entity : this.m_9236_().m_45933_(this, owner.m_20191_().m_82400_(SHIELD_RADIUS))) {
						if (entity instanceof Projectile projectile && projectile.m_19749_() != owner) {
							entity.m_146870_();
						}
					}
				}
				// Returning skips the inherited projectile tick and the lifetime check below, so a
				// waiting or shielding orb never moves on its own or expires.
				return;
			}
			super.m_8119_();
			// On the server, a thrown orb is removed once its owner is gone or it has lived more
			// than 1200 ticks.
			if (!this.m_9236_().m_5776_() && (owner == null || this.getTicksAlive() > 1200)) {
				this.m_146870_();
			}
		}

		@Override
		protected void onImpact(HitResult result) {
			// Impacts count only after a throw, and never on the owner or on another orb. A block
			// hit falls through to the removal below.
			if (!this.f_19804_.m_135370_(THROWN) || result instanceof EntityHitResult hit && (hit.m_82443_() == this.getOwnerEntity() || hit.m_82443_() instanceof EntityCustom)) {
				return;
			}
			if (result instanceof EntityHitResult hit) {
				// Clearing the target's hurt cooldown lets the 40 damage land even just after
				// another hit.
				hit.m_82443_().f_19802_ = 0;
				hit.m_82443_().m_6469_(ItemJutsu.causeJutsuDamage(this, this.getOwnerEntity()), 40.0F);
			}
			this.m_146870_();
		}
	}
}
