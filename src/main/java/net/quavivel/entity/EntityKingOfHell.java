/*
 * Defines a stationary summoned entity that drains a resource from its summoner to stay alive,
 * heals the summoner or an allied player, and fades out when dismissed. The summoning constructor
 * looks for a free spot near where the summoner is aiming and records it as an anchor; every later
 * server pass snaps the entity back to that spot. The server-side update charges the summoner,
 * picks a healing target, advances the arm animation and applies healing once the arms are open.
 * Animation and target state lives in synced data so both sides read the same values, and the tag
 * methods persist it. A separate event hook cancels damage events for any entity whose m_20202_ is
 * this entity type.
 */
package net.quavivel.entity;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.Chakra;
import net.quavivel.Particles;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemRinnegan;
import net.quavivel.procedure.ProcedureUtils;

public class EntityKingOfHell {

	private EntityKingOfHell() {

	}

	public static class EntityCustom extends PathfinderMob {

		/**
		 * Synced counters and flags shared between the server logic and any client rendering; AGE,
		 * DEATH_TICKS and HEALING_SWING_TICKS are all written to and restored from the entity tag.
		 */
		private static final EntityDataAccessor<Integer> AGE = SynchedEntityData
			.m_135353_(EntityCustom.class, EntityDataSerializers.f_135028_);
		private static final EntityDataAccessor<Boolean> ARMS_OPEN = SynchedEntityData
			.m_135353_(EntityCustom.class, EntityDataSerializers.f_135035_);
		private static final EntityDataAccessor<Integer> DEATH_TICKS = SynchedEntityData
			.m_135353_(EntityCustom.class, EntityDataSerializers.f_135028_);
		private static final EntityDataAccessor<Integer> HEALING_SWING_TICKS = SynchedEntityData
			.m_135353_(EntityCustom.class, EntityDataSerializers.f_135028_);
		private static final EntityDataAccessor<Optional<UUID>> SUMMONER_UUID = SynchedEntityData
			.m_135353_(EntityCustom.class, EntityDataSerializers.f_135041_);
		private static final EntityDataAccessor<Optional<UUID>> HEALING_UUID = SynchedEntityData
			.m_135353_(EntityCustom.class, EntityDataSerializers.f_135041_);
		/**
		 * The arms open at half the swing length, so ARM_OPEN_TICK is 20 / 2 = 10.
		 */
		private static final int ARM_SWING_ANIMATION_END = 20;
		private static final int ARM_OPEN_TICK = ARM_SWING_ANIMATION_END / 2;

		/**
		 * This cost is charged to the summoner every 20 counts of f_19797_. It keeps
		 * Double.MAX_VALUE when the entity is built without a summoner or loaded from a tag
		 * without "chakraUsage".
		 */
		private double chakraUsage = Double.MAX_VALUE;
		/**
		 * Holds the result of moveToSummonTarget. It stays true for entities built without a
		 * summoner.
		 */
		private boolean summonPositionValid = true;
		private double anchorX;
		private double anchorY;
		private double anchorZ;
		private float anchorYaw;
		/**
		 * Set once the anchor fields hold a real position. enforceAnchor fills the fields from the
		 * current position the first time it runs without one.
		 */
		private boolean hasAnchor;

		/**
		 * enforceAnchor sets f_19794_ and m_20242_ again on every pass, so the values here only
		 * cover the time before the first update.
		 */
		public EntityCustom(EntityType<? extends EntityCustom> type, Level world) {
			super(type, world);
			this.f_21364_ = 0;
			this.f_19794_ = true;
			this.m_20242_(true);
			this.m_20331_(true);
			this.m_21530_();
		}

		public EntityCustom(Level world) {
			this(ModEntities.KING_OF_HELL.get(), world);
		}

		/**
		 * Reads the per-use cost from ItemRinnegan for this player, then delegates to the summoner
		 * constructor.
		 */
		public EntityCustom(Player player) {
			this(player, ItemRinnegan.getNarakaPathChakraUsage(player));
		}

		/**
		 * The summoner must be recorded before placement. If no free spot is found, the entity
		 * keeps whatever position the base constructor gave it, and only hasValidSummonPosition
		 * reports the failure.
		 */
		public EntityCustom(LivingEntity summoner, double chakraUsage) {
			this(summoner.m_9236_());
			setSummoner(summoner);
			this.chakraUsage = chakraUsage;
			this.summonPositionValid = moveToSummonTarget(summoner);
		}

		public static AttributeSupplier.Builder createAttributes() {
			AttributeSupplier.Builder builder = PathfinderMob.m_21552_();
			builder.m_22268_(Attributes.f_22276_, 1024);
			builder.m_22268_(Attributes.f_22279_, 0);
			builder.m_22268_(Attributes.f_22278_, 100);
			return builder;
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			this.f_19804_.m_135372_(AGE, 0);
			this.f_19804_.m_135372_(ARMS_OPEN, false);
			this.f_19804_.m_135372_(DEATH_TICKS, 0);
			this.f_19804_.m_135372_(HEALING_SWING_TICKS, 0);
			this.f_19804_.m_135372_(SUMMONER_UUID, Optional.empty());
			this.f_19804_.m_135372_(HEALING_UUID, Optional.empty());
		}

		public int getAge() {
			return this.f_19804_.m_135370_(AGE);
		}

		private void setAge(int age) {
			this.f_19804_.m_135381_(AGE, age);
		}

		public boolean isArmsOpen() {
			return this.f_19804_.m_135370_(ARMS_OPEN);
		}

		private void setArmsOpen(boolean armsOpen) {
			this.f_19804_.m_135381_(ARMS_OPEN, armsOpen);
		}

		public int getDeathTicks() {
			return this.f_19804_.m_135370_(DEATH_TICKS);
		}

		private void setDeathTicks(int deathTicks) {
			this.f_19804_.m_135381_(DEATH_TICKS, deathTicks);
		}

		private int getHealingSwingTicks() {
			return this.f_19804_.m_135370_(HEALING_SWING_TICKS);
		}

		private void setHealingSwingTicks(int healingSwingTicks) {
			this.f_19804_.m_135381_(HEALING_SWING_TICKS, healingSwingTicks);
		}

		public boolean hasValidSummonPosition() {
			return this.summonPositionValid;
		}

		/**
		 * Calling this again while DEATH_TICKS is above zero does nothing, so the fade-out counter
		 * is never restarted. Clearing the healing target first lets that entity go before the
		 * countdown begins.
		 */
		public void beginDismissing() {
			if (getDeathTicks() > 0)
				return;
			setHealingEntity(null);
			setArmsOpen(false);
			setDeathTicks(1);
			this.m_20256_(Vec3.f_82478_);
			enforceAnchor();
		}

		@Nullable
		public UUID getSummonerId() {
			return this.f_19804_.m_135370_(SUMMONER_UUID).orElse(null);
		}

		private void setSummoner(LivingEntity summoner) {
			this.f_19804_.m_135381_(SUMMONER_UUID, Optional.of(summoner.m_20148_()));
		}

		/**
		 * Resolves the stored UUID through ProcedureUtils. It yields null when no id is stored,
		 * when the lookup finds nothing, or when the match is not a LivingEntity.
		 */
		@Nullable
		private LivingEntity getSummoner() {
			UUID uuid = getSummonerId();
			Entity entity = uuid == null ? null : ProcedureUtils.getEntityFromUUID(this.m_9236_(), uuid);
			return entity instanceof LivingEntity livingEntity ? livingEntity : null;
		}

		@Nullable
		private LivingEntity getHealingPlayer() {
			UUID uuid = this.f_19804_.m_135370_(HEALING_UUID).orElse(null);
			Entity entity = uuid == null ? null : ProcedureUtils.getEntityFromUUID(this.m_9236_(), uuid);
			return entity instanceof LivingEntity livingEntity ? livingEntity : null;
		}

		/**
		 * Passing null releases the current target only if its m_20202_ is this entity, then
		 * resets the swing to 0 with arms closed. A non-null target restarts the swing at 1 and
		 * plays the spawn sound, and it replaces any previous target without releasing it.
		 */
		public void setHealingEntity(@Nullable LivingEntity entity) {
			if (entity == null) {
				LivingEntity currentEntity = getHealingPlayer();
				if (currentEntity != null && currentEntity.m_20202_() == this)
					currentEntity.m_8127_();
				this.f_19804_.m_135381_(HEALING_UUID, Optional.empty());
				setHealingSwingTicks(0);
				setArmsOpen(false);
				return;
			}
			this.f_19804_.m_135381_(HEALING_UUID, Optional.of(entity.m_20148_()));
			setHealingSwingTicks(1);
			setArmsOpen(false);
			this.m_21011_(InteractionHand.MAIN_HAND, true);
			this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.KOH_SPAWN.get(),
				SoundSource.NEUTRAL, 1, 1);
		}

		/**
		 * One animation step per server pass. Ticks climb by one from 1 while below 10, with the
		 * arms kept closed. When a pass finds the value at 10 or more, it clamps to 10 and opens
		 * the arms. Starting from 1, the arms therefore open on the tenth call.
		 */
		private void updateHealingAnimation() {
			if (getHealingPlayer() == null) {
				setHealingSwingTicks(0);
				setArmsOpen(false);
				return;
			}
			int swingTicks = getHealingSwingTicks();
			if (swingTicks <= 0) {
				setHealingSwingTicks(1);
				setArmsOpen(false);
				return;
			}
			if (swingTicks < ARM_OPEN_TICK) {
				setHealingSwingTicks(swingTicks + 1);
				setArmsOpen(false);
				return;
			}
			setHealingSwingTicks(ARM_OPEN_TICK);
			setArmsOpen(true);
		}

		@Override
		protected void m_8099_() {
		}

		/**
		 * Returns false on every call and never defers to the superclass.
		 */
		@Override
		public boolean m_6469_(DamageSource source, float amount) {
			return false;
		}

		@Override
		public void m_8119_() {
			// Age is bumped before super runs, so the first server pass sees age 1 and plays the
			// spawn sound exactly once. A value restored from a tag is continued rather than
			// restarted.
			setAge(getAge() + 1);
			super.m_8119_();

			// Pins the entity to its anchor after super has had a chance to move it.
			enforceAnchor();

			this.m_20256_(Vec3.f_82478_);
			this.f_19789_ = 0;

			if (this.m_9236_() instanceof ServerLevel world) {
				if (getAge() == 1) {
					world.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.KOH_SPAWN.get(),
						SoundSource.NEUTRAL, 1, 1);
				}

				// Flame particles are emitted on every server pass, including during the fade-out.
				// They spread a quarter of the entity's width on x and z.
				Particles.spawnParticle(this.m_9236_(), Particles.Types.FLAME, this.m_20185_(), this.m_20186_(),
					this.m_20189_(), 100, m_20205_() / 4, 0.2, m_20205_() / 4, 0, 0, 0,
					new int[] { 0x80404080, 30 });

				// Fading out bypasses the summoner and healing logic entirely. The counter runs
				// from 1 past 60, so m_146870_ is called on the pass that moves it from 60 to 61.
				if (getDeathTicks() > 0) {
					setDeathTicks(getDeathTicks() + 1);
					if (getDeathTicks() > 60)
						this.m_146870_();
					return;
				}

				// The conditions short-circuit in order: a missing summoner, or one that fails
				// m_6084_, dismisses at once. The cost is charged only when f_19797_ is a multiple
				// of 20, and a failed consume also dismisses.
				LivingEntity summoner = getSummoner();
				if (summoner == null || !summoner.m_6084_() || (f_19797_ % 20 == 0
					&& !Chakra.pathway(summoner).consume(this.chakraUsage))) {
					beginDismissing();
					return;
				}

				// The summoner is picked as the target automatically only when its m_21223_ drops
				// below 4, nothing is being healed, and the arms are closed.
				if (summoner.m_21223_() < 4 && getHealingPlayer() == null && !isArmsOpen())
					setHealingEntity(summoner);

				updateHealingAnimation();

				if (isArmsOpen())
					rejuvenatePlayer();
			}
		}

		/**
		 * Called only while the arms are open. If the target is gone, the arms close. If it fails
		 * m_6084_, it is fully released. Otherwise it is linked with m_7998_ unless its m_20202_
		 * is already this entity.
		 */
		private void rejuvenatePlayer() {
			LivingEntity healingPlayer = getHealingPlayer();
			if (healingPlayer == null) {
				setArmsOpen(false);
				return;
			}
			if (!healingPlayer.m_6084_()) {
				setHealingEntity(null);
				return;
			}
			if (healingPlayer.m_20202_() != this)
				healingPlayer.m_7998_(this, true);
			if (this.m_9236_() instanceof ServerLevel world) {
				world.m_8767_(
					ParticleTypes.f_123750_, healingPlayer.m_20185_(),
					healingPlayer.m_20186_() + healingPlayer.m_20206_() * 0.55, healingPlayer.m_20189_(), 1,
					0.18, 0.16, 0.18, 0.01);
			}
			// The effect (duration 160, amplifier 4) and the 0.2 from m_5634_ are applied again on
			// every server pass while the arms stay open.
			healingPlayer.m_21219_();
			healingPlayer.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 160, 4, false, false));
			healingPlayer.m_5634_(0.2F);
			if (healingPlayer instanceof Player player)
				player.m_20260_(false);
			// Healing ends once m_21223_ reaches m_21233_. The target is detached, and the data is
			// cleared so the next target can be chosen.
			if (healingPlayer.m_21223_() >= healingPlayer.m_21233_()) {
				healingPlayer.m_8127_();
				setHealingEntity(null);
			}
		}

		/**
		 * Only the server side handles this, when the f_46443_ flag is false. Healing starts only
		 * if the entity is not fading, has no current target, and the player is the summoner or
		 * either side's m_7307_ accepts the other. Every other case falls through to super.
		 */
		@Override
		protected InteractionResult m_6071_(Player player, InteractionHand hand) {
			LivingEntity summoner = getSummoner();
			if (!this.m_9236_().f_46443_ && getDeathTicks() <= 0 && getHealingPlayer() == null && summoner != null
				&& (player.equals(summoner) || player.m_7307_(summoner) || summoner.m_7307_(player))) {
				setHealingEntity(player);
				return InteractionResult.CONSUME;
			}
			return super.m_6071_(player, hand);
		}

		@Override
		public double m_6048_() {
			return 0.2;
		}

		@Override
		public boolean m_5829_() {
			return true;
		}

		@Override
		public boolean m_6094_() {
			return false;
		}

		@Override
		protected void m_7324_(Entity collidedEntity) {
		}

		/**
		 * Aims 4 blocks along the summoner's view. With no block hit, the look vector is scaled by
		 * 4 on x and z and 0 on y, so looking straight along +x gives a point 4 blocks ahead. The
		 * height search always starts from the summoner's own Y.
		 */
		private boolean moveToSummonTarget(LivingEntity summoner) {
			HitResult hitResult = ProcedureUtils.objectEntityLookingAt(summoner, 4, false);
			Vec3 targetPosition;
			if (hitResult instanceof BlockHitResult blockHitResult && blockHitResult.m_6662_() != HitResult.Type.MISS)
				targetPosition = Vec3.m_82539_(blockHitResult.m_82425_());
			else
				targetPosition = summoner.m_20182_().m_82549_(summoner.m_20154_().m_82542_(4, 0, 4));

			Vec3 safePosition = findSafeSurface(targetPosition.f_82479_, targetPosition.f_82481_, summoner.m_20186_());
			if (safePosition == null)
				return false;
			// Subtracting 180 turns the entity back toward the summoner. For example, a summoner
			// yaw of 90 gives -90.
			float yaw = summoner.m_146908_() - 180;
			this.m_7678_(safePosition.f_82479_, safePosition.f_82480_, safePosition.f_82481_, yaw, 0);
			this.f_20883_ = yaw;
			this.f_20885_ = yaw;
			this.m_20256_(Vec3.f_82478_);
			anchorCurrentPosition();
			return true;
		}

		/**
		 * Tries 14 heights, from 5 above to 8 below referenceY, highest first. For each one it
		 * snaps to ground and checks the box from canOccupyAt. It returns null when every
		 * candidate fails.
		 */
		@Nullable
		private Vec3 findSafeSurface(double x, double z, double referenceY) {
			for (int offset = 5; offset >= -8; offset--) {
				double y = snapToGroundY(x, referenceY + offset, z);
				if (canOccupyAt(x, y, z))
					return new Vec3(x, y, z);
			}
			return null;
		}

		/**
		 * Scans block positions from y+3 down to y-10 in this column. Blocks whose shape passes
		 * the m_83281_ test are skipped. The first other block sets the height as its block Y plus
		 * the shape's Y-axis value. For y = 69, rows 72 down to 59 are checked. If none qualifies,
		 * y is returned unchanged.
		 */
		private double snapToGroundY(double x, double y, double z) {
			int startY = BlockPos.m_274561_(x, y + 3, z).m_123342_();
			int minY = BlockPos.m_274561_(x, y - 10, z).m_123342_();
			for (int blockY = startY; blockY >= minY; blockY--) {
				BlockPos blockPos = BlockPos.m_274561_(x, blockY, z);
				VoxelShape collisionShape = this.m_9236_().m_8055_(blockPos)
					.m_60812_(this.m_9236_(), blockPos);
				if (collisionShape.m_83281_())
					continue;
				return blockPos.m_123342_() + collisionShape.m_83297_(Direction.Axis.Y);
			}
			return y;
		}

		private void anchorCurrentPosition() {
			this.anchorX = this.m_20185_();
			this.anchorY = this.m_20186_();
			this.anchorZ = this.m_20189_();
			this.anchorYaw = this.m_146908_();
			this.hasAnchor = true;
		}

		// Keeps the entity pinned at its anchor, motionless and without navigation or target
		private void enforceAnchor() {
			if (!this.hasAnchor)
				anchorCurrentPosition();
			this.f_19794_ = true;
			this.m_20242_(true);
			this.m_20256_(Vec3.f_82478_);
			this.f_19789_ = 0;
			this.m_21573_().m_26573_();
			this.m_6710_(null);
			double distanceSquared = (this.m_20185_() - this.anchorX) * (this.m_20185_() - this.anchorX)
				+ (this.m_20186_() - this.anchorY) * (this.m_20186_() - this.anchorY)
				+ (this.m_20189_() - this.anchorZ) * (this.m_20189_() - this.anchorZ);
			// The small threshold skips the reposition when the entity already sits at the anchor,
			// so yaw and body angles are reset only after real drift.
			if (distanceSquared > 1.0E-6) {
				this.m_7678_(this.anchorX, this.anchorY, this.anchorZ, this.anchorYaw, 0);
				this.f_20883_ = this.anchorYaw;
				this.f_20885_ = this.anchorYaw;
			}
			this.m_6853_(true);
		}

		/**
		 * The box is 5 wide on x and z, centred on the point, and 4.8 tall from y upward. It is
		 * checked against the level with this entity passed in.
		 */
		private boolean canOccupyAt(double x, double y, double z) {
			AABB box = new AABB(x - 2.5, y, z - 2.5, x + 2.5, y + 4.8, z + 2.5);
			return this.m_9236_().m_45756_(this, box);
		}

		@Override
		public void m_7378_(CompoundTag compound) {
			super.m_7378_(compound);
			setAge(compound.m_128451_("age"));
			setDeathTicks(compound.m_128451_("deathTicks"));
			setHealingSwingTicks(compound.m_128451_("healingSwingTicks"));
			// A missing key restores the same Double.MAX_VALUE default that the summonerless
			// constructors leave.
			this.chakraUsage = compound.m_128441_("chakraUsage") ? compound.m_128459_("chakraUsage")
				: Double.MAX_VALUE;
			// A saved anchor is re-applied immediately, so a loaded entity returns to its anchor
			// before its first update. Without one, the next enforceAnchor adopts the loaded
			// position.
			if (compound.m_128471_("hasAnchor")) {
				this.anchorX = compound.m_128459_("anchorX");
				this.anchorY = compound.m_128459_("anchorY");
				this.anchorZ = compound.m_128459_("anchorZ");
				this.anchorYaw = compound.m_128457_("anchorYaw");
				this.hasAnchor = true;
				enforceAnchor();
			}
			if (compound.m_128403_("summoner"))
				this.f_19804_.m_135381_(SUMMONER_UUID, Optional.of(compound.m_128342_("summoner")));
			if (compound.m_128403_("healingPlayer"))
				this.f_19804_.m_135381_(HEALING_UUID, Optional.of(compound.m_128342_("healingPlayer")));
		}

		@Override
		public void m_7380_(CompoundTag compound) {
			super.m_7380_(compound);
			compound.m_128405_("age", getAge());
			compound.m_128405_("deathTicks", getDeathTicks());
			compound.m_128405_("healingSwingTicks", getHealingSwingTicks());
			compound.m_128347_("chakraUsage", this.chakraUsage);
			// The anchor coordinates are written only when hasAnchor is true, matching the guarded
			// read on load.
			compound.m_128379_("hasAnchor", this.hasAnchor);
			if (this.hasAnchor) {
				compound.m_128347_("anchorX", this.anchorX);
				compound.m_128347_("anchorY", this.anchorY);
				compound.m_128347_("anchorZ", this.anchorZ);
				compound.m_128350_("anchorYaw", this.anchorYaw);
			}
			UUID healingPlayerUUID = this.f_19804_.m_135370_(HEALING_UUID).orElse(null);
			if (healingPlayerUUID != null)
				compound.m_128362_("healingPlayer", healingPlayerUUID);
			UUID summonerUUID = getSummonerId();
			if (summonerUUID != null)
				compound.m_128362_("summoner", summonerUUID);
		}

	}

	/**
	 * Both listeners run at HIGHEST priority. The same check covers the attack event and the hurt
	 * event.
	 */
	@Mod.EventBusSubscriber(modid = "voidscythe")
	public static class RiderDamageRedirectHook {

		@SubscribeEvent(priority = EventPriority.HIGHEST)
		public static void onRiderAttacked(LivingAttackEvent event) {
			redirect(event.getEntity(), event);
		}

		@SubscribeEvent(priority = EventPriority.HIGHEST)
		public static void onRiderHurt(LivingHurtEvent event) {
			redirect(event.getEntity(), event);
		}

		/**
		 * Skipped whenever the level's m_5776_ is true. Otherwise any entity whose m_20202_ is an
		 * EntityCustom, such as a target linked by rejuvenatePlayer, has the event cancelled.
		 */
		private static void redirect(LivingEntity rider, Event event) {
			if (rider.m_9236_().m_5776_())
				return;
			if (rider.m_20202_() instanceof EntityCustom)
				event.setCanceled(true);
		}

	}

}
