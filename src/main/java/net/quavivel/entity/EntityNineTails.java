/*
 * Models the nine-tailed beast: a single shared manager tracks its one entity, a saved-data holder
 * ties that manager to the current server's overworld, the beast entity picks melee, beam or ball
 * attacks and carries a synced KCM flag, and a beam entity fires from its mouth. Each server tick
 * the beam grows toward a cap and aims at the beast's target or along its mouth look vector. On
 * fast pulses it damages living entities in a cylinder around the beam, and on slower pulses it
 * breaks or blasts terrain. A mounted player charges by calling createFromMountedBiju with
 * pressed=true repeatedly and fires on release, with charge and cooldown kept per player in a
 * static map.
 */
package net.quavivel.entity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Particles;
import net.quavivel.event.EventSphericalExplosion;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModSounds;

public final class EntityNineTails {
    /**
     * Used both as the model scale and as the multiplier for the rider offset, so standing the
     * offset is 1.5625 * 10 = 15.625.
     */
    public static final float MODELSCALE = 10.0F;
    /**
     * One instance serves Save, EntityCustom.getBijuManager and markDirty, so state reset by
     * Save.load or getInstance is seen everywhere.
     */
    private static final TailBeastManager BIJU_MANAGER = new TailBeastManager();
	
	private EntityNineTails() {}
	
	public static TailBeastManager getBijuManager() {
		return BIJU_MANAGER;
	}

	public static class TailBeastManager extends EntityBijuManager<EntityCustom> {
		private TailBeastManager() {
			super(EntityCustom.class, 9);
		}

		@Override
		public void markDirty() {
			Save save = Save.getInstance();
			if (save != null) {
				save.m_77762_();
			}
		}

		@Override
		public int increaseCloakLevel() {
			final int ret = super.increaseCloakLevel();
			if (ret == 3 && this.getEntity() != null) {
				this.getEntity().setKCM(true);
			}

			return ret;
		}
	}

	public static class Save extends EntityTailedBeast.SaveBase {
		private static final String DATA_NAME = "quavivel_ninetails";
		/**
		 * Cached result of the last lookup, returned as is whenever no overworld is available.
		 */
		private static Save instance;
		/**
		 * Server the cache belongs to; a different server instance means a new world, which
		 * triggers a manager reset.
		 */
		private static MinecraftServer loadedServer;

		public static Save load(CompoundTag nbt) {
			final Save saveData = new Save();
			// The manager is cleared before reading so entries from a previously loaded world
			// cannot survive into this one.
			BIJU_MANAGER.reset();
			saveData.read(nbt);
			instance = saveData;

			return saveData;
		}

		@Nullable
		public static Save getInstance() {
			// When the server changes, the cache is dropped and the manager reset before the
			// lookup, so stale beast state never leaks across worlds.
			ServerLevel overworld = EntityBijuManager.overworld();
            if (overworld == null) {
                return instance;
            }

            MinecraftServer server = overworld.m_7654_();
            if (loadedServer != server) {
				BIJU_MANAGER.reset();
                instance = null;
				loadedServer = server;
			}

			// Looked up again on every call: an existing entry is returned, stored data is read
			// through load, and otherwise a fresh Save is created.
			instance = overworld.m_8895_().m_164861_(Save::load, Save::new, DATA_NAME);
            return instance;
		}

		/**
		 * Clearing loadedServer as well forces the next getInstance with an overworld to reset the
		 * manager.
		 */
		public static void clearInstance() {
			instance = null;
			loadedServer = null;
		}

		@Override
		protected EntityBijuManager<?> getBijuManager() {
			return BIJU_MANAGER;
		}
	}

	public static class EntityCustom extends EntityTailedBeast.Base {
		private static final EntityDataAccessor<Boolean> KCM = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135035_);
		/**
		 * Incremented after every ranged shot; at long range its parity alternates between beam
		 * (even) and tail beast ball (odd).
		 */
		private int wildRangedAttackIndex;
		
		public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
			super(type, level);
			this.f_21364_ = 12000;
			this.m_274367_(this.m_20206_() / 3.0F);
		}
		
		public EntityCustom(Level level) {
			this(ModEntities.NINE_TAILS.get(), level);
		}
		
		public EntityCustom(Player player) {
			super(ModEntities.NINE_TAILS.get(), player);
			this.f_21364_ = 12000;
			this.m_274367_(this.m_20206_() / 3.0F);
			// Player-summoned beasts are steerable, which makes the ranged attack fire a full
			// 320-power beam with no target checks.
			this.setCanSteer(true);
		}
		
		@Override
		protected void m_8097_() {
			super.m_8097_();
			// Registered false, so a fresh beast starts outside KCM until setKCM or saved data
			// sets it.
			this.f_19804_.m_135372_(KCM, false);
		}
		
		public static AttributeSupplier.Builder createAttributes() {
			return EntityTailedBeast.Base.createAttributes();
		}

		@Override
		public float getModelScale() {
			return MODELSCALE;
		}

        @Override
        public void setFaceDown(boolean down) {
            super.setFaceDown(down);
            // Face-down height is 9 instead of 20.625, so the box must be recomputed whenever this
            // flag changes.
            this.m_6210_(); // refresh bounding box
        }

        @Override
        public EntityDimensions m_6972_(Pose pose) {
            return EntityDimensions.m_20398_(6.0F, this.isFaceDown() ? 9.0F : 20.625F);
        }

        @Override
        public double m_6048_() {
            // Works out to 3.0 face-down and 15.625 standing.
            return (this.isFaceDown() ? 0.3 : 1.5625) * MODELSCALE;
        }

        @Override
        public void m_19956_(Entity passenger, Entity.MoveFunction callback) {
            // Entities that are not this beast's passengers are not moved.
            if (!this.m_20363_(passenger)) {
                return;
            }

            // Seat offset (0, 1.25, 1.875) is rotated by both of the beast's rotation angles,
            // converted from degrees, so the rider stays on the head as it turns; the height then
            // adds the riding offset and the passenger's own offset.
            Vec3 seat = new Vec3(0.0, 1.25, 1.875).m_82496_(-this.m_146909_() * Mth.f_14135_).m_82524_(-this.m_146908_() * Mth.f_14135_);
            callback.m_20372_(passenger, this.m_20185_() + seat.f_82479_, this.m_20186_() + this.m_6048_() + passenger.m_6049_() + seat.f_82480_, this.m_20189_() + seat.f_82481_);
        }

        @Override
        public boolean shouldRiderSit() {
            return false;
        }
		
		@Override
		public Vec3 getPositionMouth() {
			// The mouth sits 16.25 blocks above the entity's position, pushed 11.25 blocks along
			// the mouth look vector.
			Vec3 look = this.getMouthLookVector();
			return this.m_20182_().m_82520_(0.0, 16.25, 0.0).m_82549_(look.m_82490_(11.25));
		}

		@Override
		public float getFuuinBeamHeight() {
			return this.isFaceDown() ? 3.75F : super.getFuuinBeamHeight();
		}

		@Override
		public EntityBijuManager<?> getBijuManager() {
			return BIJU_MANAGER;
		}

		@Override
		protected double getWildRangedMinDistance(@Nullable LivingEntity target) {
			// Keeps ranged fire at least 6 blocks past melee reach and never under 36; with an
			// engage range of 20 this gives max(26, 36) = 36.
			return Math.max(this.getWildMeleeEngageRange(target) + 6.0D, 36.0D);
		}

		private double getWildBijudamaCommitDistance(@Nullable LivingEntity target) {
			// With a minimum distance of 36 and a bijudama minimum range of 60: max(46, 57) = 57.
			return Math.max(this.getWildRangedMinDistance(target) + 10.0D, this.getBijudamaMinRange() * 0.95D);
		}

		@Override
		protected double getWildRangedIdealDistance(@Nullable LivingEntity target) {
			// Continuing that example: min(61.8, max(59, 58.8)) = 59, so the ideal distance sits
			// just above the commit distance and never beyond 103% of the bijudama minimum range.
			return Math.min(this.getBijudamaMinRange() * 1.03D,
					Math.max(this.getWildBijudamaCommitDistance(target) + 2.0D, this.getBijudamaMinRange() * 0.98D));
		}

		@Override
		public void m_6504_(LivingEntity target, float distanceFactor) {
			if (this.m_9236_().f_46443_ || this.isFaceDown()) {
				return;
			}

			if (this.canSteer()) {
				this.setShooting(true);
				this.mouthShootingJutsu = EntityBeam.shoot(this, 0.9F, 1.1F, 320.0F);
				return;
			}

			// A pending ball cooldown also blocks melee, because this check comes first.
			if (this.getTailBeastBallCooldown() > 0 || target == null || !this.canTargetEntity(target)) {
				return;
			}

			final double distance = this.m_20270_(target);
			if (distance <= this.getWildMeleeDamageRange(target)) {
				this.m_6674_(InteractionHand.MAIN_HAND);
				this.m_7327_(target);
				this.setMeleeTime(80);
				return;
			}

			// Inside melee reach the target is hit; between that reach and the ranged minimum,
			// only the melee timer is set and nothing is fired.
			if (distance < this.getWildRangedMinDistance(target)) {
				this.setMeleeTime(60);
				return;
			}

			if (!this.hasWildLineOfSight(target)) {
				return;
			}

			// Only one mouth beam may be alive at a time; a dead or absent beam allows a new one.
			final boolean canStartBeam = this.mouthShootingJutsu == null || !this.mouthShootingJutsu.m_6084_();
			final double bijudamaDistance = this.getWildBijudamaCommitDistance(target);
			final boolean longRange = distance >= bijudamaDistance;

			// Short of the commit distance only the beam is used, and it is skipped when one is
			// still alive.
			if (!longRange) {
				if (canStartBeam) {
					this.setShooting(true);
					this.mouthShootingJutsu = EntityBeam.shoot(this, 0.6F, 0.8F);
					this.setTailBeastBallCooldown(90);
					this.wildRangedAttackIndex++;
				}
				return;
			}

			// Example: index 4 fires a beam; index 5 tries a ball and falls back to a beam only if
			// the ball returns null.
			final boolean preferBeam = canStartBeam && (this.wildRangedAttackIndex & 1) == 0;
			if (preferBeam) {
				this.setShooting(true);
				this.mouthShootingJutsu = EntityBeam.shoot(this, 0.6F, 0.8F);
				this.setTailBeastBallCooldown(90);
				this.wildRangedAttackIndex++;
				return;
			}

			// A non-null return is taken as a launched ball.
			if (this.fireTailBeastBall(14.0F, 1000.0F, 100) != null) {
				this.wildRangedAttackIndex++;
				return;
			}

			if (canStartBeam) {
				this.setShooting(true);
				this.mouthShootingJutsu = EntityBeam.shoot(this, 0.6F, 0.8F);
				this.setTailBeastBallCooldown(90);
				this.wildRangedAttackIndex++;
			}
		}

		@Override
		protected boolean tryPerformOriginalSpecialRangedAttack(LivingEntity target, float distanceFactor) {
			return false;
		}
		
		public boolean isKCM() {
			return this.f_19804_.m_135370_(KCM);
		}
		
		public void setKCM(boolean kcm) {
			// The flag is synced through entity data, and transparency follows it: 0.8 in KCM, 1.0
			// otherwise.
			this.f_19804_.m_135381_(KCM, kcm);
			this.setTransparency(kcm ? 0.8F : 1.0F);
		}

		@Override
		@Nullable
		protected SoundEvent m_7515_() {
			// KCM silences the ambient and hurt sounds; the death sound below plays either way.
			return this.isKCM() ? null : ModSounds.KYUUBI_HOWL.get();
		}

		@Override
		@Nullable
		protected SoundEvent m_7975_(DamageSource damageSourceIn) {
			return this.isKCM() ? null : ModSounds.KURAMA_GROWL.get();
		}

		@Override
		@Nullable
		protected SoundEvent m_5592_() {
			return ModSounds.KYUUBI_DEATH.get();
		}
		
		@Override
		public void m_7380_(CompoundTag nbt) {
			super.m_7380_(nbt);
			// Stored under "KCM" and restored through setKCM on load, so transparency is restored
			// with the flag.
			nbt.m_128379_("KCM", this.isKCM());
		}
		
		@Override
		public void m_7378_(CompoundTag nbt) {
			super.m_7378_(nbt);
			this.setKCM(nbt.m_128471_("KCM"));
		}
		
	}

	public static class EntityBeam extends EntityBeamBase.Base {
		/**
		 * Keyed by the controlling player's UUID and shared across all beams; the same tracker
		 * holds that player's charge and cooldown between calls.
		 */
		private static final Map<UUID, CDTracker> CD_MAP = new HashMap<>();
		private static final float MAX_CHARGE = 14.0F;
		private static final int CHARGE_TICKS = 100;
		/**
		 * Width lives in synced entity data so every side reads the same value; it is also used in
		 * the damage radius and explosion sizes.
		 */
		private static final EntityDataAccessor<Float> BEAM_WIDTH = SynchedEntityData.m_135353_(EntityBeam.class, EntityDataSerializers.f_135029_);
		/**
		 * Current beam reach in blocks; it grows each tick and is capped by maxPower.
		 */
		private float power = 2.0F;
		private float maxPower = 100.0F;
		private float damageMultiplier;
		private float prevBeamLength;
		/**
		 * Starting at -999 makes the first pulse of each kind fire on the first hitting tick.
		 */
		private int lastTerrainPulseTick = -999;
		private int lastDamagePulseTick = -999;
		private static final int NINE_TAILS_BEAM_LIFETIME = 150;
		private static final int TEN_TAILS_BEAM_LIFETIME = 90;

        public EntityBeam(EntityType<? extends EntityBeam> type, Level level) {
			super(type, level);
		}
		
		public EntityBeam(Level level) {
			this(ModEntities.NINE_TAILS_BEAM.get(), level);
		}
		
		public EntityBeam(LivingEntity shooter, float damageMultiplier) {
			super(ModEntities.NINE_TAILS_BEAM.get(), shooter);
			// Positioning right away places the beam at the mouth before it is added to the level.
			this.damageMultiplier = damageMultiplier;
			this.updatePosition();
		}
		
		@Override
		protected void m_8097_() {
			super.m_8097_();
			this.f_19804_.m_135372_(BEAM_WIDTH, 0.8F);
		}
		
		public float getBeamWidth() {
			return this.f_19804_.m_135370_(BEAM_WIDTH);
		}
		
		protected void setBeamWidth(float width) {
			this.f_19804_.m_135381_(BEAM_WIDTH, width);
		}

		public float getPrevBeamLength() {
			return this.prevBeamLength;
		}

        @Override
        protected void updatePosition() {
            LivingEntity shooter = this.getShooter();
            if (shooter != null) {
                this.shootingEntity = shooter;
                final Vec3 vec;

				if (shooter instanceof EntityTailedBeast.Base biju) {
					vec = biju.getPositionMouth();
				} else {
					// Beam origin for shooters other than tailed beasts: 0.2 below the eye, 2
					// blocks along the look vector.
					vec = shooter.m_20299_(1.0F).m_82492_(0.0, 0.2, 0.0).m_82549_(shooter.m_20252_(1.0F).m_82490_(2.0));
				}

                this.m_6034_(vec.f_82479_, vec.f_82480_, vec.f_82481_);
            }
        }

		@Override
		public void m_8119_() {
			super.m_8119_();
			// Taken after the superclass tick, so getPrevBeamLength reports this tick's length.
			this.prevBeamLength = this.getBeamLength();

			if (this.m_9236_().f_46443_) {
				return;
			}

			int maxLife = this.shootingEntity instanceof EntityTenTails.EntityCustom ? TEN_TAILS_BEAM_LIFETIME : NINE_TAILS_BEAM_LIFETIME;
			// The mouth is closed before discarding so the beast does not stay in its shooting
			// state; the lifetime is 90 ticks for a Ten Tails shooter and 150 otherwise.
			if (this.shootingEntity == null || !this.shootingEntity.m_6084_() || this.ticksAlive > maxLife) {
				this.closeBijuMouth();
				this.m_146870_();
				return;
			} else if (this.ticksAlive == 1) {
				this.m_9236_().m_5594_(null, this.m_20183_(), ModSounds.LASER_SHORT.get(), SoundSource.PLAYERS, 4.0F, this.f_19796_.m_188501_() * 0.4F + 0.7F);
			}

			// Growth from 2.0: (2+2)*1.18 = 4.72, then 7.93, then 11.72, speeding up until
			// maxPower is reached.
			this.power = Math.min(this.maxPower, (this.power + 2.0F) * 1.18F);

			if (this.shootingEntity instanceof EntityTailedBeast.Base biju) {
				final LivingEntity target = biju.m_5448_();
				final Vec3 origin = this.m_20182_();
				final Vec3 direction;
				// Ten Tails beams always follow the mouth look; other beasts aim at the target's
				// eyes while it lives.
				if (biju instanceof EntityTenTails.EntityCustom) {
					direction = biju.getMouthLookVector();
				} else if (target != null && target.m_6084_()) {
					direction = target.m_20299_(1.0F).m_82546_(origin);
				} else {
					direction = biju.getMouthLookVector();
				}
				// A near-zero direction, such as a target sitting at the origin, cannot be
				// normalized, so the shooter's look vector is used instead.
				final Vec3 beamDirection = direction.m_82556_() < 1.0E-6
						? this.shootingEntity.m_20252_(1.0F)
						: direction.m_82541_();
				final Vec3 end = beamDirection.m_82490_(this.power).m_82549_(origin);

				this.shoot(this.rayTraceBeam(origin, end));
			} else {
				this.shoot(this.power);
			}

			if (this.hitTrace != null && this.hitTrace.m_6662_() != HitResult.Type.MISS) {
				Vec3 hit = this.hitTrace.m_82450_();
				// Example: power 80 with maxPower 320 gives 0.25, the floor; a full-length beam
				// gives 1.
				float charge = Mth.m_14036_(this.power / Math.max(this.maxPower, 1.0F), 0.25F, 1.0F);
				// Ten Tails beams pulse damage every 10 ticks and terrain every 45; others every 4
				// and 14.
				int damagePulseInterval = this.isTenTailsBeam() ? 10 : 4;
				if (this.ticksAlive - this.lastDamagePulseTick >= damagePulseInterval) {
					this.lastDamagePulseTick = this.ticksAlive;
					this.damageEntitiesAlongBeam(this.m_20182_(), hit, charge);
				}

				int terrainPulseInterval = this.isTenTailsBeam() ? 45 : 14;
				if (this.ticksAlive - this.lastTerrainPulseTick >= terrainPulseInterval) {
					this.lastTerrainPulseTick = this.ticksAlive;
					if (this.isTenTailsBeam()) {
						this.scratchTenTailsBeamTerrain(this.m_20182_(), hit);
					} else {
						this.spawnBeamTerrainCrack(this.m_20182_(), hit, charge);
					}
				}
			}
		}

		private boolean isTenTailsBeam() {
			return this.shootingEntity instanceof EntityTenTails.EntityCustom;
		}

		private void scratchTenTailsBeamTerrain(Vec3 origin, Vec3 hit) {
			// Only beasts that report they could break blocks scratch terrain.
			if (!(this.shootingEntity instanceof EntityTailedBeast.Base biju) || !biju.couldBreakBlocks()) {
				return;
			}

			final Vec3 axis = hit.m_82546_(origin);
			final double length = axis.m_82553_();
			if (length < 2.0) {
				return;
			}

			final Vec3 step = axis.m_82490_(1.0 / length);
			// Samples are evenly spaced strictly between the ends; a 60-block beam gives 5 samples
			// at 10, 20, 30, 40 and 50 blocks.
			final int samples = Mth.m_14045_((int) (length / 12.0), 1, 10);
			int broken = 0;
			BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
			// Each sample tests three stacked blocks, and at most 8 blocks break per pulse; each
			// break passes a flag that is true about 15% of the time.
			for (int i = 1; i <= samples && broken < 8; i++) {
				Vec3 point = origin.m_82549_(step.m_82490_(i * length / (samples + 1.0)));
				int x = Mth.m_14107_(point.f_82479_);
				int y = Mth.m_14107_(point.f_82480_);
				int z = Mth.m_14107_(point.f_82481_);

				for (int dy = -1; dy <= 1 && broken < 8; dy++) {
					mutable.m_122178_(x, y + dy, z);
					BlockState state = this.m_9236_().m_8055_(mutable);
					if (biju.canBreakBijuBlock(mutable, state)
							&& this.m_9236_().m_46953_(mutable.m_7949_(), this.f_19796_.m_188501_() < 0.15F, this.shootingEntity)) {
						broken++;
					}
				}
			}
		}

		private void damageEntitiesAlongBeam(Vec3 origin, Vec3 hit, float charge) {
			final Vec3 axis = hit.m_82546_(origin);
			final double lenSqr = axis.m_82556_();
			if (lenSqr < 1.0E-6) {
				return;
			}

			// Width 0.8 gives a radius of 4.92; the search box is widened by a further 2 so large
			// bodies near the edge are still found.
			final double radius = 3.0 + this.getBeamWidth() * 2.4;
			final AABB search = new AABB(
							Math.min(origin.f_82479_, hit.f_82479_),
							Math.min(origin.f_82480_, hit.f_82480_),
							Math.min(origin.f_82481_, hit.f_82481_),
							Math.max(origin.f_82479_, hit.f_82479_),
							Math.max(origin.f_82480_, hit.f_82480_),
							Math.max(origin.f_82481_, hit.f_82481_))
					.m_82400_(radius + 2.0);
			// Example: power 320, multiplier 0.6, charge 1 gives 320 * 0.6 * 0.48 = 92.16 per
			// pulse.
			final float damage = this.power * this.damageMultiplier * (0.22F + charge * 0.26F);

			for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class, search, this::canBeamDamage)) {
				Vec3 sample = target.m_20299_(1.0F).m_82492_(0.0, target.m_20206_() * 0.35, 0.0);
				// Projects a point 35% of the target's height below its eyes onto the beam; t
				// outside 0..1 lies before the origin or past the hit point.
				double t = sample.m_82546_(origin).m_82526_(axis) / lenSqr;
				if (t < 0.0 || t > 1.0) {
					continue;
				}

				Vec3 closest = origin.m_82549_(axis.m_82490_(t));
				// Tolerance grows with body size, so wide or tall entities are hit farther from
				// the axis.
				double allowed = radius + Math.max(target.m_20205_(), target.m_20206_() * 0.2);
				if (sample.m_82557_(closest) <= allowed * allowed) {
					target.f_19802_ = 0;
					target.m_6469_(this.getBeamDamageSource(), damage);
				}
			}
		}

		private boolean canBeamDamage(LivingEntity target) {
			if (target == null || target.m_213877_() || !target.m_6084_()) {
				return false;
			}
			if (target == this.shootingEntity) {
				return false;
			}
			// Excludes the shooter and any entity that passes the shooter's passenger check, the
			// same check used when positioning riders, so the beam spares its own rider.
			return this.shootingEntity == null || !this.shootingEntity.m_20363_(target);
		}

		private DamageSource getBeamDamageSource() {
			// Damage is credited with the beam as the direct entity and the shooter as the cause.
			return new DamageSource(this.m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(DamageTypes.f_268565_), this, this.shootingEntity);
		}

		private void spawnBeamTerrainCrack(Vec3 origin, Vec3 hit, float charge) {
			if (this.m_9236_().f_46443_) {
				return;
			}

			double distance = origin.m_82554_(hit);
			// Under 4 blocks away only one terminal blast is made, at the hit point.
			if (distance < 4.0) {
				this.spawnBeamExplosionAt(hit, charge, true, 0L);
				return;
			}

			double spacing = 48.0 + this.getBeamWidth() * 6.0;
			// Example: distance 200 with width 0.8 gives spacing 52.8 and ceil(3.79) = 4 blasts at
			// 40, 80, 120 and 160, then the terminal one at 200.
			int samples = Mth.m_14045_((int) Math.ceil(distance / spacing), 1, 4);
			long gameTime = this.m_9236_().m_46467_();
			for (int i = 1; i <= samples; i++) {
				double t = (double) i / (samples + 1);
				Vec3 p = origin.m_165921_(hit, t);
				// Start times are staggered one tick apart along the beam, so the blasts go off in
				// order toward the hit point.
				this.spawnBeamExplosionAt(p, charge, false, gameTime + i);
			}
			this.spawnBeamExplosionAt(hit, charge, true, gameTime + samples + 1L);
		}

		private void spawnBeamExplosionAt(Vec3 point, float charge, boolean terminal, long startTime) {
			BlockPos center = this.findCrackCenter(point);
			// Example with width 0.8 and charge 1: terminal floor(10.76) = 10 within 6..12,
			// intermediate floor(6.72) = 6 within 4..8.
			int radius = Mth.m_14045_(
					Mth.m_14143_((terminal ? 4.5F : 3.0F) + this.getBeamWidth() * (terminal ? 2.2F : 1.4F) + charge * (terminal ? 4.5F : 2.6F)),
					terminal ? 6 : 4, terminal ? 12 : 8);
			new EventSphericalExplosion(this.m_9236_(), this.shootingEntity, center.m_123341_(), center.m_123342_(), center.m_123343_(),
					radius, startTime, 0.0F, terminal, false)
					.setDevastation(terminal ? 1.18F : 1.08F);
		}

		private BlockPos findCrackCenter(Vec3 point) {
			int x = Mth.m_14107_(point.f_82479_);
			// Y is clamped into the level's build range before scanning.
			int y = Mth.m_14045_(Mth.m_14107_(point.f_82480_), this.m_9236_().m_141937_(), this.m_9236_().m_151558_() - 1);
			int z = Mth.m_14107_(point.f_82481_);
			BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, y, z);

			// Looks down up to 11 blocks, then up 6, for the first non-air block, so blasts centre
			// on ground rather than in the air; if none is found the raw point is used.
			for (int dy = 0; dy <= 10 && y - dy >= this.m_9236_().m_141937_(); dy++) {
				pos.m_122178_(x, y - dy, z);
				if (!this.m_9236_().m_8055_(pos).m_60795_()) {
					return pos.m_7949_();
				}
			}
			for (int dy = 1; dy <= 6 && y + dy < this.m_9236_().m_151558_(); dy++) {
				pos.m_122178_(x, y + dy, z);
				if (!this.m_9236_().m_8055_(pos).m_60795_()) {
					return pos.m_7949_();
				}
			}

			return BlockPos.m_274561_(point.f_82479_, point.f_82480_, point.f_82481_);
		}

		private HitResult rayTraceBeam(Vec3 origin, Vec3 end) {
			// Only block colliders stop the ray and fluids are ignored, so the beam passes through
			// water.
			return this.m_9236_().m_45547_(new ClipContext(origin, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
		}

		private void closeBijuMouth() {
			if (this.shootingEntity instanceof EntityTailedBeast.Base biju) {
				biju.setShooting(false);
			}
		}
		
		/**
		 * Create Beam from Entity Biju when mounted, supports charge-up using pressed=true
		 */
		public static void createFromMountedBiju(EntityTailedBeast.Base biju, Player controller, boolean pressed) {
			// Charging and cooldowns are handled on the server only.
			if (biju == null || controller == null || biju.m_9236_().f_46443_) {
				return;
			}
			
			CD_MAP.entrySet().removeIf(e -> e.getKey() == null || e.getValue() == null);
			UUID key = controller.m_20148_();
			
			CDTracker cd = CD_MAP.computeIfAbsent(key, uuid -> new CDTracker());
			
			// cooldown is an absolute value of the level's game time; the remaining time is
			// shown in whole seconds at 20 ticks each.
			final long now = controller.m_9236_().m_46467_();
			// Example: 50 ticks left shows 2 (integer division by 20); while cooling down, calls
			// return before the charge changes.
			if (now < cd.cooldown) {
				if (pressed) {
					controller.m_5661_(Component.m_237110_("chattext.cooldown.formatted", (cd.cooldown - now) / 20), true);
				}
				return;
			}
			
			if (pressed) {
				biju.syncBijuAimToController(controller);
				biju.setShooting(true);
				float step = 0.14F; // gradual charge
				// At 0.14 per call, charging from zero to the 14 cap takes 100 calls.
				cd.power = Math.min(MAX_CHARGE, cd.power + step);
				controller.m_5661_(Component.m_237113_(String.format(Locale.ROOT, "%.1f", cd.power)), true);
			} else {
				// Releasing with almost no charge only closes the mouth; charge is reset either
				// way.
				if (cd.power > 0.05F && biju.m_6084_()) {
					// Example for a nine-tailed rider with charge 7: charge 0.5 gives damage 0.69,
					// width 1.28, range 290 and a cooldown of 190 ticks.
					float charge = Mth.m_14036_(cd.power / MAX_CHARGE, 0.1F, 1.0F);
					boolean tenTails = biju instanceof EntityTenTails.EntityCustom;
					float baseDamage = tenTails ? 2.0F : 0.6F;
					float baseWidth = tenTails ? 1.4F : 0.8F;
					float damage = baseDamage * (0.6F + charge * 1.1F);
					float width = baseWidth * (0.9F + charge * 1.4F);
					float range = 140.0F + charge * 300.0F;
					shoot(biju, damage, width, range);
					cd.cooldown = now + 140 + (int) (charge * 100.0F);
				} else {
					biju.setShooting(false);
				}
				cd.power = 0.0F;
			}
		}
		
		public static EntityBeam shoot(LivingEntity shooter, float damageMultiplier, float beamWidth) {
			return shoot(shooter, damageMultiplier, beamWidth, 320.0F);
		}
		
		public static EntityBeam shoot(LivingEntity shooter, float damageMultiplier, float beamWidth, float maxPower) {
			EntityBeam entity = new EntityBeam(shooter, damageMultiplier);
			entity.setBeamWidth(beamWidth);
			// Range is raised to at least 8; width and cap are set before the beam is added to the
			// level.
			entity.maxPower = Math.max(8.0F, maxPower);
			shooter.m_9236_().m_7967_(entity);
			
			Vec3 vec = shooter.m_20252_(1.0F);
			Particles.ParticleRenderer particles = new Particles.ParticleRenderer(shooter.m_9236_(), 96.0D) {};
			int i, j = 30;
			// Spawns 30 particles at the beam with speed rising along the look vector; the top
			// byte of the packed value falls from 61 at i=1 to 0 at i=30.
			for (i = 1; i <= j; i++) {
				Vec3 speed = vec.m_82490_(0.1 * i);
				particles.spawnParticles(Particles.Types.SONIC_BOOM, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
						1, 0, 0, 0, speed.f_82479_, speed.f_82480_, speed.f_82481_, 0xFFF000 | ((int) ((1.0F - (float) i / j) * 0x40) << 24), (int) (Mth.m_14116_(i) * 14.0F), (int) (5.0F * (1.0F + ((float) i / j) * 0.5F)), 240);
			}
			particles.send();
			
			return entity;
		}
		
		private static class CDTracker {
			/**
			 * Absolute level game time before which the player cannot fire again.
			 */
			long cooldown;
			/**
			 * Accumulated charge in the range 0 to 14, set back to 0 on each release.
			 */
			float power;
		}
	}

}
