/*
 * Shared code for the tailed beasts. Base is the giant mob: on the server each tick it checks its
 * lifespan, boss bar, body push-out, sealing and manager registration. It then either follows its
 * rider's aim and movement keys or runs the wild AI, and finally crushes blocks it walks into.
 * Sealing is started with fuuinIntoVessel and advanced with incFuuinProgress, and at completion
 * the vessel is handed to the beast's manager. SaveBase writes each manager's state into saved
 * data. EntityTailBeastBall is the bomb, fired straight by the beast or charged while a key is
 * held.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Shared parts of the tailed beasts: the giant mob itself (wild or steered by its jinchuriki,
 * sealable), the saved data that keeps each beast's manager across restarts, and the tailed beast
 * bomb.
 */
public final class EntityTailedBeast {
	private EntityTailedBeast() {
	}

	public abstract static class Base extends PathfinderMob implements RangedAttackMob {
		/**
		 * Synced flags and values the client needs. TARGET_VESSEL stores an entity id, or −1 for
		 * none; TRANSPARENCY stays within 0 to 1.
		 */
		private static final EntityDataAccessor<Boolean> CAN_STEER = SynchedEntityData.m_135353_(Base.class, EntityDataSerializers.f_135035_);
		private static final EntityDataAccessor<Boolean> FACE_DOWN = SynchedEntityData.m_135353_(Base.class, EntityDataSerializers.f_135035_);
		private static final EntityDataAccessor<Boolean> SHOOTING = SynchedEntityData.m_135353_(Base.class, EntityDataSerializers.f_135035_);
		private static final EntityDataAccessor<Integer> MELEE_TIME = SynchedEntityData.m_135353_(Base.class, EntityDataSerializers.f_135028_);
		private static final EntityDataAccessor<Float> TRANSPARENCY = SynchedEntityData.m_135353_(Base.class, EntityDataSerializers.f_135029_);
		private static final EntityDataAccessor<Integer> TARGET_VESSEL = SynchedEntityData.m_135353_(Base.class, EntityDataSerializers.f_135028_);
		private static final EntityDataAccessor<Float> FUUIN_PROGRESS = SynchedEntityData.m_135353_(Base.class, EntityDataSerializers.f_135029_);
		private static final EntityDataAccessor<Boolean> MINDSCAPE = SynchedEntityData.m_135353_(Base.class, EntityDataSerializers.f_135035_);
		/** The jutsu entity (beam, bomb, fireball...) currently leaving the mouth. */
		@Nullable
		protected Entity mouthShootingJutsu;
		protected int angerLevel;
		protected int lastAngerTick;
		/** Ticks left before another tailed beast bomb. */
		protected int tailBeastBallTime;
		/**
		 * The default of Integer.MAX_VALUE means the age check in the tick never removes the
		 * beast.
		 */
		private int lifeSpan = Integer.MAX_VALUE;
		/**
		 * Sealing counters live only on the server and are not synced. Clients see progress
		 * through FUUIN_PROGRESS.
		 */
		private int fuuinTicks;
		private int fuuinDone;
		private boolean fuuinInProgress;
		protected final ServerBossEvent bossBar = new ServerBossEvent(this.m_5446_(), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);

		protected Base(EntityType<? extends Base> type, Level level) {
			super(type, level);
			this.m_21530_();
			this.f_19811_ = true;
		}

		protected Base(EntityType<? extends Base> type, Player owner) {
			this(type, owner.m_9236_());
			this.m_7678_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), owner.m_146908_(), 0.0F);
		}

		public static AttributeSupplier.Builder createAttributes() {
			// Follow range (128) is the beast's target range for scanning, boss bar reach and
			// ranged-attack ratios. Knockback resistance 1 makes it ignore knockback.
			return Mob.m_21552_()
					.m_22268_(Attributes.f_22276_, 10000.0D)
					.m_22268_(Attributes.f_22279_, 0.5D)
					.m_22268_(Attributes.f_22281_, 80.0D)
					.m_22268_(Attributes.f_22284_, 20.0D)
					.m_22268_(Attributes.f_22277_, 128.0D)
					.m_22268_(Attributes.f_22278_, 1.0D);
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			this.f_19804_.m_135372_(CAN_STEER, false);
			this.f_19804_.m_135372_(FACE_DOWN, false);
			this.f_19804_.m_135372_(SHOOTING, false);
			this.f_19804_.m_135372_(MELEE_TIME, 0);
			this.f_19804_.m_135372_(TRANSPARENCY, 1.0F);
			this.f_19804_.m_135372_(TARGET_VESSEL, -1);
			this.f_19804_.m_135372_(FUUIN_PROGRESS, 0.0F);
			this.f_19804_.m_135372_(MINDSCAPE, false);
		}

		public abstract float getModelScale();

		public abstract EntityBijuManager<?> getBijuManager();

		/** True while the beast is ridden and steered by its jinchuriki rather than acting wild. */
		public boolean canSteer() {
			return this.f_19804_.m_135370_(CAN_STEER);
		}

		public void setCanSteer(boolean steer) {
			this.f_19804_.m_135381_(CAN_STEER, steer);
		}

		/** Wild: nobody steers it and it is no display or trial prop that stays still. */
		public boolean isWildBiju() {
			// A beast with no AI, such as a frozen display, is never wild even when nobody steers
			// it.
			return !this.canSteer() && !this.isMindscapeDisplay() && !this.m_21525_();
		}

		public boolean isFaceDown() {
			return this.f_19804_.m_135370_(FACE_DOWN);
		}

		public void setFaceDown(boolean faceDown) {
			this.f_19804_.m_135381_(FACE_DOWN, faceDown);
		}

		public void setShooting(boolean shooting) {
			this.f_19804_.m_135381_(SHOOTING, shooting);
		}

		public int getMeleeTime() {
			return this.f_19804_.m_135370_(MELEE_TIME);
		}

		public void setMeleeTime(int ticks) {
			this.f_19804_.m_135381_(MELEE_TIME, ticks);
		}

		public float getTransparency() {
			return this.f_19804_.m_135370_(TRANSPARENCY);
		}

		public void setTransparency(float alpha) {
			// Alpha is clamped, so e.g. 1.3 is stored as 1 and −0.2 as 0.
			this.f_19804_.m_135381_(TRANSPARENCY, Mth.m_14036_(alpha, 0.0F, 1.0F));
		}

		public boolean isMindscapeDisplay() {
			return this.f_19804_.m_135370_(MINDSCAPE);
		}

		/** A display beast in the mindscape stands frozen: no AI, no gravity, no damage. */
		public void setMindscapeDisplay(boolean display) {
			this.f_19804_.m_135381_(MINDSCAPE, display);
			// The same flag also turns off the AI and gravity and makes the beast invulnerable,
			// and clearing it turns all three back on.
			this.m_21557_(display);
			this.m_20242_(display);
			this.m_20331_(display);
		}

		public void setAngerLevel(int level) {
			this.angerLevel = level;
			// The time of the change is stored so the wild AI can reset anger 6000 ticks later.
			this.lastAngerTick = this.f_19797_;
		}

		public int getTailBeastBallCooldown() {
			return this.tailBeastBallTime;
		}

		public void setTailBeastBallCooldown(int ticks) {
			this.tailBeastBallTime = ticks;
		}

		/** The beast is removed this many ticks after it first ticked. */
		public void setLifeSpan(int ticks) {
			this.lifeSpan = ticks;
		}

		@Nullable
		public Entity getTargetVessel() {
			// An id of −1, or one with no entity loaded, gives null.
			return this.m_9236_().m_6815_(this.f_19804_.m_135370_(TARGET_VESSEL));
		}

		public void setTargetVessel(@Nullable Entity vessel) {
			this.f_19804_.m_135381_(TARGET_VESSEL, vessel != null ? vessel.m_19879_() : -1);
		}

		/** Height above the feet where the sealing beam meets the beast. */
		public float getFuuinBeamHeight() {
			return this.m_20206_() * 0.5F;
		}

		public boolean canBeSealed() {
			// A steered beast, or one whose manager already reports it as sealed, cannot be
			// sealed.
			return !this.canSteer() && !this.getBijuManager().isSealed();
		}

		/** A living player who is no jinchuriki yet. */
		public boolean isValidFuuinVessel(@Nullable Entity entity) {
			return entity instanceof Player player && player.m_6084_() && !EntityBijuManager.isJinchuriki(player);
		}

		public boolean isFuuinInProgress() {
			return this.fuuinInProgress;
		}

		/** Fraction of the sealing done, 0 to 1. */
		public float getFuuinProgress() {
			return this.f_19804_.m_135370_(FUUIN_PROGRESS);
		}

		/** Starts sealing into the vessel over the given ticks, if the beast and vessel allow it. */
		public void fuuinIntoVessel(Entity vessel, int ticks) {
			if (!this.fuuinInProgress && this.canBeSealed() && this.isValidFuuinVessel(vessel)) {
				this.setTargetVessel(vessel);
				// At least 1 tick is kept so the progress division in incFuuinProgress never
				// divides by zero.
				this.fuuinTicks = Math.max(1, ticks);
				this.fuuinDone = 0;
				this.fuuinInProgress = true;
				this.f_19804_.m_135381_(FUUIN_PROGRESS, 0.0F);
			}
		}

		/** Adds sealing progress; at the end the beast goes into its vessel and leaves the world. */
		public void incFuuinProgress(int ticks) {
			if (!this.fuuinInProgress) {
				return;
			}
			this.fuuinDone += ticks;
			// Progress is done over total, capped at 1. With 200 total ticks and steps of 50, it
			// reads 0.25, 0.5, 0.75 and 1.
			this.f_19804_.m_135381_(FUUIN_PROGRESS, Math.min(1.0F, (float) this.fuuinDone / this.fuuinTicks));
			if (this.fuuinDone >= this.fuuinTicks) {
				Entity vessel = this.getTargetVessel();
				// The flag is cleared before the handover. If the vessel has vanished, the beast
				// is still removed without being assigned to anyone.
				this.fuuinInProgress = false;
				if (vessel != null) {
					this.getBijuManager().setVesselEntity(vessel, true);
				}
				this.m_146870_();
			}
		}

		public void cancelFuuin() {
			this.fuuinInProgress = false;
			this.fuuinDone = 0;
			this.f_19804_.m_135381_(FUUIN_PROGRESS, 0.0F);
			this.setTargetVessel(null);
			this.setTransparency(1.0F);
		}

		public Vec3 getMouthLookVector() {
			return this.m_20252_(1.0F);
		}

		/** A point just in front of the head, where beams and bombs leave. */
		public Vec3 getPositionMouth() {
			// The mouth is the eye position moved half the body width along the look direction.
			return this.m_20299_(1.0F).m_82549_(this.getMouthLookVector().m_82490_(this.m_20205_() * 0.5D));
		}

		protected Vec3 getBijuLineOfSightEye(float partialTicks) {
			return this.m_20299_(partialTicks);
		}

		public double getTargetRange() {
			return this.m_21133_(Attributes.f_22277_);
		}

		/** Closer than this the beast fights in melee rather than with a bomb. */
		public double getBijudamaMinRange() {
			// A beast 10 wide, for example, fights in melee within 10 × 1.5 + 4 = 19 blocks.
			return this.m_20205_() * 1.5D + 4.0D;
		}

		protected double getWildMeleeEngageRange(@Nullable LivingEntity target) {
			return this.getBijudamaMinRange();
		}

		protected double getWildMeleeDamageRange(@Nullable LivingEntity target) {
			// The body width, a 10-wide beast hitting a 0.6-wide player, reaches 10 × 0.8 + 0.6 +
			// 2 = 10.6 blocks.
			return this.m_20205_() * 0.8D + (target != null ? target.m_20205_() : 0.0D) + 2.0D;
		}

		protected double getWildRangedMinDistance(@Nullable LivingEntity target) {
			return this.getBijudamaMinRange();
		}

		protected double getWildRangedIdealDistance(@Nullable LivingEntity target) {
			return this.getTargetRange() * 0.5D;
		}

		protected int getWildAwarenessScanInterval() {
			return 20;
		}

		protected int getWildNearestTargetScanInterval(Class<? extends LivingEntity> targetClass) {
			return 20;
		}

		protected double getWildAwarenessVerticalRange(double targetRange) {
			return targetRange * 0.5D;
		}

		protected double getWildNearestTargetVerticalRange(double targetRange, Class<? extends LivingEntity> targetClass) {
			return targetRange * 0.5D;
		}

		protected boolean hatesWater() {
			return false;
		}

		protected boolean shouldRunFullBijuServerTick() {
			return true;
		}

		protected boolean shouldShowWildBossBar() {
			return this.isWildBiju();
		}

		protected boolean shouldUpdateGiantBodyCollision() {
			return true;
		}

		protected boolean shouldUseLegacyBijuBlockCollisionSweep() {
			return true;
		}

		protected boolean shouldUseLegacyBijuTargetBlockClear() {
			return true;
		}

		/** Whether this beast tells its manager when it enters or leaves the world. */
		protected boolean usesBijuManagerLifecycle() {
			return !this.isMindscapeDisplay();
		}

		/** Beasts break blocks they walk into unless they stand in a mindscape. */
		public boolean couldBreakBlocks() {
			return !this.isMindscapeDisplay() && this.m_9236_().m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46132_);
		}

		public boolean canBreakBijuBlock(BlockPos pos, BlockState state) {
			return !state.m_60795_() && state.m_60800_(this.m_9236_(), pos) >= 0.0F && !state.m_60713_(Blocks.f_50752_);
		}

		public boolean canTargetEntity(@Nullable LivingEntity target) {
			return target != null && target != this && target.m_6084_() && !this.m_20363_(target)
					&& target != this.getTargetVessel()
					&& !(target instanceof Player player && (player.m_7500_() || player.m_5833_()));
		}

		protected boolean canDamageTargetEntity(@Nullable Entity entity) {
			return entity != null && entity != this && !this.m_20363_(entity);
		}

		protected boolean hasWildLineOfSight(@Nullable LivingEntity target) {
			if (target == null) {
				return false;
			}
			Vec3 eye = this.getBijuLineOfSightEye(1.0F);
			HitResult hit = this.m_9236_().m_45547_(new ClipContext(eye, target.m_20299_(1.0F),
					ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
			// MISS means no collider block lies between the eyes; fluids are ignored.
			return hit.m_6662_() == HitResult.Type.MISS;
		}

		public boolean canShootBijudama() {
			// Only one mouth jutsu at a time, and none while lying face down.
			return this.mouthShootingJutsu == null && !this.isFaceDown();
		}

		/**
		 * Fires a tailed beast bomb of the given scale and damage from the mouth, toward the target
		 * or straight ahead, and rests the bomb for cooldown ticks.
		 */
		@Nullable
		public EntityTailBeastBall fireTailBeastBall(float scale, float damage, int cooldown) {
			if (this.m_9236_().m_5776_()) {
				return null;
			}
			EntityTailBeastBall ball = new EntityTailBeastBall(this, scale, damage);
			Vec3 mouth = this.getPositionMouth();
			// The bomb is lowered by half its height so it sits centred on the mouth.
			ball.m_6034_(mouth.f_82479_, mouth.f_82480_ - ball.m_20206_() * 0.5D, mouth.f_82481_);
			LivingEntity target = this.m_5448_();
			// The bomb aims at the target's eyes when there is a target, else straight along the
			// look. shoot normalises the direction, so its length does not matter.
			Vec3 dir = target != null ? target.m_20299_(1.0F).m_82546_(mouth) : this.getMouthLookVector();
			ball.shoot(dir.f_82479_, dir.f_82480_, dir.f_82481_, 1.2F, 0.0F, false);
			this.m_9236_().m_7967_(ball);
			// Recording the bomb blocks canShootBijudama until closeFinishedMouthJutsu sees it
			// dead.
			this.mouthShootingJutsu = ball;
			this.setShooting(true);
			this.tailBeastBallTime = cooldown;
			return ball;
		}

		/** Clears the mouth jutsu once it is gone, and closes the mouth. */
		protected void closeFinishedMouthJutsu() {
			if (this.mouthShootingJutsu != null && !this.mouthShootingJutsu.m_6084_()) {
				this.mouthShootingJutsu = null;
				this.setShooting(false);
			}
		}

		/** Turns the beast to where its controller looks, so mouth jutsus follow the rider's aim. */
		public void syncBijuAimToController(Player controller) {
			this.m_146922_(controller.m_146908_());
			this.m_146926_(controller.m_146909_());
			this.m_5616_(controller.m_146908_());
			// Body rotation is also set so the model faces the rider's aim at once instead of
			// turning toward it.
			this.f_20883_ = controller.m_146908_();
		}

		/** The beast's own ranged move; false when it did not fire. */
		protected boolean tryPerformOriginalSpecialRangedAttack(LivingEntity target, float rangeFactor) {
			return false;
		}

		/**
		 * The ranged attack on a target in sight: the beast's own ranged move, or else a tailed
		 * beast bomb once the last one has cooled down and the target is far enough. rangeFactor is
		 * the distance over the target range.
		 */
		@Override
		public void m_6504_(LivingEntity target, float rangeFactor) {
			if (this.m_9236_().m_5776_() || this.isFaceDown() || target == null || !target.m_6084_()) {
				return;
			}
			// The beast's own ranged move is tried first. A bomb follows only if that did not
			// fire, the cooldown is over, the mouth is free and the target is at least the minimum
			// distance away.
			if (!this.tryPerformOriginalSpecialRangedAttack(target, rangeFactor)
					&& this.tailBeastBallTime <= 0 && this.canShootBijudama()
					&& Math.sqrt(this.m_20280_(target)) >= this.getWildRangedMinDistance(target)) {
				// The bomb scale is the larger of 2 and 0.4 of the model scale, e.g. 4 for a model
				// scale of 10. It deals 500 and sets a 200-tick cooldown.
				this.fireTailBeastBall(Math.max(2.0F, this.getModelScale() * 0.4F), 500.0F, 200);
			}
		}

		/**
		 * One server tick of wild behaviour: lie face down when weak, heal slowly, cool down, forget
		 * anger, then pick the nearest target and fight it, in melee up close and with the beast's
		 * ranged attack from afar.
		 */
		protected void updateOriginalWildAiState() {
			if (!this.isFuuinInProgress()) {
				// At or below 10% health (1000 of the default 10000) the beast lies face down. The
				// flag is frozen while sealing so it cannot change mid-seal.
				boolean weak = this.m_21223_() <= this.m_21233_() * 0.1F;
				if (weak != this.isFaceDown()) {
					this.setFaceDown(weak);
				}
			}
			// Every 100 ticks a hurt, living beast heals 1% of its maximum, i.e. 100 at the
			// default health.
			if (this.f_19797_ % 100 == 0 && this.m_21223_() > 0.0F && this.m_21223_() < this.m_21233_()) {
				this.m_5634_(this.m_21233_() * 0.01F);
			}
			// Anger resets to 0 once 6000 ticks pass without a new setAngerLevel call.
			if (this.angerLevel > 0 && this.f_19797_ - this.lastAngerTick > 6000) {
				this.setAngerLevel(0);
			}
			if (this.tailBeastBallTime > 0) {
				--this.tailBeastBallTime;
			}
			if (this.getMeleeTime() > 0) {
				this.setMeleeTime(this.getMeleeTime() - 1);
			}
			// Cooldowns and the mouth state advance before the wild check, so they still run for a
			// face-down or non-wild beast on this path.
			this.closeFinishedMouthJutsu();
			if (!this.isWildBiju() || this.isFaceDown()) {
				return;
			}
			LivingEntity target = this.m_5448_();
			// A target that has died, turned creative or spectator, allied or become the vessel is
			// dropped.
			if (target != null && !this.canTargetEntity(target)) {
				this.m_6710_(null);
				target = null;
			}
			// Scans run only on ticks that are multiples of the intervals (20 by default). Players
			// are searched first, then any living entity.
			if (target == null && this.f_19797_ % this.getWildAwarenessScanInterval() == 0) {
				target = this.findNearestWildTarget(Player.class, this.getWildAwarenessVerticalRange(this.getTargetRange()));
				this.m_6710_(target);
			}
			if (target == null && this.f_19797_ % this.getWildNearestTargetScanInterval(LivingEntity.class) == 0) {
				target = this.findNearestWildTarget(LivingEntity.class, this.getWildNearestTargetVerticalRange(this.getTargetRange(), LivingEntity.class));
				this.m_6710_(target);
			}
			if (target == null) {
				return;
			}
			this.m_21563_().m_24960_(target, 30.0F, 30.0F);
			double distance = Math.sqrt(this.m_20280_(target));
			// The beast has three modes: melee inside the engage range, ranged attack with line of
			// sight, or chase and break blocks when blocked.
			if (distance <= this.getWildMeleeEngageRange(target)) {
				this.m_21573_().m_5624_(target, 1.0D);
				if (distance <= this.getWildMeleeDamageRange(target) && this.getMeleeTime() <= 0) {
					// A 20-tick melee cooldown is set before the hit, so swings come at most once
					// a second.
					this.setMeleeTime(20);
					this.m_7327_(target);
				}
			} else if (this.hasWildLineOfSight(target)) {
				// The range factor is distance over target range, e.g. 64 / 128 = 0.5.
				this.m_6504_(target, (float) (distance / this.getTargetRange()));
				// In ranged mode the beast only closes in while farther than half the target range
				// (64 by default).
				if (distance > this.getWildRangedIdealDistance(target)) {
					this.m_21573_().m_5624_(target, 1.0D);
				}
			} else {
				if (this.couldBreakBlocks() && this.shouldUseLegacyBijuTargetBlockClear()) {
					this.clearBlockTowardTarget(target);
				}
				this.m_21573_().m_5624_(target, 1.0D);
			}
		}

		/** The nearest target of the class within the target range and the given height. */
		@Nullable
		private <T extends LivingEntity> T findNearestWildTarget(Class<T> targetClass, double vertical) {
			double range = this.getTargetRange();
			T nearest = null;
			// The search box reaches the full target range horizontally and the given height
			// vertically. Candidates pass canTargetEntity, and the one with the smallest squared
			// distance wins.
			for (T candidate : this.m_9236_().m_6443_(targetClass, this.m_20191_().m_82377_(range, vertical, range), this::canTargetEntity)) {
				if (nearest == null || this.m_20280_(candidate) < this.m_20280_(nearest)) {
					nearest = candidate;
				}
			}
			return nearest;
		}

		/** Out of sight of its target, the beast breaks the block that stands in the way. */
		private void clearBlockTowardTarget(LivingEntity target) {
			HitResult hit = this.m_9236_().m_45547_(new ClipContext(this.getBijuLineOfSightEye(1.0F), target.m_20299_(1.0F),
					ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
			if (hit instanceof BlockHitResult blockHit && hit.m_6662_() == HitResult.Type.BLOCK) {
				BlockPos pos = blockHit.m_82425_();
				BlockState state = this.m_9236_().m_8055_(pos);
				// Only blocks with hardness from 0 up to below 50 break, so unbreakable blocks
				// (negative hardness), bedrock and anything as hard as obsidian stay. Drops are
				// not spawned.
				if (this.canBreakBijuBlock(pos, state) && state.m_60800_(this.m_9236_(), pos) < 50.0F) {
					this.m_9236_().m_46961_(pos, false);
				}
			}
		}

		/** A wild beast shows its health as a boss bar to the players within its target range. */
		private void updateWildBossBar() {
			boolean show = this.shouldShowWildBossBar();
			double range = this.getTargetRange();
			// The bar shows current over maximum health.
			this.bossBar.m_142711_(this.m_21223_() / this.m_21233_());
			// Every player in the level is checked each tick. Those in range are added while the
			// bar should show, and all others are removed, so the bar disappears when the beast
			// stops being wild. The cast holds because this runs only on the server.
			for (Player player : this.m_9236_().m_6907_()) {
				if (show && this.m_20280_(player) <= range * range) {
					this.bossBar.m_6543_((ServerPlayer) player);
				} else {
					this.bossBar.m_6539_((ServerPlayer) player);
				}
			}
		}

		/** Living things caught in the giant body are pushed out of it. */
		private void updateGiantBodyCollision() {
			// Every living entity inside the body box that is not allied is pushed away from the
			// beast.
			for (Entity entity : this.m_9236_().m_6249_(this, this.m_20191_(), e -> e instanceof LivingEntity && !this.m_20363_(e))) {
				this.m_7324_(entity);
			}
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			if (this.m_9236_().m_5776_()) {
				return;
			}
			// The age is compared with lifeSpan, so setLifeSpan(600) removes the beast on its
			// 601st tick.
			if (this.f_19797_ > this.lifeSpan) {
				this.m_146870_();
				return;
			}
			this.updateWildBossBar();
			if (this.shouldUpdateGiantBodyCollision()) {
				this.updateGiantBodyCollision();
			}
			if (this.fuuinInProgress) {
				Entity vessel = this.getTargetVessel();
				// Sealing is cancelled, and full opacity restored, as soon as the vessel is gone,
				// dead or already a jinchuriki.
				if (!this.isValidFuuinVessel(vessel)) {
					this.cancelFuuin();
				} else {
					// The beast fades as sealing advances, e.g. 40% progress gives 0.6 opacity.
					this.setTransparency(1.0F - this.getFuuinProgress());
				}
			}
			if (this.usesBijuManagerLifecycle() && this.getBijuManager().getEntity() == null) {
				// The beast registers with its manager whenever the manager holds no entity. The
				// flag passed tells whether this is one of its first ticks (age 0 or 1).
				this.getBijuManager().entityAdded(this, this.f_19797_ <= 1);
			}
			if (this.hatesWater() && this.m_20069_()) {
				this.m_20256_(this.m_20184_().m_82520_(0.0D, 0.1D, 0.0D));
			}
			Entity rider = this.m_6688_();
			if (this.canSteer() && rider instanceof Player player) {
				this.syncBijuAimToController(player);
				this.closeFinishedMouthJutsu();
				if (player.f_20902_ != 0.0F || player.f_20900_ != 0.0F) {
					// Forward input moves along the beast's yaw and strafe input along the yaw −
					// 90. The sum is scaled by the movement-speed attribute (0.5 by default), and
					// vertical velocity is kept so gravity still applies.
					Vec3 forward = Vec3.m_82498_(0.0F, this.m_146908_()).m_82490_(player.f_20902_);
					Vec3 side = Vec3.m_82498_(0.0F, this.m_146908_() - 90.0F).m_82490_(player.f_20900_);
					Vec3 move = forward.m_82549_(side).m_82490_(this.m_21133_(Attributes.f_22279_));
					this.m_20256_(new Vec3(move.f_82479_, this.m_20184_().f_82480_, move.f_82481_));
				}
			} else if (this.shouldRunFullBijuServerTick()) {
				this.updateOriginalWildAiState();
			}
			// The sweep runs only when the last move hit something horizontally.
			if (this.couldBreakBlocks() && this.shouldUseLegacyBijuBlockCollisionSweep() && this.f_19862_) {
				this.breakBlocksInFront();
			}
		}

		/** Walking into terrain, the beast crushes the blocks at its front. */
		private void breakBlocksInFront() {
			// The box is shifted 1 block toward the facing and its bottom extended 0.5 down. Every
			// block position between its corners is then tested.
			AABB box = this.m_20191_().m_82383_(Vec3.m_82498_(0.0F, this.m_146908_()).m_82490_(1.0D)).m_82363_(0.0D, -0.5D, 0.0D);
			for (BlockPos pos : BlockPos.m_121940_(BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_), BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_))) {
				BlockState state = this.m_9236_().m_8055_(pos);
				if (this.canBreakBijuBlock(pos, state) && state.m_60800_(this.m_9236_(), pos) < 50.0F) {
					this.m_9236_().m_46961_(pos, false);
				}
			}
		}

		@Override
		public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) {
			// A display beast takes no damage, and a rider cannot hurt the beast they steer.
			if (this.isMindscapeDisplay() || source.m_7639_() == this.m_6688_() && this.canSteer()) {
				return false;
			}
			// Only a wild beast grows angry and turns on a living attacker it is allowed to
			// target.
			if (source.m_7639_() instanceof LivingEntity attacker && this.isWildBiju()) {
				this.setAngerLevel(this.angerLevel + 1);
				if (this.canTargetEntity(attacker)) {
					this.m_6710_(attacker);
				}
			}
			return super.m_6469_(source, amount);
		}

		@Override
		public boolean m_7327_(Entity target) {
			return this.canDamageTargetEntity(target) && super.m_7327_(target);
		}

		@Override
		public boolean m_6785_(double distanceToClosestPlayer) {
			return false;
		}

		@Override
		public boolean m_6094_() {
			return false;
		}

		@Override
		protected boolean m_7310_(Entity passenger) {
			// The beast carries at most two passengers.
			return this.m_20197_().size() < 2;
		}

		@Override
		@Nullable
		public LivingEntity m_6688_() {
			// The first passenger controls the beast, if it is living.
			return this.m_146895_() instanceof LivingEntity living ? living : null;
		}

		@Override
		public void m_142687_(Entity.RemovalReason reason) {
			// The manager is cleared only if it still points to this beast, so removing a stale
			// copy does not unlink the current one.
			if (!this.m_9236_().m_5776_() && this.usesBijuManagerLifecycle() && this.getBijuManager().getEntity() == this) {
				this.getBijuManager().setEntity(null);
			}
			// Players are removed from the boss bar so it does not stay on screen after the beast
			// is gone.
			this.bossBar.m_7706_();
			super.m_142687_(reason);
		}

		@Override
		public void m_7380_(CompoundTag tag) {
			super.m_7380_(tag);
			tag.m_128379_("canSteer", this.canSteer());
			tag.m_128379_("faceDown", this.isFaceDown());
			tag.m_128405_("angerLevel", this.angerLevel);
			tag.m_128405_("lifeSpan", this.lifeSpan);
		}

		@Override
		public void m_7378_(CompoundTag tag) {
			super.m_7378_(tag);
			this.setCanSteer(tag.m_128471_("canSteer"));
			this.setFaceDown(tag.m_128471_("faceDown"));
			this.angerLevel = tag.m_128451_("angerLevel");
			// Without a saved lifespan the unlimited default is kept.
			if (tag.m_128441_("lifeSpan")) {
				this.lifeSpan = tag.m_128451_("lifeSpan");
			}
		}
	}

	/**
	 * Saved data of one tailed beast: its manager's state (vessel, cloak, sealed) written into the
	 * overworld's data storage.
	 */
	public abstract static class SaveBase extends SavedData {
		/**
		 * Reading and writing both go to the beast's manager, so the saved data holds no state of
		 * its own.
		 */
		protected abstract EntityBijuManager<?> getBijuManager();

		public void read(CompoundTag tag) {
			this.getBijuManager().load(tag);
		}

		@Override
		public CompoundTag m_7176_(CompoundTag tag) {
			this.getBijuManager().save(tag);
			return tag;
		}
	}

	/**
	 * Tailed beast bomb: a dark sphere that flies straight and blows up what it meets, with a
	 * blast and damage that grow with its scale.
	 */
	public static class EntityTailBeastBall extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
		/**
		 * The default damage is used only when the bomb is built from the entity type alone.
		 * charging is true while the bomb is held in front of a player or beast and is not saved.
		 */
		private float damage = 100.0F;
		private boolean charging;

		public EntityTailBeastBall(EntityType<? extends EntityTailBeastBall> type, Level level) {
			super(type, level);
			this.setOGSize(0.3125F, 0.3125F);
			this.m_20242_(true);
		}

		public EntityTailBeastBall(LivingEntity shooter, float scale, float damage) {
			super((EntityType<? extends EntityTailBeastBall>) ModEntities.TAIL_BEAST_BALL.get(), shooter);
			this.setOGSize(0.3125F, 0.3125F);
			this.m_20242_(true);
			this.setEntityScale(scale);
			this.damage = damage;
			// The bomb starts just outside the shooter's body: the eyes plus the look times half
			// the width plus half the scale.
			Vec3 pos = shooter.m_20299_(1.0F).m_82549_(shooter.m_20252_(1.0F).m_82490_(shooter.m_20205_() * 0.5D + scale * 0.5D));
			this.m_6034_(pos.f_82479_, pos.f_82480_ - this.m_20206_() * 0.5D, pos.f_82481_);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.NINJUTSU;
		}

		/** Fires a bomb straight along the shooter's look. */
		public static EntityTailBeastBall spawn(LivingEntity shooter, float scale, float damage) {
			EntityTailBeastBall ball = new EntityTailBeastBall(shooter, scale, damage);
			Vec3 look = shooter.m_20252_(1.0F);
			ball.shoot(look.f_82479_, look.f_82480_, look.f_82481_, 1.2F, 0.0F, false);
			shooter.m_9236_().m_7967_(ball);
			return ball;
		}

		/**
		 * A jinchuriki in the second cloak forms a bomb in front of them while the key is held and
		 * throws it on release.
		 */
		public static void create(Player player, boolean pressed) {
			chargeOrRelease(player, player, pressed, 2.0F, 300.0F);
		}

		/** The same from the mouth of the beast the player rides in full cloak. */
		public static void createFromMountedBiju(Base biju, Player player, boolean pressed) {
			biju.syncBijuAimToController(player);
			chargeOrRelease(biju, player, pressed, Math.max(4.0F, biju.getModelScale() * 0.6F), 1000.0F);
		}

		private static void chargeOrRelease(LivingEntity shooter, Player player, boolean pressed, float scale, float damage) {
			if (player.m_9236_().m_5776_()) {
				return;
			}
			// The held bomb's id is kept in the player's persistent data. A missing key reads as
			// 0, which usually finds no bomb.
			CompoundTag data = player.getPersistentData();
			Entity held = player.m_9236_().m_6815_(data.m_128451_("TailBeastBallId"));
			if (pressed) {
				if (held instanceof EntityTailBeastBall ball && ball.charging) {
					// Each call while held grows the bomb by 5% of the base scale, up to twice the
					// base. With base 2 it starts at 1 and grows 0.1 per call, so it reaches 4
					// after 30 calls.
					ball.setEntityScale(Math.min(ball.getEntityScale() + 0.05F * scale, scale * 2.0F));
					// A beast holds the bomb at its mouth; a player holds it 2 blocks ahead of the
					// eyes.
					Vec3 mouth = shooter instanceof Base biju ? biju.getPositionMouth() : shooter.m_20299_(1.0F).m_82549_(shooter.m_20252_(1.0F).m_82490_(2.0D));
					ball.m_6034_(mouth.f_82479_, mouth.f_82480_ - ball.m_20206_() * 0.5D, mouth.f_82481_);
					return;
				}
				// A new bomb starts at half the base scale and is registered before its id is
				// stored.
				EntityTailBeastBall ball = new EntityTailBeastBall(shooter, scale * 0.5F, damage);
				ball.charging = true;
				player.m_9236_().m_7967_(ball);
				data.m_128405_("TailBeastBallId", ball.m_19879_());
			} else if (held instanceof EntityTailBeastBall ball && ball.charging) {
				ball.charging = false;
				// Damage scales with the grown size. With a base of 2 and 300 damage, a bomb grown
				// to 4 deals 600, while one released at once (scale 1) deals 150.
				ball.damage = damage * ball.getEntityScale() / scale;
				Vec3 look = shooter instanceof Base biju ? biju.getMouthLookVector() : shooter.m_20252_(1.0F);
				ball.shoot(look.f_82479_, look.f_82480_, look.f_82481_, 1.2F, 0.0F, false);
				// The key is removed so the next press starts a new bomb.
				data.m_128473_("TailBeastBallId");
			}
		}

		@Override
		public void m_8119_() {
			if (this.charging) {
				// Velocity is zeroed before the projectile tick so a charging bomb only moves when
				// repositioned.
				this.m_20256_(Vec3.f_82478_);
			}
			super.m_8119_();
			// A charging bomb is removed after 1200 ticks and a thrown one after 200.
			if (!this.m_9236_().m_5776_() && (this.getTicksAlive() > 200 && !this.charging || this.getTicksAlive() > 1200)) {
				this.m_146870_();
			}
		}

		@Override
		protected void onImpact(HitResult result) {
			if (this.m_9236_().m_5776_() || this.charging) {
				return;
			}
			if (result instanceof EntityHitResult entityHit && (entityHit.m_82443_() == this.shootingEntity
					|| entityHit.m_82443_() instanceof EntityTailBeastBall || this.shootingEntity != null && this.shootingEntity.m_20363_(entityHit.m_82443_()))) {
				return;
			}
			Vec3 hit = result.m_82450_();
			float scale = this.getEntityScale();
			double radius = scale * 3.0D;
			for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, new AABB(hit, hit).m_82400_(radius),
					e -> e != this.shootingEntity && e.m_6084_())) {
				// Damage falls from 100% at the centre to 25% at the radius and beyond; the cube's
				// corners get 25%. With 500 damage, scale 4 (radius 12) and a target 6 away:
				// falloff is 0.5, giving 500 × 0.625 = 312.5.
				double falloff = 1.0D - Math.min(1.0D, Math.sqrt(living.m_20238_(hit)) / radius);
				living.m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), (float) (this.damage * (0.25D + 0.75D * falloff)));
			}
			// The explosion power is twice the scale, capped at 30. MOB interaction lets the blast
			// affect blocks as mob explosions do.
			this.m_9236_().m_255391_(this.shootingEntity, hit.f_82479_, hit.f_82480_, hit.f_82481_, Math.min(scale * 2.0F, 30.0F), false,
					net.minecraft.world.level.Level.ExplosionInteraction.MOB);
			this.m_146870_();
		}
	}
}
