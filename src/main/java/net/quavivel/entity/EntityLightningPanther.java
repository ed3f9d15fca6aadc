/*
 * Defines a summoned lightning panther that a player spawns through the nested Jutsu callback when
 * the charged power reaches at least 1. On the server, EC follows whatever block or entity its
 * owner is looking at, re-aiming every tenth count of f_19797_. It strikes living entities along
 * its current motion with damage scaled by power, and removes itself when the owner is gone or
 * after a power-based count. Power, the water flag and the owner id and UUID are synced values
 * that set its size, visual scale and damage. They are also written to and read back from saved
 * data.
 */
package net.quavivel.entity;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureUtils;
import net.quavivel.vfx.NydoPersistentVfxSource;
import net.quavivel.vfx.NydoVfx;
import net.quavivel.vfx.nydoraiton.NydoRaitonVfx;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Only holds EC and its callback; the private constructor at the end keeps it from being
 * instantiated.
 */
public class EntityLightningPanther {

	/**
	 * Rejects all damage and effects and is never pushed. Its size is recomputed whenever power or
	 * the water flag changes, on either side.
	 */
	public static class EC extends PathfinderMob implements ItemJutsu.IJutsu, GeoEntity, NydoPersistentVfxSource {

		private static final double SPEED = 2;
		private static final RawAnimation RUN = RawAnimation.begin().thenLoop("run");
		private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
		private static final float BASE_WIDTH = 1.2f;
		private static final float BASE_HEIGHT = 1.75f;
		/**
		 * Upper bound for power, shared by setPower and Jutsu.getMaxPower, so a charge above 5 is
		 * stored as 5.
		 */
		private static final float MAX_POWER = 5.0f;
		/**
		 * Size grows with power only up to 2.25, so powers 2.25 to 5 share one collision size but
		 * still differ in damage and lifetime.
		 */
		private static final float MAX_COLLISION_SCALE = 2.25f;
		private static final EntityDataAccessor<Float> POWER = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135029_);
		private static final EntityDataAccessor<Boolean> WATER_BOOST = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135035_);
		/**
		 * -1 until setOwner runs, so a lookup by this id finds nothing before then.
		 */
		private static final EntityDataAccessor<Integer> OWNER_ID = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
		/**
		 * Kept alongside OWNER_ID so the owner can be checked, and found again on the server when
		 * the numeric id no longer matches.
		 */
		private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135041_);

		/**
		 * Block the panther steers toward; null means no target, and a new one is sought on the
		 * next tenth count.
		 */
		@Nullable
		private BlockPos destPos;
		/**
		 * Position recorded when destPos was chosen; isDestOnPath compares against it and it is
		 * not saved.
		 */
		@Nullable
		private Vec3 startVec;
		/**
		 * Server-only flag so the tracking visual effect is started once and replayNydoVfx knows
		 * whether there is anything to resend.
		 */
		private boolean nydoRaitonVfxStarted;

		private final AnimatableInstanceCache geckoCache = GeckoLibUtil.createInstanceCache(this);

		public EC(final EntityType<? extends EC> entityTypeIn, final Level worldIn) {
			super(entityTypeIn, worldIn);
			m_21530_();
			m_20242_(false);
			f_19794_ = false;
			m_274367_(1.0f);
			f_21364_ = 0;
		}

		public EC(final Level worldIn) {
			this(ModEntities.LIGHTNING_PANTHER.get(), worldIn);
		}

		/**
		 * Spawns just ahead of the player along the look vector's horizontal part, at the player's
		 * feet height. For power 2 the scale is 2, width 2.4, and with m_20205_() at 0.6 the
		 * distance is 1.2 + 0.3 + 0.6 = 2.1, which is above the 1.5 floor.
		 */
		public EC(final Player player, final float power) {
			this(player.m_9236_());
			// Owner and power must be set before the size-based spawn distance is computed, since
			// setPower also refreshes the dimensions.
			setOwner(player);
			setPower(power);
			final Vec3 look = player.m_20252_(1.0f);
			final float collisionScale = Mth.m_14036_(power, 1.0f, MAX_COLLISION_SCALE);
			final double spawnWidth = BASE_WIDTH * collisionScale;
			final double spawnDistance = Math.max(1.5, spawnWidth * 0.5 + player.m_20205_() * 0.5 + 0.6);
			final double nx = player.m_20185_() + look.f_82479_ * spawnDistance;
			final double nz = player.m_20189_() + look.f_82481_ * spawnDistance;

			m_7678_(nx, player.m_20186_(), nz, player.m_146908_(), 0.0f);
			m_5618_(player.m_146908_());
			m_5616_(player.m_146908_());
			// Starts with a small horizontal push along the look direction; real steering begins
			// at the first tenth count.
			m_20334_(look.f_82479_ * 0.2, 0.0, look.f_82481_ * 0.2);
		}

		public static AttributeSupplier.Builder createAttributes() {
			AttributeSupplier.Builder builder = PathfinderMob.m_21552_()
					.m_22268_(Attributes.f_22276_, 1000)
					.m_22268_(Attributes.f_22279_, SPEED)
					.m_22268_(Attributes.f_22277_, 64);
			// If adding f_22280_ throws IllegalArgumentException, the builder is returned with
			// only the first three values.
			try {
				builder.m_22268_(Attributes.f_22280_, 2);
			} catch (IllegalArgumentException ignored) {
			}
			return builder;
		}

		@Override
		protected void m_8097_() {
			// Registers the four synced values with their defaults; the setters used by the
			// constructors rely on these entries existing.
			super.m_8097_();
			f_19804_.m_135372_(POWER, 0.0f);
			f_19804_.m_135372_(WATER_BOOST, false);
			f_19804_.m_135372_(OWNER_ID, -1);
			f_19804_.m_135372_(OWNER_UUID, Optional.empty());
		}

		@Override
		protected void m_8099_() {
			f_21345_.m_25352_(0, new FloatGoal(this));
		}

		@Override
		public void registerControllers(AnimatableManager.ControllerRegistrar data) {
			// Plays the run loop while horizontal speed exceeds 0.01, otherwise idle.
			data.add(new AnimationController<>(this, "black_panther_motion", 2, state -> {
				return state.setAndContinue(m_20184_().m_165925_() > 0.01 ? RUN : IDLE);
			}));
		}

		@Override
		public AnimatableInstanceCache getAnimatableInstanceCache() {
			return geckoCache;
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.RAITON;
		}

		@Override
		public boolean m_5825_() {
			return true;
		}

		private void setOwner(Player player) {
			f_19804_.m_135381_(OWNER_ID, player.m_19879_());
			f_19804_.m_135381_(OWNER_UUID, Optional.of(player.m_20148_()));
		}

		@Nullable
		public LivingEntity getOwnerEntity() {
			// First tries the cached numeric id, accepting the entity only if it is living and the
			// UUID is absent or matches.
			Entity owner = m_9236_().m_6815_(f_19804_.m_135370_(OWNER_ID));
			Optional<UUID> ownerUuid = f_19804_.m_135370_(OWNER_UUID);
			if (owner instanceof LivingEntity living && (ownerUuid.isEmpty() || ownerUuid.get().equals(living.m_20148_()))) {
				return living;
			}
			// Server fallback: resolves the UUID in the ServerLevel and rewrites OWNER_ID so later
			// lookups hit directly. On the client, a failed id lookup returns null.
			if (!m_9236_().m_5776_() && m_9236_() instanceof ServerLevel serverLevel && ownerUuid.isPresent()) {
				Entity loadedOwner = serverLevel.m_8791_(ownerUuid.get());
				if (loadedOwner instanceof LivingEntity livingOwner) {
					f_19804_.m_135381_(OWNER_ID, livingOwner.m_19879_());
					return livingOwner;
				}
			}
			return null;
		}

		private void setPower(float power) {
			// A power of 0.5 becomes 1 and 7 becomes 5, so getPower always reads within 1 to 5
			// after this runs.
			float clamped = Mth.m_14036_(power, 1.0f, MAX_POWER);
			f_19804_.m_135381_(POWER, clamped);
			m_6210_();
		}

		public float getPower() {
			return f_19804_.m_135370_(POWER);
		}

		private float getCollisionScale() {
			return Mth.m_14036_(getPower(), 1.0f, MAX_COLLISION_SCALE);
		}

		@Override
		public EntityDimensions m_6972_(Pose pPose) {
			float scale = getCollisionScale();
			// In water both sides grow by half. At power 3 the scale caps at 2.25, giving 2.7 by
			// 3.9375, or 4.05 by 5.90625 with the boost.
			float waterWidth = f_19804_.m_135370_(WATER_BOOST) ? 1.5f : 1.0f;
			float waterHeight = f_19804_.m_135370_(WATER_BOOST) ? 1.5f : 1.0f;
			return EntityDimensions.m_20395_(BASE_WIDTH * scale * waterWidth, BASE_HEIGHT * scale * waterHeight);
		}

		@Override
		public void m_7350_(EntityDataAccessor<?> pKey) {
			super.m_7350_(pKey);
			// Clients receive power and the water flag only through sync, so the size must be
			// recomputed here for client and server to agree.
			if (POWER.equals(pKey) || WATER_BOOST.equals(pKey)) {
				m_6210_();
			}
		}

		@Override
		public boolean m_7301_(MobEffectInstance pEffectInstance) {
			return false;
		}

		@Override
		public boolean m_6469_(DamageSource pSource, float pAmount) {
			return false;
		}

		@Override
		public boolean m_6094_() {
			return false;
		}

		@Override
		public boolean m_7327_(Entity entity) {
			// Damage is power times 20, so power 2.5 deals 50. The effect is only played when the
			// strike reports success and only on the server.
			boolean result = EntityLightningArc.onStruck(entity, ItemJutsu.causeJutsuDamage(this, getOwnerEntity()), getPower() * 20);
			if (result && !m_9236_().m_5776_()) {
				// Effect scale is power times 0.35 clamped to 0.9 to 2.6: power 1 gives 0.9 and
				// power 5 gives 1.75.
				NydoVfx.play(m_9236_(), NydoRaitonVfx.BLACK_PANTHER_IMPACT, entity.m_20191_().m_82399_(),
						m_20184_(), this, entity, Mth.m_14036_(getPower() * 0.35f, 0.9f, 2.6f), 0, 112.0);
			}
			return result;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();

			LivingEntity owner = getOwnerEntity();
			float power = getPower();
			if (!m_9236_().m_5776_()) {
				if (!nydoRaitonVfxStarted) {
					nydoRaitonVfxStarted = true;
					playNydoRaitonVfx();
				}
				// Lifetime grows with power. Power 2.5 gives a limit of 20 + 50 = 70, and power 5
				// gives 120. A missing or dead owner removes the panther at once.
				if (owner == null || !owner.m_6084_() || f_19797_ > 20 + (int)(power * 20)) {
					m_146870_();
					return;
				}

				// Set once and never cleared, so leaving the water keeps the larger size.
				if (m_20069_() && !f_19804_.m_135370_(WATER_BOOST)) {
					f_19804_.m_135381_(WATER_BOOST, true);
					m_6210_();
				}

				if (f_19797_ == 1) {
					SoundEvent roarSound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("quavivel:roar"));
					if (roarSound != null) {
						m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), roarSound,
								SoundSource.NEUTRAL, 5.0f, 1.0f);
					}
				}

				// Steering runs before the collision sweep so the sweep uses this count's
				// velocity.
				updateMovementTarget(owner);
				checkLineCollisions();
			}

			// Runs on both sides, so each side decides independently whether to play the crackle,
			// with pitch between 0.9 and 1.5.
			if (f_19796_.m_188503_(3) == 2) {
				SoundEvent electricSound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("quavivel:electricity"));
				if (electricSound != null) {
					m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), electricSound,
							SoundSource.NEUTRAL, 1.0f, f_19796_.m_188501_() * 0.6f + 0.9f);
				}
			}
		}

		private Vec3 nydoVfxDirection() {
			final Vec3 v = m_20184_();
			// Falls back to the facing vector when velocity is nearly zero, since normalizing a
			// zero vector gives no usable direction.
			return v.m_82556_() > 1.0E-8 ? v.m_82541_() : m_20154_();
		}

		private float nydoVfxScale() {
			return Mth.m_14036_(getPower() * 0.35f, 0.9f, 2.6f) * (f_19804_.m_135370_(WATER_BOOST) ? 1.25f : 1.0f);
		}

		private void playNydoRaitonVfx() {
			NydoVfx.playTracking(m_9236_(), NydoRaitonVfx.BLACK_PANTHER, m_20182_(), nydoVfxDirection(), this,
					getOwnerEntity(), nydoVfxScale(), 0);
		}

		@Override
		public void replayNydoVfx(ServerPlayer player) {
			// Nothing is sent before the effect first started or once the entity is removed
			// (m_213877_).
			if (!nydoRaitonVfxStarted || m_213877_()) {
				return;
			}
			NydoVfx.sendTo(player, NydoRaitonVfx.BLACK_PANTHER, m_20182_(), nydoVfxDirection(), this,
					getOwnerEntity(), nydoVfxScale(), 0);
		}

		@Override
		public int nydoVfxOwnerEntityId() {
			LivingEntity owner = getOwnerEntity();
			return owner != null ? owner.m_19879_() : -1;
		}

		private void updateMovementTarget(LivingEntity owner) {
			// Re-aims only on counts divisible by 10; between them the velocity set here carries
			// on.
			if (f_19797_ % 10 != 0) {
				return;
			}

			if (destPos != null) {
				// Only horizontal distance is used and vertical velocity is kept. For a delta of 3
				// and 4, the distance 5 gives a velocity of 1.2 and 1.6, scaled to SPEED 2.
				Vec3 delta = Vec3.m_82512_(destPos).m_82546_(m_20182_());
				double horizontalDistance = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
				if (horizontalDistance > 0.05) {
					double velX = delta.f_82479_ / horizontalDistance * SPEED;
					double velZ = delta.f_82481_ / horizontalDistance * SPEED;
					m_20334_(velX, m_20184_().f_82480_, velZ);
					// Yaw comes from the new velocity, converted from radians to degrees and
					// negated, and the body rotation is matched to it.
					m_146922_(-(float)Mth.m_14136_(velX, velZ) * (180f / (float)Math.PI));
					m_5618_(m_146908_());
				}
			}

			// A new target is sought when none exists or when the panther has passed the halfway
			// point toward the current one. The owner may have looked elsewhere meanwhile.
			if (destPos == null || isDestOnPath()) {
				destPos = findDestination(owner);
			}
		}

		@Nullable
		private BlockPos findDestination(LivingEntity owner) {
			// Looks up to 40 blocks from the owner's view, excluding this panther. An entity hit
			// targets the block at the hit location.
			HitResult hit = ProcedureUtils.objectEntityLookingAt(owner, 40, 0.3, this);
			if (hit instanceof EntityHitResult entityHit) {
				startVec = m_20182_();
				return BlockPos.m_274446_(entityHit.m_82450_());
			}
			if (hit instanceof BlockHitResult blockHit && hit.m_6662_() == HitResult.Type.BLOCK) {
				BlockPos hitPos = blockHit.m_82425_();
				BlockState hitState = m_9236_().m_8055_(hitPos);
				// A block hit counts only when one of the two state checks passes; the target is
				// hitPos.m_7494_() rather than the hit block.
				if (hitState.m_280296_() || !hitState.m_60812_(m_9236_(), hitPos).m_83281_()) {
					startVec = m_20182_();
					return hitPos.m_7494_();
				}
			}
			// No usable hit clears startVec too, so isDestOnPath stays false until a later search
			// succeeds.
			startVec = null;
			return null;
		}

		// True once this entity is farther from the start point than from the destination
		private boolean isDestOnPath() {
			return startVec != null && destPos != null
					&& m_20238_(startVec) > m_20238_(Vec3.m_82512_(destPos));
		}

		private void checkLineCollisions() {
			// Traces a segment from mid-height along one count of motion, and first gathers
			// candidates in the box stretched by that motion.
			Vec3 start = m_20182_().m_82520_(0, 0.5 * m_20206_(), 0);
			Vec3 motion = m_20184_();
			Vec3 end = start.m_82549_(motion);
			AABB sweptBox = m_20191_().m_82369_(motion);

			for (Entity target : m_9236_().m_6249_(this, sweptBox,
					entity -> entity.m_6084_() && !entity.equals(this))) {
				// The owner is passed over even when caught in the sweep.
				if (target.equals(getOwnerEntity())) {
					continue;
				}
				// Target boxes are inflated by half the panther's width and height, so the thin
				// segment stands in for the whole body. An entity still in the sweep on a later
				// count is struck again.
				AABB targetBox = target.m_20191_().m_82377_(m_20205_() * 0.5, m_20206_() * 0.5, m_20205_() * 0.5);
				if (targetBox.m_82371_(start, end).isPresent()) {
					m_7327_(target);
				}
			}
		}

		@Override
		protected SoundEvent m_7515_() {
			return null;
		}

		@Override
		protected SoundEvent m_7975_(DamageSource pDamageSource) {
			return null;
		}

		@Override
		protected SoundEvent m_5592_() {
			return null;
		}

		@Override
		protected float m_6121_() {
			return 2.0f;
		}

		@Override
		public boolean m_6785_(double pDistanceToClosestPlayer) {
			return false;
		}

		@Override
		public void m_7378_(CompoundTag compound) {
			super.m_7378_(compound);
			// setPower clamps on load, so a stored power below 1, such as 0, is read back as 1.
			setPower(compound.m_128457_("power"));
			f_19804_.m_135381_(WATER_BOOST, compound.m_128471_("waterBoost"));
			f_19804_.m_135381_(OWNER_ID, compound.m_128451_("owner"));
			// Older data without ownerUuid keeps the empty default, and the owner is then matched
			// by numeric id alone.
			if (compound.m_128403_("ownerUuid")) {
				f_19804_.m_135381_(OWNER_UUID, Optional.of(compound.m_128342_("ownerUuid")));
			}
			if (compound.m_128441_("destX")) {
				// startVec is not stored, so after loading isDestOnPath stays false and this
				// destination is kept rather than replaced.
				destPos = new BlockPos(compound.m_128451_("destX"), compound.m_128451_("destY"), compound.m_128451_("destZ"));
			}
			// Size is refreshed once more after all values are restored, including the water flag.
			m_6210_();
		}

		@Override
		public void m_7380_(CompoundTag compound) {
			super.m_7380_(compound);
			compound.m_128350_("power", getPower());
			compound.m_128379_("waterBoost", f_19804_.m_135370_(WATER_BOOST));
			compound.m_128405_("owner", f_19804_.m_135370_(OWNER_ID));
			f_19804_.m_135370_(OWNER_UUID).ifPresent(uuid -> compound.m_128362_("ownerUuid", uuid));
			if (destPos != null) {
				compound.m_128405_("destX", destPos.m_123341_());
				compound.m_128405_("destY", destPos.m_123342_());
				compound.m_128405_("destZ", destPos.m_123343_());
			}
		}

		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack itemstack, LivingEntity source, float power) {
				// Non-players and charges under 1 are refused. Both sides report success, but the
				// entity is only added on the server.
				if (source instanceof Player player && power >= 1.0f) {
					if (!source.m_9236_().m_5776_()) {
						source.m_9236_().m_7967_(new EC(player, power));
					}
					return true;
				}
				return false;
			}

			@Override
			public float getBasePower() {
				return 0;
			}

			@Override
			public float getPowerupDelay() {
				// Passed to the jutsu item as the charge timing alongside base power 0 and a
				// maximum of MAX_POWER.
				return 100;
			}

			@Override
			public float getMaxPower() {
				return MAX_POWER;
			}
		}
	}

	private EntityLightningPanther() {
	}
}
