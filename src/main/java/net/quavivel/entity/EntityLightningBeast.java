/*
 * A summoned lightning creature that a player spawns with a charged jutsu of at least 5 power,
 * then steers toward whatever the owner is looking at. Owner id, owner UUID and power live in
 * synced entity data so both sides can read them. Each tick on the logical server it re-aims every
 * ten ticks, sweeps its motion segment for entities and strikes them through EntityLightningArc.
 * It discards itself when its lifespan ends or its owner is missing or dead. A tracking VFX starts
 * on its first server tick and can be replayed to players who join later.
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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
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

public class EntityLightningBeast {

	/**
	 * Power scales lifespan, strike strength and VFX size; the owner is resolved again on every
	 * use rather than held as a reference.
	 */
	public static class EC extends PathfinderMob implements ItemJutsu.IJutsu, GeoEntity, NydoPersistentVfxSource {
		private static final double SPEED = 1.6D;
		private static final RawAnimation RUN = RawAnimation.begin().thenLoop("rotata");
		/**
		 * Synced keys with defaults set in m_8097_: POWER 0, OWNER_ID -1 and OWNER_UUID empty, so
		 * an unowned beast finds no owner and despawns on its first server tick.
		 */
		private static final EntityDataAccessor<Float> POWER = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135029_);
		private static final EntityDataAccessor<Integer> OWNER_ID = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
		private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135041_);

		@Nullable
		private BlockPos destPos;
		@Nullable
		private Vec3 startVec;
		/**
		 * Server-only flag so the tracking VFX is started exactly once, and replayNydoVfx sends
		 * nothing before that.
		 */
		private boolean nydoRaitonVfxStarted;

		private final AnimatableInstanceCache geckoCache = GeckoLibUtil.createInstanceCache(this);

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.m_21530_();
			this.m_20242_(true);
			this.m_274367_(8.0F);
			this.f_21364_ = 0;
		}

		public EC(Level level) {
			this(ModEntities.LIGHTNING_BEAST.get(), level);
		}

		/**
		 * Spawns on the block centre found by findSpawnBlock at the player's feet height, with yaw
		 * turned 180 degrees from the player's so it faces back toward them.
		 */
		public EC(Player player, float power) {
			this(player.m_9236_());
			this.setOwner(player);
			this.setPower(power);
			BlockPos pos = EC.findSpawnBlock(player);
			this.m_7678_((double)pos.m_123341_() + 0.5D, player.m_20186_(), (double)pos.m_123343_() + 0.5D, player.m_146908_() - 180.0F, 0.0F);
			this.m_5618_(this.m_146908_());
			this.m_5616_(this.m_146908_());
		}

		public static AttributeSupplier.Builder createAttributes() {
			AttributeSupplier.Builder builder = PathfinderMob.m_21552_()
					.m_22268_(Attributes.f_22276_, 1000.0D)
					.m_22268_(Attributes.f_22279_, 1.6D)
					.m_22268_(Attributes.f_22277_, 64.0D);
			// If this attribute cannot be added and throws IllegalArgumentException, the builder
			// is returned without it.
			try {
				builder.m_22268_(Attributes.f_22280_, 1.6D);
			} catch(IllegalArgumentException ignored) {
			}
			return builder;
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			this.f_19804_.m_135372_(POWER, 0.0F);
			this.f_19804_.m_135372_(OWNER_ID, -1);
			this.f_19804_.m_135372_(OWNER_UUID, Optional.empty());
		}

		@Override
		protected void m_8099_() {
			this.f_21345_.m_25352_(0, new FloatGoal(this));
		}

		@Override
		public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
			controllers.add(new AnimationController<EC>(this, "lightning_beast_motion", 1, state -> state.setAndContinue(RUN)));
		}

		@Override
		public AnimatableInstanceCache getAnimatableInstanceCache() {
			return this.geckoCache;
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.RAITON;
		}

		private void setPower(float power) {
			this.f_19804_.m_135381_(POWER, power);
		}

		public float getPower() {
			return this.f_19804_.m_135370_(POWER);
		}

		private void setOwner(Player owner) {
			this.f_19804_.m_135381_(OWNER_ID, owner.m_19879_());
			this.f_19804_.m_135381_(OWNER_UUID, Optional.of(owner.m_20148_()));
		}

		@Nullable
		public LivingEntity getOwnerEntity() {
			// The id lookup is accepted only when no UUID is stored or the UUIDs match, so a
			// reused id never resolves to the wrong entity.
			Entity entity = this.m_9236_().m_6815_(this.f_19804_.m_135370_(OWNER_ID));
			Optional<UUID> uuid = this.f_19804_.m_135370_(OWNER_UUID);
			if(entity instanceof LivingEntity living && (uuid.isEmpty() || uuid.get().equals(living.m_20148_()))) {
				return living;
			}
			// The UUID fallback runs only on a ServerLevel; on success it writes the fresh id
			// back, so later calls (and clients) use the cheap id path again, for example after a
			// reload restored an outdated id.
			if(!this.m_9236_().m_5776_() && this.m_9236_() instanceof ServerLevel server && uuid.isPresent()) {
				Entity byUuid = server.m_8791_(uuid.get());
				if(byUuid instanceof LivingEntity byUuidLiving) {
					this.f_19804_.m_135381_(OWNER_ID, byUuidLiving.m_19879_());
					return byUuidLiving;
				}
			}
			return null;
		}

		@Override
		public boolean m_7301_(MobEffectInstance effect) {
			return false;
		}

		@Override
		public boolean m_6469_(DamageSource source, float amount) {
			return false;
		}

		@Override
		public boolean m_7327_(Entity target) {
			// Damage is attributed to both this beast and its owner; the impact VFX plays only if
			// the strike landed, scaled like the tracking VFX (power 10 gives 1.8).
			boolean struck = EntityLightningArc.onStruck(target, ItemJutsu.causeJutsuDamage(this, this.getOwnerEntity()), this.getPower());
			if(struck && !this.m_9236_().m_5776_()) {
				NydoVfx.play(this.m_9236_(), NydoRaitonVfx.LIGHTNING_BEAST_IMPACT, target.m_20191_().m_82399_(), this.m_20184_(),
						this, target, Mth.m_14036_(this.getPower() * 0.18F, 0.8F, 2.2F), 0, 96.0D);
			}
			return struck;
		}

		@Override
		public void m_8119_() {
			LivingEntity owner = this.getOwnerEntity();
			if(!this.m_9236_().m_5776_()) {
				this.updateLightningBeastMovement();
			}
			super.m_8119_();
			// Owner is resolved again after the parent update, so the despawn check uses the
			// current state.
			owner = this.getOwnerEntity();
			if(!this.m_9236_().m_5776_()) {
				if (!this.nydoRaitonVfxStarted) {
					this.nydoRaitonVfxStarted = true;
					this.playNydoRaitonVfx();
				}
				this.checkLineCollisions();
				// Lifespan is 20 plus twice the power, truncated: power 5 lasts past 30, power 7.5
				// past 35.
				if (this.f_19797_ > 20 + (int) (this.getPower() * 2.0f) || owner == null || !owner.m_6084_()) {
					this.m_146870_();
					return;
				}
			}
			// About one call in eight plays the electricity sound, pitch between 0.9 and 1.5; a
			// missing registry entry silently skips it.
			if (this.f_19796_.m_188503_(8) == 0) {
				SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("quavivel:electricity"));
				if(sound != null) {
					this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), sound, SoundSource.NEUTRAL,
							1.0f, this.f_19796_.m_188501_() * 0.6f + 0.9f);
				}
			}
		}

		private Vec3 nydoVfxDirection() {
			Vec3 motion = this.m_20184_();
			// Falls back to the facing vector when motion is near zero, because normalising a zero
			// vector gives no usable direction.
			return motion.m_82556_() > 1.0E-8D ? motion.m_82541_() : this.m_20154_();
		}

		private void playNydoRaitonVfx() {
			// Size factor is power × 0.18 held within 0.8 and 2.2: power 5 gives 0.9, power 15
			// would give 2.7 and is capped at 2.2.
			NydoVfx.playTracking(this.m_9236_(), NydoRaitonVfx.LIGHTNING_BEAST, this.m_20182_(), this.nydoVfxDirection(),
					this, this.getOwnerEntity(), Mth.m_14036_(this.getPower() * 0.18F, 0.8F, 2.2F), 0);
		}

		@Override
		public void replayNydoVfx(ServerPlayer player) {
			if(this.nydoRaitonVfxStarted && !this.m_213877_()) {
				NydoVfx.sendTo(player, NydoRaitonVfx.LIGHTNING_BEAST, this.m_20182_(), this.nydoVfxDirection(),
						this, this.getOwnerEntity(), Mth.m_14036_(this.getPower() * 0.18F, 0.8F, 2.2F), 0);
			}
		}

		@Override
		public int nydoVfxOwnerEntityId() {
			LivingEntity owner = this.getOwnerEntity();
			return owner != null ? owner.m_19879_() : -1;
		}

		private void updateLightningBeastMovement() {
			// Re-aims only when the counter is a multiple of 10, so between updates the set
			// velocity carries the beast.
			if(this.f_19797_ % 10 == 0) {
				if(this.destPos != null) {
					// Velocity points from the current position to the destination block's corner
					// with length SPEED (1.6); a small upward push of 0.08 is added when m_20096_
					// is true.
					Vec3 vec = Vec3.m_82528_(this.destPos).m_82546_(this.m_20182_()).m_82541_().m_82490_(SPEED);
					this.m_20334_(vec.f_82479_, vec.f_82480_ + (this.m_20096_() ? 0.08D : 0.0D), vec.f_82481_);
					// Yaw is derived from the horizontal motion and converted from radians by
					// 57.295776, then copied to the body rotation.
					this.m_146922_(-((float)Mth.m_14136_(this.m_20184_().f_82479_, this.m_20184_().f_82481_)) * 57.295776F);
					this.m_5618_(this.m_146908_());
				}
				// A new target is chosen when none exists or the halfway point is passed, so the
				// beast follows the owner's gaze as it moves.
				if(this.destPos == null || this.isDestOnPath()) {
					this.destPos = this.findDestination();
				}
			}
		}

		@Nullable
		private BlockPos findDestination() {
			LivingEntity owner = this.getOwnerEntity();
			if(owner != null) {
				// Looks up to 30 blocks along the owner's view, ignoring this beast; an entity hit
				// targets that entity's position.
				HitResult result = ProcedureUtils.objectEntityLookingAt(owner, 30.0D, 0.3D, this);
				if(result instanceof EntityHitResult entityHit) {
					this.startVec = this.m_20182_();
					return BlockPos.m_274446_(entityHit.m_82450_());
				} else if(result instanceof BlockHitResult blockHit && result.m_6662_() == HitResult.Type.BLOCK) {
					BlockState state = this.m_9236_().m_8055_(blockHit.m_82425_());
					// A block hit counts only if m_280296_ holds or it has a non-empty collision
					// shape; the target is then the block above it.
					if (state.m_280296_() || !state.m_60812_(this.m_9236_(), blockHit.m_82425_()).m_83281_()) {
						this.startVec = this.m_20182_();
						return blockHit.m_82425_().m_7494_();
					}
				}
			}
			// No usable hit clears both fields, so isDestOnPath stays false until a new
			// destination is found.
			this.startVec = null;
			return null;
		}

		// True once the beast is farther from its start point than from its destination.
		private boolean isDestOnPath() {
			// Compares squared distances, and false if either point is missing.
			return this.startVec != null && this.destPos != null && this.m_20238_(this.startVec) > this.m_20238_(Vec3.m_82512_(this.destPos));
		}

		private void checkLineCollisions() {
			// The segment starts at mid-height and covers this tick's motion, so fast movement
			// cannot skip over a thin target.
			Vec3 from = this.m_20182_().m_82520_(0, 0.5D * this.m_20206_(), 0);
			Vec3 motion = this.m_20184_();
			Vec3 to = from.m_82549_(motion);
			// Broad phase: the box swept along the motion and grown by half the beast's size; each
			// candidate box is grown by the same margin before the segment test.
			AABB search = this.m_20191_().m_82369_(motion).m_82377_(this.m_20205_() * 0.5D, this.m_20206_() * 0.5D, this.m_20205_() * 0.5D);
			for(Entity entity : this.m_9236_().m_6249_(this, search, e -> e.m_6084_() && !e.equals(this))) {
				// The owner is skipped; any other entity crossed is struck on every tick it lies
				// on the segment.
				if(!entity.equals(this.getOwnerEntity())) {
					AABB entityBB = entity.m_20191_().m_82377_(this.m_20205_() * 0.5D, this.m_20206_() * 0.5D, this.m_20205_() * 0.5D);
					if(entityBB.m_82371_(from, to).isPresent()) {
						this.m_7327_(entity);
					}
				}
			}
		}

		private static BlockPos findSpawnBlock(Player player) {
			Vec3 eye = player.m_20299_(1.0F);
			// Casts 4 blocks from the eye, stopping at colliding blocks and ignoring fluids.
			Vec3 end = eye.m_82549_(player.m_20252_(1.0F).m_82490_(4.0D));
			BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
			// Without a hit, uses the point 4 blocks ahead horizontally at the player's feet
			// height; a hit returns the struck block itself.
			return hit.m_6662_() == HitResult.Type.BLOCK ? hit.m_82425_() : BlockPos.m_274561_(player.m_20185_() + player.m_20252_(1.0F).f_82479_ * 4.0D,
					player.m_20186_(), player.m_20189_() + player.m_20252_(1.0F).f_82481_ * 4.0D);
		}

		@Nullable
		@Override
		protected SoundEvent m_7515_() {
			return null;
		}

		@Nullable
		@Override
		protected SoundEvent m_7975_(DamageSource damageSourceIn) {
			return null;
		}

		@Nullable
		@Override
		protected SoundEvent m_5592_() {
			return null;
		}

		@Override
		protected float m_6121_() {
			return 2.0F;
		}

		@Override
		public boolean m_6785_(double distanceToClosestPlayer) {
			return false;
		}

		@Override
		public void m_7378_(CompoundTag tag) {
			super.m_7378_(tag);
			this.setPower(tag.m_128457_("power"));
			this.f_19804_.m_135381_(OWNER_ID, tag.m_128451_("owner"));
			// The UUID is read only if stored, so an unowned save keeps the empty default.
			if(tag.m_128403_("ownerUuid")) {
				this.f_19804_.m_135381_(OWNER_UUID, Optional.of(tag.m_128342_("ownerUuid")));
			}
			// Only destX is checked; Y and Z are assumed to have been written alongside it by
			// m_7380_.
			if(tag.m_128441_("destX")) {
				this.destPos = new BlockPos(tag.m_128451_("destX"), tag.m_128451_("destY"), tag.m_128451_("destZ"));
			}
		}

		@Override
		public void m_7380_(CompoundTag tag) {
			super.m_7380_(tag);
			tag.m_128350_("power", this.getPower());
			tag.m_128405_("owner", this.f_19804_.m_135370_(OWNER_ID));
			this.f_19804_.m_135370_(OWNER_UUID).ifPresent(uuid -> tag.m_128362_("ownerUuid", uuid));
			if(this.destPos != null) {
				tag.m_128405_("destX", this.destPos.m_123341_());
				tag.m_128405_("destY", this.destPos.m_123342_());
				tag.m_128405_("destZ", this.destPos.m_123343_());
			}
		}

		public static class Jutsu implements ItemJutsu.IJutsuCallback {

			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				// Casts below 5 power are refused even though base power is 4, so charging is
				// required; on the client it reports success without spawning.
				if(entity instanceof Player player && power >= 5.0f) {
					if(!entity.m_9236_().m_5776_()) {
						entity.m_9236_().m_7967_(new EC(player, power));
					}
					return true;
				}
				return false;
			}

			@Override
			public float getBasePower() {
				return 4.0f;
			}

			@Override
			public float getPowerupDelay() {
				return 30.0f;
			}
		}
	}
}
