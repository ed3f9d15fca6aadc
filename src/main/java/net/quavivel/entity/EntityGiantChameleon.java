/*
 * A summoned, rideable giant chameleon mob that fades to invisible when it gets a target and fades
 * back in when the target is lost. A fade counter moves one step per tick between 0 and 40, in the
 * direction chosen when the target changes. The server sends that direction to clients as an
 * entity event, so both sides animate the same alpha. Once fully invisible, the mob also hides its
 * summoner rider. The summoner mounts by interacting and steers with their movement input. The mob
 * discards itself if the owner is missing too long, dies, changes dimension or, for a player, has
 * no Rinnegan active.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.data.QuavivelTerrainRules;
import net.quavivel.init.ModEntities;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemRinnegan;
import net.quavivel.procedure.ProcedureUtils;

public class EntityGiantChameleon {
	private EntityGiantChameleon() {
	}

	public static class EntityCustom extends EntitySummonAnimal.Base implements Enemy {

		/**
		 * Synced flag that is true while the mob has a target; the AI step sets it on the server
		 * every tick.
		 */
		private static final EntityDataAccessor<Boolean> MOUTH_OPEN = SynchedEntityData.m_135353_(EntityCustom.class,
				EntityDataSerializers.f_135035_);

		private static final float ENTITY_SCALE = 10f;
		/**
		 * Top of the fade counter, where 40 means fully visible and 0 fully invisible;
		 * getVisibilityAlpha divides by the same 40.
		 */
		private static final int INVISIBILITY_END = 40;

		/**
		 * Holds the value from before this tick's step so rendering can interpolate between ticks.
		 */
		private int previousInvisibilityProgress = INVISIBILITY_END;
		private int invisibilityProgress = INVISIBILITY_END;
		/**
		 * +1 fades toward visible, -1 toward invisible and 0 is idle; it is reset to 0 once the
		 * counter reaches either end.
		 */
		private int invisibilityDirection;
		/**
		 * Server-side count of consecutive ticks with no summoner, reset whenever one is found.
		 */
		private int missingOwnerTicks;
		@Nullable
		private LivingEntity lastTarget;
		@Nullable
		private LivingEntity camouflagedPassenger;
		private boolean passengerCamouflageApplied;
		/**
		 * Defaults to true, so instances built only through the type constructor count as placed.
		 */
		private boolean summonPositionValid = true;

		public EntityCustom(EntityType<? extends EntityCustom> type, Level world) {
			super(type, world);
			this.setOGSize(0.5f, 0.5f);
			this.f_21364_ = 5000;
			this.setScale(ENTITY_SCALE);
			this.m_274367_(this.m_20206_() * 2);
		}

		public EntityCustom(LivingEntity summoner) {
			this(ModEntities.GIANT_CHAMELEON.get(), summoner.m_9236_());
			this.setSummoner(summoner);
			this.m_21051_(ProcedureUtils.MAXHEALTH).m_22100_(500);
			this.m_21153_(500);
			// Read later through hasValidSummonPosition; false if no surface was found or the
			// placed box collides.
			this.summonPositionValid = this.moveToSummonTarget(summoner);
		}

		public boolean hasValidSummonPosition() {
			return this.summonPositionValid;
		}

		@Override
		public float m_6134_() {
			return ENTITY_SCALE;
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			this.f_19804_.m_135372_(MOUTH_OPEN, Boolean.valueOf(false));
		}

		public boolean isMouthOpen() {
			return this.f_19804_.m_135370_(MOUTH_OPEN);
		}

		private void setMouthOpen(boolean open) {
			this.f_19804_.m_135381_(MOUTH_OPEN, Boolean.valueOf(open));
		}

		/**
		 * Interpolates the counter and maps 0..40 onto 0..1; for example previous 20, current 21
		 * and partialTick 0.5 give 20.5 / 40 ≈ 0.51.
		 */
		public float getVisibilityAlpha(float partialTick) {
			return Mth.m_14036_(
					Mth.m_14179_(partialTick, this.previousInvisibilityProgress, this.invisibilityProgress) / 40f,
					0f, 1f);
		}

		public static AttributeSupplier.Builder createAttributes() {
			return PathfinderMob.m_21552_()
					.m_22268_(Attributes.f_22279_, 0.7D)
					.m_22268_(ProcedureUtils.MAXHEALTH, 500.0D)
					.m_22268_(Attributes.f_22281_, 80.0D)
					.m_22268_(Attributes.f_22277_, 64.0D)
					.m_22268_(Attributes.f_22278_, 0.5D);
		}

		@Override
		protected void m_8099_() {
			// Both the start and continue checks refuse while a player is the controlling rider,
			// so the rider alone drives movement.
			this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.4D, true) {

	        	@Override
				public boolean m_8036_() {
					return !(EntityCustom.this.m_6688_() instanceof Player) && super.m_8036_();
				}

	        	@Override
	        	public boolean m_8045_() {
					return !(EntityCustom.this.m_6688_() instanceof Player) && super.m_8045_();
				}
	        });
			this.f_21345_.m_25352_(3, new RandomLookAroundGoal(this));
			this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, new Class[0]));
		}

		@Override
		protected PathNavigation m_6037_(Level level) {
			return new GroundPathNavigation(this, level);
		}

		@Override
		@Nullable
		protected SoundEvent m_7515_() {
			return null;
		}

		@Override
		@Nullable
		protected SoundEvent m_7975_(DamageSource ds) {
			return null;
		}

		@Override
		@Nullable
		protected SoundEvent m_5592_() {
			return null;
		}

		@Override
		protected InteractionResult m_6071_(Player player, InteractionHand hand) {
			InteractionResult result = super.m_6071_(player, hand);
			if (result.m_19077_()) {
				return result;
			}
			// Mounting happens only on the server, only for the summoner, and only when the parent
			// interaction did not already consume the click.
			if (!this.m_9236_().m_5776_() && this.isSummoner(player)) {
				return player.m_7998_(this, true)
						? InteractionResult.SUCCESS
						: InteractionResult.PASS;
			}
			return result;
		}

		@Override
		public boolean m_7327_(Entity entity) {
			// Scales the attack attribute by a random factor in [0.8, 1.2), so the default 80
			// deals between 64 and 96.
			float damage = (float) (this.m_21133_(Attributes.f_22281_) * (this.f_19796_.m_188501_() * 0.4f + 0.8f));
			return entity.m_6469_(this.m_269291_().m_269333_(this), damage);
		}

		@Override
		public double m_6048_() {
			return this.m_20206_() + 0.35d;
		}

		@Override
		@Nullable
		public LivingEntity m_6688_() {
			Entity passenger = this.m_146895_();
			// Only the summoner counts as the controlling rider; any other passenger leaves
			// control with the AI.
			return passenger instanceof LivingEntity living && this.isSummoner(living) ? living : null;
		}

		@Override
		public void m_7023_(Vec3 travelVector) {
			LivingEntity passenger = this.m_6688_();
			// With a player riding, the mob copies their rotation and moves at 15% of its modified
			// speed, driven by their strafe and forward input.
			if (passenger instanceof Player) {
				this.lifeSpan++;
				this.m_146922_(passenger.m_146908_());
				this.m_146926_(passenger.m_146909_());
				this.f_20883_ = passenger.f_20883_;
				this.f_20885_ = passenger.m_6080_();
				this.m_7910_((float) ProcedureUtils.getModifiedSpeed(this) * 0.15f);
				super.m_7023_(new Vec3(passenger.f_20900_, travelVector.f_82480_, passenger.f_20902_));
				return;
			}
			super.m_7023_(travelVector);
		}

		@Override
		protected void m_8024_() {
			super.m_8024_();
			LivingEntity target = this.m_5448_();
			this.setMouthOpen(target != null);
			// The direction is reset only when the target changes, so the event is not resent
			// every tick; gaining a target fades out (-1) and losing it fades in (+1).
			if (target != this.lastTarget) {
				this.setInvisibilityDirection(target == null ? 1 : -1);
				this.lastTarget = target;
			}
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			this.updateInvisibilityProgress();
			this.f_19789_ = 0;
			if (!this.m_9236_().m_5776_()) {
				LivingEntity owner = this.getSummoner();
				if (owner == null) {
					// With no summoner, the mob is discarded on the 201st consecutive tick.
					if (++this.missingOwnerTicks > 200) {
						this.m_146870_();
					}
				} else {
					this.missingOwnerTicks = 0;
					// An owner that is dead, in another dimension, or is a player without an
					// active Rinnegan ends the summon at once.
					if (!owner.m_6084_() || owner.m_9236_().m_46472_() != this.m_9236_().m_46472_()
							|| owner instanceof Player player && !hasActiveRinnegan(player)) {
						this.m_146870_();
					}
				}
			}
		}

		private static boolean hasActiveRinnegan(Player player) {
			DojutsuSlotInventory.StackRef ref = DojutsuSlotInventory.getActiveRef(player);
			// A null ref means there is no active dojutsu slot, which counts as no Rinnegan.
			return ref != null && ref.get().m_41720_() instanceof ItemRinnegan.Base;
		}

		private void updateInvisibilityProgress() {
			this.previousInvisibilityProgress = this.invisibilityProgress;
			if (this.invisibilityDirection != 0) {
				this.invisibilityProgress = Mth.m_14045_(this.invisibilityProgress + this.invisibilityDirection, 0,
						INVISIBILITY_END);
				// Hitting either bound stops the fade, so later ticks leave the counter unchanged
				// until a new direction arrives.
				if (this.invisibilityProgress == 0 || this.invisibilityProgress == INVISIBILITY_END) {
					this.invisibilityDirection = 0;
				}
			}
			// Invisibility applies only when both values are 0, which is one tick after the
			// counter first reaches 0, once the interpolated alpha has also reached 0.
			boolean invisible = this.invisibilityProgress == 0 && this.previousInvisibilityProgress == 0;
			// Calls the setter only on a change rather than every tick.
			if (this.m_20145_() != invisible) {
				this.m_6842_(invisible);
			}
			this.updatePassengerCamouflage(invisible);
		}

		private void updatePassengerCamouflage(boolean invisible) {
			LivingEntity passenger = this.m_6688_();
			// When the rider changes, the previous rider is restored before anything is applied to
			// the new one.
			if (this.camouflagedPassenger != null && this.camouflagedPassenger != passenger) {
				this.clearPassengerCamouflage();
			}
			if (passenger == null) {
				this.clearPassengerCamouflage();
				return;
			}
			if (invisible) {
				this.camouflagedPassenger = passenger;
				// Marks the camouflage as applied only if this class made the rider invisible.
				if (!passenger.m_20145_()) {
					passenger.m_6842_(true);
					this.passengerCamouflageApplied = true;
				}
			} else {
				this.clearPassengerCamouflage();
			}
		}

		private void clearPassengerCamouflage() {
			// Reveals the rider only if this class hid them and they are still invisible.
			if (this.passengerCamouflageApplied && this.camouflagedPassenger != null && this.camouflagedPassenger.m_20145_()) {
				this.camouflagedPassenger.m_6842_(false);
			}
			this.passengerCamouflageApplied = false;
			this.camouflagedPassenger = null;
		}

		@Override
		public boolean m_20177_(Player player) {
			// Always false for the summoner; for other non-spectator players it is true while the
			// mob is invisible, otherwise it falls back to the parent.
			return !this.isSummoner(player) && (!player.m_5833_() && this.m_20145_()
					|| super.m_20177_(player));
		}

		private void setInvisibilityDirection(int direction) {
			// Clamped so the event byte stays within 109..111.
			this.invisibilityDirection = Mth.m_14045_(direction, -1, 1);
			if (!this.m_9236_().m_5776_()) {
				// entity event 109..111 carries the direction (-1..1) to clients
				this.m_9236_().m_7605_(this, (byte) (110 + this.invisibilityDirection));
			}
		}

		@Override
		public void m_7822_(byte eventId) {
			if (eventId >= 109 && eventId <= 111) {
				// Maps 109, 110 and 111 back to -1, 0 and +1.
				this.invisibilityDirection = eventId - 110;
				return;
			}
			super.m_7822_(eventId);
		}

		@Override
		protected void m_7324_(Entity entity) {
			// While ridden, pushing into any living entity that is neither the summoner nor an
			// ally triggers an attack on the server.
			if (!this.m_9236_().m_5776_() && this.m_20160_() && entity instanceof LivingEntity && !this.isSummoner(entity)
					&& !this.m_7307_(entity)) {
				this.m_7327_(entity);
			}
			super.m_7324_(entity);
		}

		@Override
		public void m_142687_(Entity.RemovalReason reason) {
			if (!this.m_9236_().m_5776_()) {
				// Restores the hidden rider before the parent removes the mob, so they are not
				// left invisible.
				this.clearPassengerCamouflage();
			}
			super.m_142687_(reason);
		}

		@Override
		public void m_7380_(CompoundTag tag) {
			super.m_7380_(tag);
			tag.m_128405_("InvisibilityProgress", this.invisibilityProgress);
			tag.m_128405_("InvisibilityDirection", this.invisibilityDirection);
		}

		@Override
		public void m_7378_(CompoundTag tag) {
			super.m_7378_(tag);
			// A missing key keeps the default fully visible state; previous is copied so there is
			// no interpolation jump on load.
			if (tag.m_128441_("InvisibilityProgress")) {
				this.invisibilityProgress = Mth.m_14045_(tag.m_128451_("InvisibilityProgress"), 0, INVISIBILITY_END);
				this.previousInvisibilityProgress = this.invisibilityProgress;
			}
			// A missing key reads as 0, leaving the mob idle.
			this.invisibilityDirection = Mth.m_14045_(tag.m_128451_("InvisibilityDirection"), -1, 1);
		}

		@Override
		public boolean couldBreakBlocks() {
			return QuavivelTerrainRules.allows(this.m_9236_(), QuavivelTerrainRules.Group.JUTSUS);
		}

		private boolean moveToSummonTarget(LivingEntity summoner) {
			Vec3 eye = summoner.m_146892_();
			Vec3 look = summoner.m_20154_();
			Vec3 flatLook = new Vec3(look.f_82479_, 0, look.f_82481_);
			// When looking almost straight up or down, the horizontal part is tiny, so a flat
			// direction is rebuilt from yaw alone.
			if (flatLook.m_82556_() < 0.0001D) {
				flatLook = Vec3.m_82498_(0f, summoner.m_146908_());
				flatLook = new Vec3(flatLook.f_82479_, 0, flatLook.f_82481_);
			}
			flatLook = flatLook.m_82541_();
			// Aims 7 blocks ahead of the summoner; if a block lies within 10 along the flat look
			// from the eyes, it aims 4 blocks back from the hit point instead.
			Vec3 preferred = summoner.m_20182_().m_82549_(flatLook.m_82490_(7D));
			BlockHitResult hit = summoner.m_9236_().m_45547_(new ClipContext(eye, eye.m_82549_(flatLook.m_82490_(10D)),
					ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, summoner));
			if (hit.m_6662_() == HitResult.Type.BLOCK) {
				preferred = hit.m_82450_().m_82546_(flatLook.m_82490_(4D));
			}
			Vec3 safe = this.findSafeSurface(preferred, summoner.m_20186_());
			if (safe == null) {
				return false;
			}
			// Yaw minus 180 turns the mob to face the summoner.
			this.m_7678_(safe.f_82479_, safe.f_82480_, safe.f_82481_, Mth.m_14177_(summoner.m_146908_() - 180f), 0f);
			this.m_20256_(Vec3.f_82478_);
			this.m_6853_(true);
			// Success also requires the placed bounding box to be free of collisions.
			return this.m_9236_().m_45756_(this, this.m_20191_());
		}

		@Nullable
		private Vec3 findSafeSurface(Vec3 preferred, double ownerY) {
			BlockPos base = BlockPos.m_274446_(preferred);
			// Scans from 4 above to 8 below the owner's block Y, top down, at the preferred x/z,
			// and returns the first spot with a non-empty block below and two empty blocks above
			// it; it returns null if none is found.
			for (int dy = 4; dy >= -8; dy--) {
				BlockPos pos = new BlockPos(base.m_123341_(), Mth.m_14107_(ownerY) + dy, base.m_123343_());
				if (!this.m_9236_().m_8055_(pos.m_7495_()).m_60795_()
						&& this.m_9236_().m_8055_(pos).m_60795_()
						&& this.m_9236_().m_8055_(pos.m_7494_()).m_60795_()) {
					return new Vec3(preferred.f_82479_, pos.m_123342_(), preferred.f_82481_);
				}
			}
			return null;
		}
	}
}
