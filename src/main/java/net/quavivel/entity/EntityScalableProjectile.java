package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Shared projectile entity whose hitbox and model scale with an entity scale: it flies along its
 * motion, ray-traces ahead each tick and hands the first block or entity it meets to onImpact.
 */
public class EntityScalableProjectile {
	private EntityScalableProjectile() {
	}

	/**
	 * True when the struck entity is a susanoo worn by the projectile's own shooter, so the
	 * shooter's projectiles pass through their own susanoo.
	 */
	public static boolean shouldIgnoreOwnSusanoo(@Nullable Entity struck, Base projectile) {
		LivingEntity shooter = projectile.shootingEntity;
		// Covers both the summoner and whoever rides the susanoo.
		return struck instanceof EntitySusanooBase susanoo && shooter != null
				&& (shooter.equals(susanoo.getSummoner()) || shooter.m_20201_() == susanoo);
	}

	/**
	 * True when the struck entity is a wood buddha summoned by (or carrying) the projectile's
	 * shooter.
	 */
	public static boolean shouldIgnoreOwnBuddha(@Nullable Entity struck, Base projectile) {
		LivingEntity shooter = projectile.shootingEntity;
		return struck instanceof EntityBuddha1000.EC buddha && shooter != null
				&& (shooter.equals(buddha.getSummoner()) || shooter.m_20201_() == buddha);
	}

	public abstract static class Base extends Entity {
		private static final EntityDataAccessor<Float> SCALE = SynchedEntityData.m_135353_(Base.class, EntityDataSerializers.f_135029_);
		private static final EntityDataAccessor<Integer> SHOOTER_ID = SynchedEntityData.m_135353_(Base.class, EntityDataSerializers.f_135028_);
		@Nullable
		public LivingEntity shootingEntity;
		protected int ticksAlive;
		protected int ticksInAir;
		protected int ticksInGround;
		/** Ticks a projectile may rest on the ground before it is removed. */
		protected int maxInGroundTime = 1200;
		/** Roll of the model around its flight axis, in degrees. */
		public float rotationRoll;
		public float prevRotationRoll;
		protected float motionFactor = 0.99F;
		private float ogWidth = 0.25F;
		private float ogHeight = 0.25F;
		private boolean ownerCanSteer;
		private float steerSpeed;
		protected boolean onGround;

		public Base(EntityType<? extends Base> type, Level level) {
			super(type, level);
		}

		public Base(EntityType<? extends Base> type, LivingEntity shooter) {
			this(type, shooter.m_9236_());
			this.setShooter(shooter);
			// Starts 0.1 below the shooter's eyes, facing the way the shooter faces.
			this.m_7678_(shooter.m_20185_(), shooter.m_20188_() - 0.1D, shooter.m_20189_(), shooter.m_146908_(), shooter.m_146909_());
		}

		@Override
		protected void m_8097_() {
			this.f_19804_.m_135372_(SCALE, 1.0F);
			this.f_19804_.m_135372_(SHOOTER_ID, -1);
		}

		protected void setShooter(@Nullable LivingEntity shooter) {
			this.shootingEntity = shooter;
			// -1 syncs "no shooter". The client looks the id up in getShooter.
			this.f_19804_.m_135381_(SHOOTER_ID, shooter != null ? shooter.m_19879_() : -1);
		}

		/**
		 * The shooter as known on this side: the server keeps the reference, the client resolves
		 * the synced id.
		 */
		@Nullable
		public LivingEntity getShooter() {
			// Resolved once and cached. An id of -1, or one that is not loaded, leaves it null and
			// is retried on the next call.
			if (this.shootingEntity == null) {
				Entity entity = this.m_9236_().m_6815_(this.f_19804_.m_135370_(SHOOTER_ID));
				if (entity instanceof LivingEntity living) {
					this.shootingEntity = living;
				}
			}
			return this.shootingEntity;
		}

		/** The unscaled hitbox; the real box is this times the entity scale. */
		protected void setOGSize(float width, float height) {
			this.ogWidth = width;
			this.ogHeight = height;
			// Refreshes the box at once. At scale 2, a 2.5 x 0.5 box becomes 5 x 1.
			this.m_6210_();
		}

		public void setEntityScale(float scale) {
			this.f_19804_.m_135381_(SCALE, scale);
			this.m_6210_();
		}

		public float getEntityScale() {
			return this.f_19804_.m_135370_(SCALE);
		}

		@Override
		public EntityDimensions m_6972_(Pose pose) {
			float scale = this.getEntityScale();
			return EntityDimensions.m_20395_(this.ogWidth * scale, this.ogHeight * scale);
		}

		public int getTicksAlive() {
			return this.ticksAlive;
		}

		/** Motion is multiplied by this every tick in the air (drag). */
		public void setMotionFactor(float factor) {
			this.motionFactor = factor;
		}

		/** While set, the shooter's look steers the projectile at the given speed. */
		public void setOwnerCanSteer(boolean canSteer, float speed) {
			this.ownerCanSteer = canSteer;
			this.steerSpeed = speed;
		}

		/**
		 * Shoots along (x, y, z) with the given speed and a random spread; with adjustSpawn the
		 * projectile starts one hitbox-width ahead of its position so it clears the shooter.
		 */
		public void shoot(double x, double y, double z, float speed, float spread, boolean adjustSpawn) {
			// A gaussian spread of 0.0075 * spread per axis is added after normalising and is not
			// normalised again, so the speed varies slightly.
			Vec3 dir = new Vec3(x, y, z).m_82541_().m_82520_(
					this.f_19796_.m_188583_() * 0.0075D * spread,
					this.f_19796_.m_188583_() * 0.0075D * spread,
					this.f_19796_.m_188583_() * 0.0075D * spread);
			// Moves half the scaled width along dir before flying.
			if (adjustSpawn) {
				Vec3 offset = dir.m_82490_(this.m_20205_() * 0.5D);
				this.m_6034_(this.m_20185_() + offset.f_82479_, this.m_20186_() + offset.f_82480_, this.m_20189_() + offset.f_82481_);
			}
			this.m_20256_(dir.m_82490_(speed));
			this.updateInFlightRotations();
			// The previous yaw and pitch are set too, so the first frame does not turn from the
			// spawn rotation.
			this.f_19859_ = this.m_146908_();
			this.f_19860_ = this.m_146909_();
		}

		/** Shoots exactly along (x, y, z), with no spread and no spawn adjustment. */
		public void shootPrecise(double x, double y, double z, float speed) {
			this.m_20256_(new Vec3(x, y, z).m_82541_().m_82490_(speed));
			this.updateInFlightRotations();
		}

		/** Turns yaw and pitch to face the direction of motion. */
		protected void updateInFlightRotations() {
			Vec3 motion = this.m_20184_();
			// Near-zero motion keeps the last rotation rather than taking atan2 of noise.
			if (motion.m_82556_() < 1.0E-7D) {
				return;
			}
			double horizontal = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
			// Yaw comes from x and z, and pitch from y over horizontal speed. Moving straight up
			// gives a pitch of 90.
			this.m_146922_((float) (Mth.m_14136_(motion.f_82479_, motion.f_82481_) * (180D / Math.PI)));
			this.m_146926_((float) (Mth.m_14136_(motion.f_82480_, horizontal) * (180D / Math.PI)));
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			++this.ticksAlive;
			this.prevRotationRoll = this.rotationRoll;
			// Steering replaces the motion each tick with the shooter's look at steerSpeed, before
			// the ray-trace runs.
			if (!this.m_9236_().m_5776_() && this.ownerCanSteer && this.shootingEntity != null && this.shootingEntity.m_6084_()) {
				Vec3 look = this.shootingEntity.m_20252_(1.0F);
				this.shootPrecise(look.f_82479_, look.f_82480_, look.f_82481_, this.steerSpeed);
			}
			this.checkOnGround();
			if (this.onGround) {
				++this.ticksInGround;
				this.ticksInAir = 0;
				// 1200 ticks is one minute on the ground.
				if (!this.m_9236_().m_5776_() && this.ticksInGround > this.maxInGroundTime) {
					this.m_146870_();
				}
			} else {
				++this.ticksInAir;
				this.ticksInGround = 0;
			}
			if (!this.m_9236_().m_5776_()) {
				HitResult result = this.forwardsRaycast(true, true, this.shootingEntity);
				if (result != null && result.m_6662_() != HitResult.Type.MISS) {
					this.onImpact(result);
				}
			} else {
				this.renderParticles();
			}
			// onImpact may have removed it, so a removed projectile is not moved.
			if (this.m_213877_()) {
				return;
			}
			Vec3 motion = this.m_20184_();
			this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);
			// Water drag of 0.8 overrides motionFactor. At 0.99, a speed of 1.5 drops to about
			// 1.36 after 10 ticks.
			float drag = this.m_20069_() ? 0.8F : this.motionFactor;
			motion = motion.m_82490_(drag);
			if (!this.m_20068_()) {
				// Gravity of 0.03 per tick, applied after drag.
				motion = motion.m_82520_(0.0D, -0.03D, 0.0D);
			}
			this.m_20256_(motion);
			this.updateInFlightRotations();
		}

		/**
		 * Looks along this tick's motion for the first block (with liquids when asked) and then for
		 * the first entity before it, skipping the excluded entity and spectators when asked.
		 */
		@Nullable
		protected HitResult forwardsRaycast(boolean collideWithLiquids, boolean notSpectator, @Nullable Entity excludedEntity) {
			// Traced from mid-height, over one tick's motion.
			Vec3 start = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.5D, 0.0D);
			Vec3 end = start.m_82549_(this.m_20184_());
			HitResult result = this.m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER,
					collideWithLiquids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
			// Entities are searched only up to the block hit, so none behind a wall are struck.
			if (result.m_6662_() != HitResult.Type.MISS) {
				end = result.m_82450_();
			}
			// The search box is the current box swept by the motion and grown by 1 block.
			EntityHitResult entityHit = ProjectileUtil.m_37304_(this.m_9236_(), this, start, end,
					this.m_20191_().m_82369_(this.m_20184_()).m_82400_(1.0D),
					e -> e != this && e != excludedEntity && e.m_6087_() && !(notSpectator && e.m_5833_()));
			// An entity hit wins over the block hit.
			return entityHit != null ? entityHit : result;
		}

		/** Marks the projectile as resting when it sits on a solid block. */
		protected void checkOnGround() {
			this.onGround = this.m_20096_();
		}

		/** Client-side trail; nothing by default. */
		public void renderParticles() {
		}

		/** Called on the server with the block or entity hit this tick; removes the projectile by default. */
		protected void onImpact(HitResult result) {
			this.m_146870_();
		}

		@Override
		protected void m_7378_(CompoundTag tag) {
			this.ticksAlive = tag.m_128451_("ticksAlive");
			// Scale is read only if present, so tags without it keep the default 1.0.
			if (tag.m_128441_("scale")) {
				this.setEntityScale(tag.m_128457_("scale"));
			}
		}

		@Override
		protected void m_7380_(CompoundTag tag) {
			// The shooter is not saved.
			tag.m_128405_("ticksAlive", this.ticksAlive);
			tag.m_128350_("scale", this.getEntityScale());
		}
	}
}
