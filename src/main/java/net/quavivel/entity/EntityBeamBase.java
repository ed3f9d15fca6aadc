package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Straight beam held by its shooter: it sits at the shooter's mouth or hand, points where it is
 * shot and stretches to whatever it hits, up to the length asked for.
 */
public class EntityBeamBase {
	private EntityBeamBase() {
	}

	public abstract static class Base extends Entity {
		/**
		 * Length and shooter id are synced, so both sides can draw the beam and find its shooter.
		 */
		private static final EntityDataAccessor<Float> BEAM_LENGTH = SynchedEntityData.m_135353_(Base.class, EntityDataSerializers.f_135029_);
		private static final EntityDataAccessor<Integer> SHOOTER_ID = SynchedEntityData.m_135353_(Base.class, EntityDataSerializers.f_135028_);
		@Nullable
		protected LivingEntity shootingEntity;
		public int ticksAlive;
		/** What the beam hit on its last shot, or null before the first. */
		@Nullable
		protected HitResult hitTrace;

		public Base(EntityType<? extends Base> type, Level level) {
			super(type, level);
			this.f_19794_ = true;
			this.m_20242_(true);
		}

		public Base(EntityType<? extends Base> type, LivingEntity shooter) {
			this(type, shooter.m_9236_());
			this.shootingEntity = shooter;
			// Only the id reaches the other side; the shooter field is set only where this
			// constructor ran.
			this.f_19804_.m_135381_(SHOOTER_ID, shooter.m_19879_());
			this.m_146922_(shooter.m_6080_());
			this.m_146926_(shooter.m_146909_());
		}

		@Override
		protected void m_8097_() {
			this.f_19804_.m_135372_(BEAM_LENGTH, 0.0F);
			// -1 stands for no shooter.
			this.f_19804_.m_135372_(SHOOTER_ID, -1);
		}

		@Nullable
		public LivingEntity getShooter() {
			// Resolved from the synced id on first need and cached; it stays null while that id
			// finds no living entity.
			if (this.shootingEntity == null) {
				Entity entity = this.m_9236_().m_6815_(this.f_19804_.m_135370_(SHOOTER_ID));
				if (entity instanceof LivingEntity living) {
					this.shootingEntity = living;
				}
			}
			return this.shootingEntity;
		}

		public float getBeamLength() {
			return this.f_19804_.m_135370_(BEAM_LENGTH);
		}

		protected void setBeamLength(float length) {
			this.f_19804_.m_135381_(BEAM_LENGTH, length);
		}

		/** Keeps the beam at the shooter's eyes, slightly ahead; subclasses move it to a mouth or hand. */
		protected void updatePosition() {
			LivingEntity shooter = this.getShooter();
			if (shooter != null) {
				Vec3 vec = shooter.m_20299_(1.0F).m_82549_(shooter.m_20252_(1.0F).m_82490_(0.5D));
				this.m_6034_(vec.f_82479_, vec.f_82480_, vec.f_82481_);
			}
		}

		/** Shoots along the shooter's look for the given range. */
		protected void shoot(float range) {
			LivingEntity shooter = this.getShooter();
			// Without a shooter the beam keeps shooting along its own facing.
			Vec3 look = shooter != null ? shooter.m_20252_(1.0F) : this.m_20154_();
			Vec3 origin = this.m_20182_();
			this.shoot(this.traceBeam(origin, origin.m_82549_(look.m_82490_(range))));
		}

		/** Points the beam at the hit and stretches it there. */
		protected void shoot(HitResult result) {
			this.hitTrace = result;
			// The length is the distance to the hit point, so anything struck shortens the beam.
			Vec3 vec = result.m_82450_().m_82546_(this.m_20182_());
			this.setBeamLength((float) vec.m_82553_());
			// A hit at the beam's own position has no direction, so the facing is left as it was.
			if (vec.m_82556_() > 1.0E-7D) {
				double horizontal = Math.sqrt(vec.f_82479_ * vec.f_82479_ + vec.f_82481_ * vec.f_82481_);
				// Angles are in degrees. Pitch uses the horizontal length, so a beam pointing
				// straight up or down still gets a defined angle.
				this.m_146922_((float) (-Mth.m_14136_(vec.f_82479_, vec.f_82481_) * (180D / Math.PI)));
				this.m_146926_((float) (-Mth.m_14136_(vec.f_82480_, horizontal) * (180D / Math.PI)));
			}
		}

		/** First block, then first entity before it, along origin to end, skipping the shooter. */
		protected HitResult traceBeam(Vec3 origin, Vec3 end) {
			HitResult block = this.m_9236_().m_45547_(new ClipContext(origin, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
			// Entities are searched only up to the block hit, so nothing behind a wall is struck.
			Vec3 stop = block.m_6662_() != HitResult.Type.MISS ? block.m_82450_() : end;
			LivingEntity shooter = this.getShooter();
			// The search box is the beam's box swept along the path and grown by one block on each
			// side.
			EntityHitResult entityHit = ProjectileUtil.m_37304_(this.m_9236_(), this, origin, stop,
					this.m_20191_().m_82369_(stop.m_82546_(origin)).m_82400_(1.0D),
					e -> e != this && e != shooter && e.m_6087_() && !e.m_20365_(this));
			// An entity hit wins over the block, since it was searched only in front of the block.
			return entityHit != null ? entityHit : block;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			++this.ticksAlive;
			this.f_19859_ = this.m_146908_();
			this.f_19860_ = this.m_146909_();
			this.updatePosition();
		}

		@Override
		public boolean m_6783_(double distance) {
			return true;
		}

		@Override
		protected void m_7378_(CompoundTag tag) {
			this.ticksAlive = tag.m_128451_("ticksAlive");
		}

		@Override
		protected void m_7380_(CompoundTag tag) {
			tag.m_128405_("ticksAlive", this.ticksAlive);
		}
	}
}
