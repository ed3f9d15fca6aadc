/*
 * Defines a Pain path mob that fights with gravity moves: a sustained pull when the target stays
 * far away, grabbing and throwing a chunk of dislodged blocks, shooting receivers, and a
 * deflect-or-push counter inside its damage handler. nydoAITryCastJutsu turns distance into a
 * power value and hands it to m_6504_, which tries a throw, then a grab, then a receiver shot.
 * m_8024_ keeps held blocks floating in front of the mob, counts out-of-range calls to start the
 * pull, and sets GRAVITY_CASTING while a pull runs or blocks are held. Cooldowns are kept as
 * f_19797_ timestamps compared against the constants.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.ai.NYDOAIActionInstance;
import net.quavivel.ai.NYDOAIActionMarker;
import net.quavivel.ai.NYDOAIJutsuDescriptor;
import net.quavivel.ai.NYDOAINinjaPresets;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemBlackReceiver;
import net.quavivel.procedure.ProcedureBanShoTenin;
import net.quavivel.procedure.ProcedureGravityPower;
import net.quavivel.procedure.ProcedureOnLivingUpdate;
import net.quavivel.procedure.ProcedureShinraTenseiOnKeyPressed;

public class EntityPainDeva {
	private EntityPainDeva() {
	}

	public static class EntityCustom extends EntityPainPathBase {
		private static final EntityDataAccessor<Boolean> GRAVITY_CASTING = SynchedEntityData.m_135353_(EntityCustom.class,
				EntityDataSerializers.f_135035_);
		private static final int SHINRA_COOLDOWN = 100;
		private static final int BANSHO_COOLDOWN = 100;
		/**
		 * A full pull runs 40 casts at 0.5 chakra each, costing 20 chakra in all.
		 */
		private static final int BANSHO_CONTINUITY_TICKS = 40;
		private static final int BLOCK_GRAB_SIZE = 5;
		private static final double SHINRA_COUNTER_COST = 75;
		private static final double BLOCK_THROW_COST = 75;
		private static final double BANSHO_TICK_COST = 0.5;
		private static final double BLOCK_GRAB_COST = 25;
		/**
		 * Negative starts let the first push, pull and receiver shot happen at once: with f_19797_
		 * at 1, 1 > -100 + 100 holds.
		 */
		private int lastPushTime = -100;
		private int lastPullTime = -100;
		private int lastReceiverTime = -20;
		/**
		 * Counts calls with the target beyond 16 blocks; it is reset only when the target is in
		 * range and the mob is on the ground.
		 */
		private int outOfRangeTicks;
		private int pullTicks;
		@Nullable
		private EntityEarthBlocks.Base grabbedBlocks;

		public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
			super(type, level, 0, 160, 10000.0, NYDOAINinjaPresets.PAIN_DEVA);
			getPersistentData().m_128379_("BlackReceiverTolerance", true);
		}

		public EntityCustom(Level level) {
			this(ModEntities.PAIN_DEVA.get(), level);
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			this.f_19804_.m_135372_(GRAVITY_CASTING, false);
		}

		public boolean isGravityCasting() {
			return this.f_19804_.m_135370_(GRAVITY_CASTING);
		}

		private void setGravityCasting(boolean casting) {
			if (this.f_19804_.m_135370_(GRAVITY_CASTING) != casting) {
				this.f_19804_.m_135381_(GRAVITY_CASTING, casting);
			}
		}

		public static AttributeSupplier.Builder createAttributes() {
			return EntityPainPathBase.createAttributes()
					.m_22268_(Attributes.f_22281_, 24)
					.m_22268_(Attributes.f_22279_, 0.5);
		}

		@Override
		protected void m_8099_() {
			super.m_8099_();
		}

		@Override
		public boolean nydoAICanUseJutsu(NYDOAIJutsuDescriptor jutsu, @Nullable LivingEntity target) {
			// Gravity assault is usable against any living target; the actual attack is
			// chosen in the ranged attack hook.
			return NYDOAINinjaPresets.PAIN_DEVA_GRAVITY_ASSAULT_ID.equals(jutsu.id()) && target != null && target.m_6084_();
		}

		@Override
		public boolean nydoAITryCastJutsu(NYDOAIJutsuDescriptor jutsu, LivingEntity target) {
			if (!this.nydoAICanUseJutsu(jutsu, target))
				return false;
			// Worked numbers: a value of 12 from m_20270_ gives power 0.4, while 2 is raised to
			// 0.1 and 45 is capped at 1.0.
			float power = Mth.m_14036_((float) (this.m_20270_(target) / 30.0), 0.1F, 1.0F);
			this.m_6504_(target, power);
			// Reports success even when m_6504_ ends up doing nothing because every branch is on
			// cooldown.
			return true;
		}

		@Override
		public boolean nydoAITryApplyJutsuHit(NYDOAIJutsuDescriptor jutsu, NYDOAIActionInstance action,
				NYDOAIActionMarker marker, LivingEntity victim) {
			// Deva's receiver attack is an effect projectile, not a direct marker hit.
			return false;
		}

		@Override
		protected void m_8024_() {
			super.m_8024_();
			LivingEntity target = this.m_5448_();
			// Held blocks are repositioned before the target check, so on target loss they are
			// moved once and then dropped without exploding.
			this.tickHeldBlocks();
			if (target == null || !target.m_6084_()) {
				this.outOfRangeTicks = 0;
				this.pullTicks = 0;
				this.releaseGrabbedBlocks(false);
				this.setGravityCasting(false);
				return;
			}
			double distance = this.m_20280_(target);
			if (distance > 16 * 16) {
				this.outOfRangeTicks++;
			} else if (this.m_20096_()) {
				// Back in range and on the ground: reset the out-of-range counter.
				this.outOfRangeTicks = 0;
			}
			// Each running pull call pays its chakra first and ends the pull on failure;
			// otherwise, after more than 60 out-of-range calls and 100 calls since lastPullTime, a
			// 40-cast pull is queued and starts on the next call.
			if (this.pullTicks > 0) {
				if (this.consumeChakra(BANSHO_TICK_COST)) {
					ProcedureBanShoTenin.castAsMob(this, target);
					this.pullTicks--;
				} else {
					this.pullTicks = 0;
				}
			} else if (this.outOfRangeTicks > 60 && this.f_19797_ > this.lastPullTime + BANSHO_COOLDOWN) {
				this.pullTicks = BANSHO_CONTINUITY_TICKS;
				this.lastPullTime = this.f_19797_;
			}
			// Both flags follow the same condition, so they stay true for the whole pull or hold.
			this.m_21561_(this.pullTicks > 0 || this.grabbedBlocks != null);
			this.setGravityCasting(this.pullTicks > 0 || this.grabbedBlocks != null);
		}

		private void tickHeldBlocks() {
			if (this.grabbedBlocks == null)
				return;
			if (!this.grabbedBlocks.m_6084_()) {
				this.grabbedBlocks = null;
				return;
			}
			// Blocks are held 3 units ahead of the point m_146892_ along m_20154_, lowered by half
			// of m_20206_, with motion zeroed each call.
			Vec3 hold = this.m_146892_().m_82549_(this.m_20154_().m_82490_(3));
			this.grabbedBlocks.m_6021_(hold.f_82479_, hold.f_82480_ - this.grabbedBlocks.m_20206_() * 0.5, hold.f_82481_);
			this.grabbedBlocks.m_20256_(Vec3.f_82478_);
			this.grabbedBlocks.m_20242_(true);
			// Fall time is refreshed to 60 every call while held, against 20 after a release.
			this.grabbedBlocks.setFallTime(60);
		}

		private void releaseGrabbedBlocks(boolean explodeOnLanding) {
			if (this.grabbedBlocks != null && this.grabbedBlocks.m_6084_()) {
				this.grabbedBlocks.m_20242_(false);
				this.grabbedBlocks.setFallTime(20);
				this.grabbedBlocks.explodeOnImpact(explodeOnLanding);
				// All three callers in this class pass false, so blocks dropped this way never
				// explode on landing.
				this.grabbedBlocks.f_19812_ = true;
			}
			this.grabbedBlocks = null;
		}

		@Nullable
		private BlockHitResult findSomeBlocks() {
			// Casts up to 20 random rays of length 24, pitch within 45 degrees either way and yaw
			// within 90 degrees either way of f_20885_, and returns the first that hits a block.
			for (int i = 0; i < 20; i++) {
				Vec3 start = this.m_146892_();
				float pitch = (this.f_19796_.m_188501_() - 0.5F) * 90;
				float yaw = this.f_20885_ + (this.f_19796_.m_188501_() - 0.5F) * 180;
				Vec3 end = start.m_82549_(Vec3.m_82498_(pitch, yaw).m_82490_(24));
				BlockHitResult result = this.m_9236_()
						.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
				if (result.m_6662_() == HitResult.Type.BLOCK) {
					return result;
				}
			}
			return null;
		}

		private boolean grabBlocksForAttack() {
			BlockHitResult hit = this.findSomeBlocks();
			if (hit == null)
				return false;
			BlockPos pos = hit.m_82425_();
			EntityEarthBlocks.Base blocks = ProcedureGravityPower.dislodgeBlocks(this.m_9236_(), pos, BLOCK_GRAB_SIZE);
			if (blocks == null)
				return false;
			// Blocks are dislodged before payment, so a failed payment removes the dislodged
			// entity with m_146870_ again.
			if (!this.consumeChakra(BLOCK_GRAB_COST)) {
				blocks.m_146870_();
				return false;
			}
			// The chunk gets a small 0.2 push out of the face that was hit before it is held.
			Vec3 normal = Vec3.m_82528_(hit.m_82434_().m_122436_()).m_82490_(0.2);
			blocks.m_20256_(normal);
			blocks.f_19812_ = true;
			blocks.m_20242_(true);
			blocks.setFallTime(60);
			this.grabbedBlocks = blocks;
			// The grab shares lastPullTime with the pull, so grabbing delays the next pull and the
			// reverse.
			this.lastPullTime = this.f_19797_;
			this.setGravityCasting(true);
			return true;
		}

		@Override
		public boolean m_6469_(DamageSource source, float amount) {
			if (source.m_276093_(DamageTypes.f_268612_))
				return false;
			if (this.f_19802_ > 10 && amount <= this.f_20898_)
				return false;
			if (!this.m_9236_().m_5776_() && !this.m_6673_(source)) {
				// Only living attackers are retargeted; attacker stays null for other sources and
				// is still passed to the push below.
				LivingEntity attacker = source.m_7639_() instanceof LivingEntity living ? living : null;
				if (attacker != null && !this.m_7307_(attacker)) {
					this.m_6710_(attacker);
				}
				// Three times in four a hit from a living attacker that is not in the f_268490_
				// tag is deflected with event 101 and a sound, and no damage is taken.
				if (attacker != null && this.f_19796_.m_188503_(4) != 0
						&& !source.m_269533_(DamageTypeTags.f_268490_)) {
					this.m_9236_().m_7605_(this, (byte) 101);
					this.m_5496_(ModSounds.TING.get(), 0.5F, this.f_19796_.m_188501_() * 0.6F + 0.5F);
					return false;
				}
				if (this.f_19797_ > this.lastPushTime + SHINRA_COOLDOWN && this.consumeChakra(SHINRA_COUNTER_COST)) {
					ProcedureOnLivingUpdate.setUntargetable(this, 5);
					// Push strength is 15 plus 0 to 10, so from 15 to 25.
					ProcedureShinraTenseiOnKeyPressed.castAsMob(this, attacker, 15 + this.f_19796_.m_188503_(11));
					this.lastPushTime = this.f_19797_;
					return false;
				}
			}
			return super.m_6469_(source, amount);
		}

		@Override
		public void m_6504_(LivingEntity target, float distanceFactor) {
			if (this.grabbedBlocks != null && this.grabbedBlocks.m_6084_() && this.consumeChakra(BLOCK_THROW_COST)) {
				// Thrown blocks head for the target's m_146892_ point at speed 1.6, explode on
				// impact, and come with a push of strength 19 that also resets the damage
				// counter's cooldown.
				Vec3 launch = target.m_146892_().m_82546_(this.grabbedBlocks.m_20182_()).m_82541_().m_82490_(1.6);
				this.grabbedBlocks.m_20242_(false);
				this.grabbedBlocks.explodeOnImpact(true);
				this.grabbedBlocks.m_20256_(launch);
				this.grabbedBlocks.f_19812_ = true;
				ProcedureOnLivingUpdate.setUntargetable(this, 5);
				ProcedureShinraTenseiOnKeyPressed.castAsMob(this, target, 19);
				this.grabbedBlocks = null;
				this.lastPushTime = this.f_19797_;
				this.setGravityCasting(false);
				return;
			}
			// A grab is tried with chance 1 in 3 once 100 calls have passed since lastPullTime; a
			// failed grab falls through to the receiver shot.
			if (this.f_19797_ > this.lastPullTime + SHINRA_COOLDOWN && this.f_19796_.m_188503_(3) == 0 && this.grabBlocksForAttack()) {
				return;
			}
			// Receivers are shot at most once every 21 calls, since the elapsed time must exceed
			// 20.
			if (this.f_19797_ > this.lastReceiverTime + 20) {
				ItemBlackReceiver.shoot(this, target, 2);
				this.lastReceiverTime = this.f_19797_;
			}
		}

		@Override
		public void m_142687_(Entity.RemovalReason reason) {
			// Held blocks are dropped on removal so they do not stay floating without a holder.
			if (!this.m_9236_().m_5776_()) {
				this.pullTicks = 0;
				this.releaseGrabbedBlocks(false);
				this.setGravityCasting(false);
			}
			super.m_142687_(reason);
		}
	}

}
