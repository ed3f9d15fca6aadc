/*
 * Lays fire along a user's sword. EC is a marker entity that follows its user. Each time the user
 * starts a swing, EC spawns an EntitySweepParticle, which burns and damages the living entities in
 * front of it on its first update and lingers for MAX_AGE updates. EC keeps only the user's synced
 * entity id and looks it up again on every call. It ends itself once that lookup fails, the user
 * dies or lets go of the sword, or DURATION passes. Casting again near an existing EC removes it
 * instead of adding a second.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Flame slice (katon): fire chakra runs along the user's blade; every swing of the burning blade
 * throws a sweeping arc of fire that burns what it passes.
 */
public class EntityFlameSlice {
	private EntityFlameSlice() {
	}

	public static class EC extends Entity implements ItemJutsu.IJutsu {
		/**
		 * The user's entity id, resolved again on each getUser call; -1 marks no user.
		 */
		private static final EntityDataAccessor<Integer> USER = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
		private static final int DURATION = 400;
		/**
		 * Swing flag from the previous update, kept on the server only, so that one held swing
		 * gives one arc.
		 */
		private boolean wasSwinging;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.f_19794_ = true;
			this.m_20242_(true);
		}

		public EC(LivingEntity user) {
			this(ModEntities.FLAME_SLICE.get(), user.m_9236_());
			this.f_19804_.m_135381_(USER, user.m_19879_());
			this.m_6034_(user.m_20185_(), user.m_20186_(), user.m_20189_());
		}

		@Override
		protected void m_8097_() {
			this.f_19804_.m_135372_(USER, -1);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.KATON;
		}

		@Nullable
		public LivingEntity getUser() {
			// Null when the id names no living entity in this level, as before the id is set or
			// after the user is gone.
			return this.m_9236_().m_6815_(this.f_19804_.m_135370_(USER)) instanceof LivingEntity living ? living : null;
		}

		public boolean isUserHoldingWeapon() {
			LivingEntity user = this.getUser();
			// Only the main-hand item's type is checked, and any SwordItem qualifies.
			return user != null && user.m_21205_().m_41720_() instanceof SwordItem;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			LivingEntity user = this.getUser();
			// getUser runs on both sides, but only the server moves the marker, ends it and spawns
			// sweeps.
			if (this.m_9236_().m_5776_()) {
				return;
			}
			if (user == null || !user.m_6084_() || !this.isUserHoldingWeapon() || this.f_19797_ > DURATION) {
				this.m_146870_();
				return;
			}
			// Kept on the user's position so the 2.0 radius search in createJutsu finds it on a
			// second cast.
			this.m_6034_(user.m_20185_(), user.m_20186_(), user.m_20189_());
			boolean swinging = user.f_20911_;
			// Fires only when the swing starts: swinging true for 6 updates gives one sweep, then
			// none until it goes false and true again.
			if (swinging && !this.wasSwinging) {
				EntitySweepParticle sweep = new EntitySweepParticle(user, 0xFFFF8030, 4.0F);
				// Placed at 60% of the user's height with the user's yaw and zero pitch; the sweep
				// takes its facing from this yaw.
				sweep.m_7678_(user.m_20185_(), user.m_20186_() + user.m_20206_() * 0.6D, user.m_20189_(), user.m_146908_(), 0.0F);
				this.m_9236_().m_7967_(sweep);
			}
			this.wasSwinging = swinging;
		}

		@Override
		protected void m_7378_(net.minecraft.nbt.CompoundTag tag) {
		}

		@Override
		protected void m_7380_(net.minecraft.nbt.CompoundTag tag) {
		}

		/** Sets the user's blade alight; casting again puts it out. */
		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				// An EC of this caster within 2 blocks is put out and false is returned, so
				// casting toggles the flame rather than stacking it.
				for (EC old : entity.m_9236_().m_45976_(EC.class, entity.m_20191_().m_82400_(2.0D))) {
					if (old.getUser() == entity) {
						old.m_146870_();
						return false;
					}
				}
				// Lights only with a sword in the main hand; the result is whether the level
				// accepted the new entity.
				return entity.m_21205_().m_41720_() instanceof SwordItem && entity.m_9236_().m_7967_(new EC(entity));
			}
		}
	}

	/** The arc of fire a burning swing leaves; it sweeps ahead and burns what is in front. */
	public static class EntitySweepParticle extends EntityScalableProjectile.Base {
		private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.m_135353_(EntitySweepParticle.class, EntityDataSerializers.f_135028_);
		private static final int MAX_AGE = 8;

		public EntitySweepParticle(EntityType<? extends EntitySweepParticle> type, Level level) {
			super(type, level);
			this.setOGSize(0.5F, 0.5F);
			this.m_20242_(true);
			this.f_19794_ = true;
		}

		public EntitySweepParticle(LivingEntity user, int color, float scale) {
			this(ModEntities.FLAME_SLICE_PARTICLE.get(), user.m_9236_());
			this.shootingEntity = user;
			this.f_19804_.m_135381_(COLOR, color);
			this.setEntityScale(scale);
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			this.f_19804_.m_135372_(COLOR, 0xFFFF8030);
		}

		public int getColor() {
			return this.f_19804_.m_135370_(COLOR);
		}

		public int getMaxAge() {
			return MAX_AGE;
		}

		public RandomSource rand() {
			return this.f_19796_;
		}

		@Override
		public void m_8119_() {
			// Counted on both sides before the client return, so the age also advances on clients.
			++this.ticksAlive;
			if (this.m_9236_().m_5776_()) {
				return;
			}
			// The damage happens once, on the first update on the server.
			if (this.ticksAlive == 1) {
				Vec3 look = Vec3.m_82498_(0.0F, this.m_146908_());
				// The reach equals the scale, which is 4.0 for sweeps made by EC.
				double reach = this.getEntityScale();
				// Keeps living entities other than the shooter whose offset from the sweep has a
				// positive dot product with look; anything behind or exactly to the side is
				// skipped.
				for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(reach),
						e -> e != this.shootingEntity && e.m_6084_() && e.m_20182_().m_82546_(this.m_20182_()).m_82526_(look) > 0.0D)) {
					living.m_20254_(5);
					living.m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), 6.0F);
				}
			}
			// With MAX_AGE 8 it is removed on the ninth update.
			if (this.ticksAlive > MAX_AGE) {
				this.m_146870_();
			}
		}

		/**
		 * Hits are all made in the first-update sweep, so impacts do nothing.
		 */
		@Override
		protected void onImpact(HitResult result) {
		}
	}
}
