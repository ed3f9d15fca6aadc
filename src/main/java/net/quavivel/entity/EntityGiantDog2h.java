/*
 * Giant summoned dog that fights for its summoner and, instead of dying while its max health is
 * above 100, freezes for a short split phase and then continues as two dogs with half the max
 * health each. The summoner constructor places it with a search: a forward ray picks a preferred
 * point, a grid of offsets and a Y scan look for room for the scaled collision box, and breakable
 * blocks may be cleared when terrain rules allow. Each server tick checks the owner, which must be
 * alive, in the same dimension and, if a player, using a Rinnegan, and then advances any split.
 * The hurt and death overrides start the split, and the tick finishes it and spawns the child.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.data.QuavivelTerrainRules;
import net.quavivel.init.ModEntities;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemRinnegan;
import net.quavivel.procedure.ProcedureUtils;

public class EntityGiantDog2h {
	private EntityGiantDog2h() {
	}

	public static class EntityCustom extends EntitySummonAnimal.Base implements Enemy {
		/**
		 * Fixed render and size scale; the constructor applies it and the scale override returns
		 * it.
		 */
		private static final float ENTITY_SCALE = 8.0F;
		/**
		 * Zero means no split is running; from 1 it counts up each server tick until 20 finishes
		 * the split.
		 */
		private int splitTicks;
		/**
		 * Last dog spawned by a split; it is discarded together with this one.
		 */
		@Nullable
		private EntityCustom child;
		/**
		 * Consecutive server ticks with no summoner; after 200 the dog is discarded.
		 */
		private int missingOwnerTicks;
		/**
		 * Result of the placement search; stays true for dogs built only from type and level.
		 */
		private boolean summonPositionValid = true;

		public EntityCustom(EntityType<? extends EntityCustom> type, Level world) {
			super(type, world);
			this.setOGSize(0.6F, 0.85F);
			this.f_21364_ = 5000;
			this.m_274367_(this.m_20206_() / 3.0F);
			this.setScale(ENTITY_SCALE);
		}

		public EntityCustom(LivingEntity summoner) {
			this(summoner, 400.0);
		}

		/**
		 * Used by summoning and by splits; the max health given here is written to the attribute
		 * and to current health before placement.
		 */
		public EntityCustom(LivingEntity summoner, double maxHealth) {
			this((EntityType<EntityCustom>) ModEntities.GIANT_DOG_2H.get(), summoner.m_9236_());
			this.setSummoner(summoner);
			this.m_21051_(ProcedureUtils.MAXHEALTH).m_22100_(maxHealth);
			this.m_21153_((float) maxHealth);
			// Placement also moves the dog and may break blocks, so it runs after the summoner is
			// set.
			this.summonPositionValid = moveToSummonTarget(summoner);
		}

		public boolean hasValidSummonPosition() {
			return this.summonPositionValid;
		}

		@Override
		public float m_6134_() {
			return ENTITY_SCALE;
		}

		/**
		 * Reads the MAXHEALTH attribute from ProcedureUtils first and falls back to the vanilla
		 * attribute only when the dog lacks it; split checks and halving use this value.
		 */
		private float getSplitMaxHealth() {
			AttributeInstance attr = this.m_21051_(ProcedureUtils.MAXHEALTH);
			if (attr != null) {
				return (float) attr.m_22135_();
			}
			return (float) this.m_21133_(Attributes.f_22276_);
		}

		public static AttributeSupplier.Builder createAttributes() {
			return PathfinderMob.m_21552_()
					.m_22268_(Attributes.f_22279_, 0.42)
					.m_22268_(ProcedureUtils.MAXHEALTH, 400.0)
					.m_22268_(Attributes.f_22281_, 30.0)
					.m_22268_(Attributes.f_22277_, 64.0)
					.m_22268_(Attributes.f_22278_, 0.5);
		}

		@Override
		protected void m_8099_() {
			this.f_21345_.m_25352_(1, new LeapAtTargetGoal(this, 0.85F));
			// Melee stays off while a player controls the dog, so the rider steers without the
			// goal pulling it to a target.
			this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.4, true) {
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
			this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
		}

		@Override
		protected SoundEvent m_7515_() {
			return SoundEvents.f_12619_;
		}

		@Override
		protected SoundEvent m_7975_(DamageSource source) {
			return SoundEvents.f_12621_;
		}

		@Override
		protected SoundEvent m_5592_() {
			return SoundEvents.f_12618_;
		}

		@Override
		protected float m_6121_() {
			return 2.0F;
		}

		/**
		 * When the parent interaction did not consume the click, only the summoner can mount the
		 * dog, and only on the server.
		 */
		@Override
		protected InteractionResult m_6071_(Player sourceentity, InteractionHand hand) {
			InteractionResult result = super.m_6071_(sourceentity, hand);
			if (result.m_19077_()) {
				return result;
			}
			if (!this.m_9236_().m_5776_() && this.isSummoner(sourceentity)) {
				return sourceentity.m_7998_(this, true) ? InteractionResult.SUCCESS : InteractionResult.PASS;
			}
			return result;
		}

		@Override
		public boolean m_7327_(Entity target) {
			// Attack attribute times a random factor from 0.8 up to 1.2, so the default 30 deals
			// about 24 to 36.
			float damage = (float) (this.m_21133_(Attributes.f_22281_)
					* (this.f_19796_.m_188501_() * 0.4F + 0.8F));
			return target.m_6469_(this.m_269291_().m_269333_(this), damage);
		}

		@Override
		public double m_6048_() {
			return this.m_20206_() + 0.35;
		}

		@Override
		public int m_8085_() {
			return 12;
		}

		@Override
		public boolean m_6469_(DamageSource source, float amount) {
			Entity attacker = source.m_7639_();
			Entity direct = source.m_7640_();
			// Hits caused directly or indirectly by the summoner or an ally are ignored entirely.
			if (this.isFriendlyDamage(attacker) || this.isFriendlyDamage(direct)) {
				return false;
			}
			if (!this.m_9236_().m_5776_()) {
				// A dog already splitting absorbs every hit: it reports success but takes no
				// damage and is held in place.
				if (this.splitTicks > 0) {
					this.m_21153_(Math.max(1.0F, this.m_21223_()));
					this.f_19802_ = Math.max(this.f_19802_, 5);
					this.m_20256_(Vec3.f_82478_);
					this.m_21573_().m_26573_();
					return true;
				}
				// A hit that would bring health to zero starts a split instead, as long as max
				// health is above 100. Example: at 400, the split leaves two dogs at 200, then
				// four at 100, and dogs at 100 die normally.
				if (this.getSplitMaxHealth() > 100.0F && this.m_21223_() - amount <= 0.0F) {
					this.startSplit();
					return true;
				}
			}
			return super.m_6469_(source, amount);
		}

		private boolean isFriendlyDamage(@Nullable Entity entity) {
			return entity != null && (this.isSummoner(entity) || this.m_7307_(entity));
		}

		private void startSplit() {
			// Repeat calls do not restart a split that is already counting.
			if (this.splitTicks == 0) {
				this.splitTicks = 1;
			}
			// Health is set to 1 so the dog survives until the split completes; target and
			// movement are cleared so it stands still.
			this.m_21153_(1.0F);
			this.m_20256_(Vec3.f_82478_);
			this.m_21573_().m_26573_();
			this.m_6710_(null);
			this.f_19802_ = Math.max(this.f_19802_, 20);
		}

		@Override
		public void m_6667_(DamageSource cause) {
			// Death reached by any other path is also turned into a split while max health is
			// above 100.
			if (!this.m_9236_().m_5776_() && this.getSplitMaxHealth() > 100.0F) {
				this.startSplit();
				return;
			}
			super.m_6667_(cause);
		}

		@Override
		public void m_142687_(Entity.RemovalReason reason) {
			super.m_142687_(reason);
			// The newest child goes with the parent when the removal reason passes m_146965_;
			// older children are not tracked.
			if (!this.m_9236_().m_5776_() && reason.m_146965_() && this.child != null && !this.child.m_213877_()) {
				this.child.m_146870_();
			}
		}

		@Override
		public void m_8119_() {
			LivingEntity owner = this.getSummoner();
			if (!this.m_9236_().m_5776_()) {
				// The owner may be briefly unresolved, so removal waits 200 ticks rather than
				// happening at once.
				if (owner == null) {
					this.missingOwnerTicks++;
					if (this.missingOwnerTicks > 200) {
						this.m_146870_();
					}
				} else {
					this.missingOwnerTicks = 0;
					// An owner that is dead, in another dimension, or a player without an active
					// Rinnegan ends the summon at once.
					if (!owner.m_6084_() || owner.m_9236_().m_46472_() != this.m_9236_().m_46472_()
							|| owner instanceof Player player && !hasActiveRinnegan(player)) {
						this.m_146870_();
					}
				}
			}

			super.m_8119_();

			// While splitting, the dog is pinned every tick after the parent tick so nothing moves
			// or retargets it.
			if (!this.m_9236_().m_5776_() && this.splitTicks > 0) {
				this.m_21153_(Math.max(1.0F, this.m_21223_()));
				this.m_20256_(Vec3.f_82478_);
				this.m_21573_().m_26573_();
				this.m_6710_(null);
				this.f_19802_ = Math.max(this.f_19802_, 5);
				this.splitTicks++;
				// splitTicks starts at 1, so the split completes 19 ticks after it starts.
				if (this.splitTicks >= 20) {
					// Halves the current max health. Example: 400 becomes 200 for this dog, and
					// the child is built with 200.
					float maxHealth = this.getSplitMaxHealth() * 0.5F;
					this.m_21051_(ProcedureUtils.MAXHEALTH).m_22100_(maxHealth);
					this.m_21153_(maxHealth);
					this.splitTicks = 0;
					this.child = this.createChild(maxHealth);
					if (this.child != null) {
						// The child's constructor ran its own placement search, but it is moved
						// onto the parent here and copies the parent's rotation and target.
						this.child.m_20359_(this);
						this.child.f_20883_ = this.f_20883_;
						this.child.f_20885_ = this.f_20885_;
						this.child.m_6710_(this.m_5448_());
						this.m_9236_().m_7967_(this.child);
					}
				}
			}

			// Zeroes f_19789_ after each tick so it never carries over into the next.
			this.f_19789_ = 0.0F;
		}

		private static boolean hasActiveRinnegan(Player player) {
			// Checks only the active dojutsu slot; a Rinnegan held anywhere else does not count.
			DojutsuSlotInventory.StackRef ref = DojutsuSlotInventory.getActiveRef(player);
			return ref != null && ref.get().m_41720_() instanceof ItemRinnegan.Base;
		}

		@Override
		protected void m_7324_(Entity entity) {
			// Any living entity that is not the summoner takes 5 damage each time it is pushed
			// against the dog on the server.
			if (!this.m_9236_().m_5776_() && entity instanceof LivingEntity && !this.isSummoner(entity)) {
				entity.m_6469_(this.m_269291_().m_269333_(this), 5.0F);
			}
			super.m_7324_(entity);
		}

		@Nullable
		private EntityCustom createChild(float health) {
			LivingEntity summoner = this.getSummoner();
			// A child needs a summoner and a server level; otherwise no split copy is made.
			return summoner != null && this.m_9236_() instanceof ServerLevel
					? new EntityCustom(summoner, health)
					: null;
		}

		@Override
		public boolean couldBreakBlocks() {
			return QuavivelTerrainRules.allows(this.m_9236_(), QuavivelTerrainRules.Group.JUTSUS);
		}

		private boolean moveToSummonTarget(LivingEntity summoner) {
			Vec3 eye = summoner.m_146892_();
			Vec3 look = summoner.m_20154_();
			Vec3 flatLook = new Vec3(look.f_82479_, 0.0, look.f_82481_);
			// When the summoner looks almost straight up or down, the horizontal look is near
			// zero, so the yaw is used for direction instead.
			if (flatLook.m_82556_() < 0.0001) {
				flatLook = Vec3.m_82498_(0.0F, summoner.m_146908_());
				flatLook = new Vec3(flatLook.f_82479_, 0.0, flatLook.f_82481_);
			}
			flatLook = flatLook.m_82541_();
			Vec3 preferred = this.findPreferredSummonPoint(summoner, eye, flatLook);
			Vec3 safe = this.findSafeSummonPosition(summoner, preferred, flatLook);
			if (safe == null) {
				return false;
			}
			this.clearSoftObstructionsAt(safe.f_82479_, safe.f_82480_, safe.f_82481_);
			// Faces the dog back toward the summoner by turning the summoner's yaw 180 degrees.
			this.m_7678_(safe.f_82479_, safe.f_82480_, safe.f_82481_, Mth.m_14177_(summoner.m_146908_() - 180.0F), 0.0F);
			this.m_20256_(Vec3.f_82478_);
			this.m_6853_(true);
			// Reports whether the final spot is free with no soft clearing allowed, after any
			// breakable blocks there were removed.
			return this.canOccupyAt(safe.f_82479_, safe.f_82480_, safe.f_82481_, false);
		}

		private Vec3 findPreferredSummonPoint(LivingEntity summoner, Vec3 eye, Vec3 flatLook) {
			// Casts 10 blocks ahead from the eyes; on a block hit it backs off 4.25 from the hit
			// point so the wide body stays clear of the wall, and with no hit it uses 7 blocks
			// ahead of the feet.
			Vec3 end = eye.m_82549_(flatLook.m_82490_(10.0));
			BlockHitResult hit = summoner.m_9236_().m_45547_(new ClipContext(
					eye,
					end,
					ClipContext.Block.COLLIDER,
					ClipContext.Fluid.NONE,
					summoner));
			if (hit.m_6662_() == HitResult.Type.BLOCK) {
				return hit.m_82450_().m_82546_(flatLook.m_82490_(4.25));
			}
			return summoner.m_20182_().m_82549_(flatLook.m_82490_(7.0));
		}

		@Nullable
		private Vec3 findSafeSummonPosition(LivingEntity summoner, Vec3 preferred, Vec3 flatLook) {
			Vec3 right = new Vec3(-flatLook.f_82481_, 0.0, flatLook.f_82479_);
			// 8 forward offsets times 9 side offsets give 72 candidates, tried nearest first; the
			// first fully free spot is returned at once.
			double[] forwardSteps = {0.0, -2.0, 2.0, -4.0, 4.0, -6.0, 6.0, -8.0};
			double[] sideSteps = {0.0, 3.0, -3.0, 6.0, -6.0, 9.0, -9.0, 12.0, -12.0};
			Vec3 bestSoftClear = null;
			double bestScore = Double.MAX_VALUE;
			for (double forward : forwardSteps) {
				for (double side : sideSteps) {
					Vec3 candidate = preferred.m_82549_(flatLook.m_82490_(forward))
							.m_82549_(right.m_82490_(side));
					Vec3 fit = this.findBestYFit(candidate.f_82479_, candidate.f_82481_, summoner.m_20186_(), false);
					if (fit != null) {
						return fit;
					}
					Vec3 softFit = this.findBestYFit(candidate.f_82479_, candidate.f_82481_, summoner.m_20186_(), true);
					if (softFit != null) {
						// Soft-clear spots are scored by squared distance to the preferred point
						// plus 8 per block of height difference. Example: 3 to the side and 2 up
						// scores 9 + 4 + 16 = 29.
						double score = softFit.m_82557_(preferred) + Math.abs(softFit.f_82480_ - summoner.m_20186_()) * 8.0;
						if (score < bestScore) {
							bestScore = score;
							bestSoftClear = softFit;
						}
					}
				}
			}
			if (bestSoftClear != null) {
				return bestSoftClear;
			}

			// Last resort: only the perimeter points of square rings of radius 8, 12 and 16,
			// stepping 4, 6 and 8, which is 16 points per ring; these accept only fully free
			// spots.
			BlockPos base = summoner.m_20183_();
			int[] rings = {8, 12, 16};
			for (int radius : rings) {
				for (int dx = -radius; dx <= radius; dx += Math.max(4, radius / 2)) {
					for (int dz = -radius; dz <= radius; dz += Math.max(4, radius / 2)) {
						if (Math.abs(dx) != radius && Math.abs(dz) != radius) {
							continue;
						}
						double x = base.m_123341_() + dx + 0.5;
						double z = base.m_123343_() + dz + 0.5;
						Vec3 fit = this.findBestYFit(x, z, summoner.m_20186_(), false);
						if (fit != null) {
							return fit;
						}
					}
				}
			}
			return null;
		}

		@Nullable
		private Vec3 findBestYFit(double x, double z, double aroundY, boolean allowSoftClear) {
			int baseY = Mth.m_14107_(aroundY);
			// Scans from 5 above to 7 below the summoner's Y, top first, and falls back to the top
			// of the heightmap column.
			for (int dy = 5; dy >= -7; dy--) {
				double y = baseY + dy;
				double surfaceY = this.snapToGroundY(x, y, z, allowSoftClear);
				if (!Double.isNaN(surfaceY) && this.canOccupyAt(x, surfaceY, z, allowSoftClear)) {
					return new Vec3(x, surfaceY, z);
				}
			}
			int hx = Mth.m_14107_(x);
			int hz = Mth.m_14107_(z);
			int surface = this.m_9236_().m_6924_(
					Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
					hx,
					hz);
			if (this.canOccupyAt(x, surface, z, allowSoftClear)) {
				return new Vec3(x, surface, z);
			}
			return null;
		}

		private double snapToGroundY(double x, double y, double z, boolean allowSoftClear) {
			int bx = Mth.m_14107_(x);
			int bz = Mth.m_14107_(z);
			// Searches down from 2 above the given Y to 6 below it, never below the level's
			// minimum build height plus 1, for a cell resting on a collidable block; NaN means no
			// such cell.
			int start = Mth.m_14107_(y) + 2;
			int min = Math.max(this.m_9236_().m_141937_() + 1, Mth.m_14107_(y) - 6);
			for (int by = start; by >= min; by--) {
				BlockPos feet = new BlockPos(bx, by, bz);
				BlockState below = this.m_9236_().m_8055_(feet.m_7495_());
				if (below.m_60812_(this.m_9236_(), feet.m_7495_()).m_83281_()) {
					continue;
				}
				if (this.canOccupyAt(x, by, z, allowSoftClear)) {
					return by;
				}
			}
			return Double.NaN;
		}

		private boolean canOccupyAt(double x, double y, double z, boolean allowSoftClear) {
			AABB box = this.summonCollisionBox(x, y, z);
			if (this.m_9236_().m_45756_(this, box)) {
				return true;
			}
			return allowSoftClear && this.canSoftClearObstructions(box);
		}

		private AABB summonCollisionBox(double x, double y, double z) {
			// Box at least 2.45 to each side and 6.9 tall, or the scaled dimensions if larger.
			double half = Math.max(2.45, this.m_20205_() * 0.5 + 0.05);
			double height = Math.max(6.9, this.m_20206_() + 0.1);
			return new AABB(
					x - half,
					y,
					z - half,
					x + half,
					y + height,
					z + half);
		}

		/**
		 * A box qualifies only if terrain rules allow jutsu changes, every collidable block in it
		 * is breakable, and at least one such block exists.
		 */
		private boolean canSoftClearObstructions(AABB box) {
			if (!QuavivelTerrainRules.allows(this.m_9236_(), QuavivelTerrainRules.Group.JUTSUS)) {
				return false;
			}
			boolean foundBreakable = false;
			for (BlockPos pos : ProcedureUtils.getNonAirBlocks(this.m_9236_(), box, true)) {
				BlockState state = this.m_9236_().m_8055_(pos);
				if (state.m_60812_(this.m_9236_(), pos).m_83281_()) {
					continue;
				}
				if (!EntitySummonAnimal.Base.isBreakable(state)) {
					return false;
				}
				foundBreakable = true;
			}
			return foundBreakable;
		}

		private void clearSoftObstructionsAt(double x, double y, double z) {
			if (!QuavivelTerrainRules.allows(this.m_9236_(), QuavivelTerrainRules.Group.JUTSUS)) {
				return;
			}
			AABB box = this.summonCollisionBox(x, y, z);
			for (BlockPos pos : ProcedureUtils.getNonAirBlocks(this.m_9236_(), box, true)) {
				BlockState state = this.m_9236_().m_8055_(pos);
				if (state.m_60812_(this.m_9236_(), pos).m_83281_()) {
					continue;
				}
				if (EntitySummonAnimal.Base.isBreakable(state)) {
					// Breakable blocks are destroyed, with the drop flag true for about 15 percent
					// of them.
					this.m_9236_().m_46961_(pos, this.f_19796_.m_188501_() < 0.15F);
				}
			}
		}
	}
}
