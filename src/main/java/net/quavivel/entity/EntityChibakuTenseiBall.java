/*
 * A caster-owned gravity ball (EntityCustom) first charges, then holds still, pulls nearby living
 * entities and tears terrain into controlled EntityEarthBlocks fragments that it absorbs into a
 * sphere tracked by massBuffer and sphereBuilder; in target-core mode it is centred on a frozen
 * living entity instead of its own box. A launch request, contact with another scalable
 * projectile, or a non-planetary target core reaching full size moves it to RELEASING, where its
 * absorbed blocks become a Satellite and the ball ends with m_146870_. The Satellite carries the
 * blocks down, damages the area on impact, may pierce or carve terrain, and then splits into
 * Satellite pieces that sink into the ground and settle their blocks. Both classes share the
 * ACTIVE_KEY flag in the owner's persistent data, and for planetary cores the captured entity and
 * its saved AI flags pass from the ball to the Satellite. Each keeps its phase in plain fields
 * that are written to and read back from a CompoundTag.
 */
package net.quavivel.entity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.quavivel.entity.gravity.GravityBlockSafety;
import net.quavivel.entity.gravity.GravityChunkDestroyer;
import net.quavivel.entity.gravity.GravityFracturePieceData;
import net.quavivel.entity.gravity.GravityFracturePlanner;
import net.quavivel.entity.gravity.GravityFragmentController;
import net.quavivel.entity.gravity.GravityFragmentHarvester;
import net.quavivel.entity.gravity.GravityImpactPieceController;
import net.quavivel.entity.gravity.GravityImpactPieceSinker;
import net.quavivel.entity.gravity.GravityImpactProfile;
import net.quavivel.entity.gravity.GravityImpactProfiles;
import net.quavivel.entity.gravity.GravityMassBuffer;
import net.quavivel.entity.gravity.GravityMassProfile;
import net.quavivel.entity.gravity.GravityMassProfiles;
import net.quavivel.entity.gravity.GravitySettlementBuilder;
import net.quavivel.entity.gravity.GravitySphereBuilder;
import net.quavivel.entity.gravity.GravityTerrainImpactCarver;
import net.quavivel.init.ModEffects;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureAoeCommand;
import net.quavivel.procedure.ProcedureCameraShake;
import net.quavivel.system.NydoBlindness;

/**
 * Holder for the two nested entity classes and their enums; the private constructor at the end
 * means it is never instantiated itself.
 */
public class EntityChibakuTenseiBall {
	/**
	 * Phases of a ball as driven by m_8119_: CHARGING goes to FORMING through beginForming,
	 * FORMING goes to READY on mass, age or size, any of the first three goes to RELEASING on a
	 * launch, and RELEASING goes to DEAD inside createSatelliteAndDiscard.
	 */
	public enum State {
		CHARGING, FORMING, READY, RELEASING, FALLING, IMPACTED, DEAD
	}

	/**
	 * Answer of requestLaunch: NO_ACTIVE when no owned active ball is found, TOO_EARLY when the
	 * ball is too young or a target-core ball has not grown yet, LAUNCHED when the release was
	 * recorded.
	 */
	public enum LaunchResult {
		LAUNCHED, NO_ACTIVE, TOO_EARLY
	}

public static class EntityCustom extends EntityScalableProjectile.Base {
	private static final String DEFAULT_PROFILE_ID = GravityMassProfiles.CHIBAKU_RINNEGAN_BASE.id;
	/**
	 * The profile id lives in SynchedEntityData rather than a field, so every read goes through
	 * getProfileId and every write through setProfileId; m_8097_ registers it with
	 * DEFAULT_PROFILE_ID.
	 */
	private static final EntityDataAccessor<String> PROFILE_ID = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135030_);
	/**
	 * Boolean in the owner's persistent data: set true by the shooter constructor and by
	 * hasActiveForOwner when a ball is found, set false by clearOwnerActive in both nested
	 * classes.
	 */
	private static final String ACTIVE_KEY = "chibakutensei_active";
	/**
	 * Charging length in ticks for a non-planetary ball; currentHarvestRadius also subtracts it
	 * from the age so radius growth from time starts only after charging.
	 */
	private static final int LAUNCH_TIME = 100;
	private static final int PLANETARY_LAUNCH_TIME = 240;
	/**
	 * Distance the target core is raised per charging tick; with the charge lengths above a normal
	 * core rises up to 100 × 0.28 = 28 blocks and a planetary core up to 240 × 0.62 = 148.8 if
	 * charging is not cut short.
	 */
	private static final double TARGET_CORE_LIFT_SPEED = 0.28D;
	private static final double PLANETARY_TARGET_CORE_LIFT_SPEED = 0.62D;
	/**
	 * requestLaunch answers TOO_EARLY below this age, and m_8119_ only turns a pending
	 * releaseRequested into RELEASING once ticksAlive reaches it.
	 */
	private static final int MIN_SAFE_RELEASE_TICKS = 40;
	/**
	 * FORMING becomes READY at this age even if readyAbsorbedMass has not been absorbed.
	 */
	private static final int READY_TIME = 140;
	/**
	 * CHARGING balls start acquiring living targets at tick 20; scans run every 4th tick, add at
	 * most 4 of the nearest candidates each, and stop once 16 live targets are tracked.
	 */
	private static final int ENTITY_PULL_START_TICK = 20;
	private static final int ENTITY_ACQUIRE_INTERVAL = 4;
	private static final int MAX_TRACKED_LIVING_TARGETS = 16;
	private static final int LIVING_TARGETS_PER_SCAN = 4;
	/**
	 * Mixed list of harvested fragments and living targets; every loop over it tells the two apart
	 * with instanceof, and dead or untargetable entries are pruned while iterating.
	 */
	private final List<Entity> affectedEntities = new ArrayList<>();
	/**
	 * Per-fragment control tick count keyed by UUID and passed to
	 * GravityFragmentController.tickControlledFragment; forgetControlledFragment drops the entry
	 * when a fragment is absorbed, discarded or handed back.
	 */
	private final Map<UUID, Integer> controlledFragmentTicks = new HashMap<>();
	/**
	 * massBuffer holds absorbed mass, absorbed positions and harvest reservations; sphereBuilder
	 * places absorbed fragments into the sphere and reports through isExhausted when it can take
	 * no more.
	 */
	private final GravityMassBuffer massBuffer = new GravityMassBuffer();
	private final GravitySphereBuilder sphereBuilder = new GravitySphereBuilder();
	private State state = State.CHARGING;
	/**
	 * Latched true once absorbed mass reaches targetAbsorbedMass or the sphere is exhausted; it
	 * stops harvesting and raises dropTime to at least 30.
	 */
	private boolean maxSizeReached;
	private boolean releaseRequested;
	/**
	 * True once a Satellite was spawned; m_142687_ then leaves the owner's ACTIVE_KEY alone
	 * because the Satellite clears it after its own impact.
	 */
	private boolean releasedToSatellite;
	/**
	 * Countdown decremented only in tickForming; once it reaches 0 after maxSizeReached a
	 * target-core ball releases itself, or for a planetary core stays READY.
	 */
	private int dropTime;
	/**
	 * Position captured by beginForming that tickForming re-applies every tick while FORMING or
	 * READY.
	 */
	private double stationaryX;
	private double stationaryY;
	private double stationaryZ;
	private UUID ownerUUID;
	/**
	 * Target-core state: the core's UUID and its last known bounding-box centre, used as a
	 * fallback whenever the entity cannot be resolved.
	 */
	private UUID targetCoreUUID;
	private boolean targetCoreMode;
	private double targetCoreX;
	private double targetCoreY;
	private double targetCoreZ;
	/**
	 * targetCoreMobHadNoAi keeps the mob's m_21525_ value from before the first freeze, so the
	 * restore puts back exactly what was there; targetCoreMobAiFrozen says whether that value was
	 * recorded.
	 */
	private boolean targetCoreMobAiFrozen;
	private boolean targetCoreMobHadNoAi;
	/**
	 * Set when a planetary core is handed to the Satellite; releaseTargetCore then does nothing so
	 * the core stays held by the Satellite.
	 */
	private boolean targetCoreTransferredToSatellite;

	/**
	 * Sets no owner or target; those stay null until m_7378_ fills them, and m_8119_ calls
	 * m_146870_ on a ball whose owner cannot be resolved.
	 */
	public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
		super(type, level);
		this.setOGSize(0.25F, 0.25F);
		this.m_20242_(true);
	}

	public EntityCustom(Level level) {
		this(ModEntities.CHIBAKU_TENSEI_BALL.get(), level);
	}

	public EntityCustom(LivingEntity shooter) {
		this(shooter, DEFAULT_PROFILE_ID);
	}

	/**
	 * Spawns 0.5 above the shooter (its y plus its m_20206_ plus 0.5), records the owner UUID and
	 * sets the owner's ACTIVE_KEY at once.
	 */
	public EntityCustom(LivingEntity shooter, String profileId) {
		super(ModEntities.CHIBAKU_TENSEI_BALL.get(), shooter);
		this.setOGSize(0.25F, 0.25F);
		this.setProfileId(profileId);
		this.m_6034_(shooter.m_20185_(), shooter.m_20186_() + shooter.m_20206_() + 0.5D, shooter.m_20189_());
		this.ownerUUID = shooter.m_20148_();
		shooter.getPersistentData().m_128379_(ACTIVE_KEY, true);
	}

	/**
	 * Moves the ball onto the target's bounding-box centre, stores that centre as the fallback
	 * core position, and applies the freeze straight away rather than on the first tick.
	 */
	public EntityCustom(LivingEntity shooter, LivingEntity targetCore, String profileId) {
		this(shooter, profileId);
		this.targetCoreMode = true;
		this.targetCoreUUID = targetCore.m_20148_();
		Vec3 center = targetCore.m_20191_().m_82399_();
		this.targetCoreX = center.f_82479_;
		this.targetCoreY = center.f_82480_;
		this.targetCoreZ = center.f_82481_;
		this.m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);
		this.setEntityScale(1.0F);
		targetCore.f_19789_ = 0.0F;
		applyTargetCoreGenjutsuFreeze(targetCore);
	}

	/**
	 * Both spawn helpers build the ball and add it to the caster's level with m_7967_, returning
	 * it so the caller can keep a reference.
	 */
	public static EntityCustom spawnBase(LivingEntity caster) {
		return spawn(caster, DEFAULT_PROFILE_ID);
	}

	public static EntityCustom spawn(LivingEntity caster, String profileId) {
		EntityCustom entity = new EntityCustom(caster, profileId);
		caster.m_9236_().m_7967_(entity);
		return entity;
	}

	public static EntityCustom spawnTargetEntityCore(LivingEntity caster, LivingEntity target, String profileId) {
		EntityCustom entity = new EntityCustom(caster, target, profileId);
		caster.m_9236_().m_7967_(entity);
		return entity;
	}

	/**
	 * Registers the profile id entry with the default id after the superclass entries.
	 */
	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(PROFILE_ID, DEFAULT_PROFILE_ID);
	}

	public String getProfileId() {
		return this.f_19804_.m_135370_(PROFILE_ID);
	}

	/**
	 * Resolved from the synched id on each call; several methods call it many times per tick.
	 */
	public GravityMassProfile getProfile() {
		return GravityMassProfiles.byId(this.getProfileId());
	}

	/**
	 * The id is normalised through GravityMassProfiles.byId, so what is stored is the id of the
	 * profile byId returns, not necessarily the string passed in.
	 */
	private void setProfileId(String profileId) {
		this.f_19804_.m_135381_(PROFILE_ID, GravityMassProfiles.byId(profileId).id);
	}

	public static EntityCustom findActiveForOwner(LivingEntity caster) {
		return findActiveForOwner(caster, false);
	}

	public static EntityCustom findActivePlanetaryForOwner(LivingEntity caster) {
		return findActiveForOwner(caster, true);
	}

	/**
	 * Searches 384 blocks out horizontally and 320 vertically around the caster for balls it owns
	 * that are alive and neither IMPACTED nor DEAD, optionally only planetary cores, and keeps the
	 * one with the smallest squared distance. Returns null for a null caster or when the level's
	 * m_5776_ is true.
	 */
	private static EntityCustom findActiveForOwner(LivingEntity caster, boolean planetaryOnly) {
		if (caster == null || caster.m_9236_().m_5776_())
			return null;
		AABB search = caster.m_20191_().m_82377_(384.0D, 320.0D, 384.0D);
		EntityCustom best = null;
		double bestDistance = Double.MAX_VALUE;
		for (EntityCustom ball : caster.m_9236_().m_6443_(EntityCustom.class, search, candidate -> candidate.isOwnedBy(caster) && candidate.isActiveState()
				&& (!planetaryOnly || candidate.isPlanetaryDevastationCore()))) {
			double distance = ball.m_20280_(caster);
			if (distance < bestDistance) {
				best = ball;
				bestDistance = distance;
			}
		}
		return best;
	}

	/**
	 * Overwrites the stored ACTIVE_KEY with the result of a live search, so the flag follows the
	 * world rather than what was last written.
	 */
	public static boolean hasActiveForOwner(LivingEntity caster) {
		EntityCustom active = findActiveForOwner(caster);
		if (active != null) {
			caster.getPersistentData().m_128379_(ACTIVE_KEY, true);
			return true;
		}
		caster.getPersistentData().m_128379_(ACTIVE_KEY, false);
		return false;
	}

	public static LaunchResult requestManualLaunch(LivingEntity caster) {
		return requestLaunch(findActiveForOwner(caster));
	}

	public static LaunchResult requestManualPlanetaryLaunch(LivingEntity caster) {
		return requestLaunch(findActivePlanetaryForOwner(caster));
	}

	/**
	 * Marks a release and shortens dropTime; the actual satellite spawn happens in tickReleasing
	 * on a later tick. Example: a normal ball at ticksAlive 60 is LAUNCHED, while a target-core
	 * ball at 60 that is still CHARGING and below max size gets TOO_EARLY.
	 */
	private static LaunchResult requestLaunch(EntityCustom active) {
		if (active == null)
			return LaunchResult.NO_ACTIVE;
		// && binds tighter than ||, so being under MIN_SAFE_RELEASE_TICKS alone gives TOO_EARLY;
		// the target-core clause adds a second case for cores that are neither full nor READY.
		if (active.ticksAlive < MIN_SAFE_RELEASE_TICKS || active.isTargetCoreMode() && !active.maxSizeReached && active.state != State.READY)
			return LaunchResult.TOO_EARLY;
		active.releaseRequested = true;
		// Only the three pre-release states are switched; a ball already past them keeps its
		// state, though releaseRequested is still set.
		if (active.state == State.CHARGING || active.state == State.FORMING || active.state == State.READY)
			active.state = State.RELEASING;
		// Caps dropTime at 10 and turns zero or negative values into 10: 30 becomes 10, 5 stays 5,
		// 0 becomes 10.
		active.dropTime = Math.min(active.dropTime > 0 ? active.dropTime : 10, 10);
		return LaunchResult.LAUNCHED;
	}

	/**
	 * Clears the owner flag unless a Satellite took over, restores the core unless it was handed
	 * on, returns tracked entities and fragments, and marks DEAD so searches stop matching this
	 * ball.
	 */
	@Override
	public void m_142687_(Entity.RemovalReason reason) {
		if (!this.releasedToSatellite) {
			this.clearOwnerActive();
		}
		this.releaseTargetCore();
		this.resetAffectedEntityGravity();
		this.state = State.DEAD;
		super.m_142687_(reason);
	}

	private boolean isActiveState() {
		return this.m_6084_() && this.state != State.IMPACTED && this.state != State.DEAD;
	}

	/**
	 * Prefers the stored ownerUUID; shootingEntity is consulted only when no UUID was recorded.
	 */
	private boolean isOwnedBy(LivingEntity caster) {
		UUID casterId = caster.m_20148_();
		if (this.ownerUUID != null)
			return this.ownerUUID.equals(casterId);
		return this.shootingEntity != null && this.shootingEntity.m_20148_().equals(casterId);
	}

	/**
	 * Uses shootingEntity when it is set, else resolves ownerUUID through the ServerLevel; if
	 * neither yields a living entity the flag is left unchanged.
	 */
	private void clearOwnerActive() {
		if (this.shootingEntity != null) {
			this.shootingEntity.getPersistentData().m_128379_(ACTIVE_KEY, false);
		} else if (this.ownerUUID != null && this.m_9236_() instanceof ServerLevel server) {
			Entity entity = server.m_8791_(this.ownerUUID);
			if (entity instanceof LivingEntity living)
				living.getPersistentData().m_128379_(ACTIVE_KEY, false);
		}
	}

	private boolean isTargetCoreMode() {
		return this.targetCoreMode;
	}

	/**
	 * Null unless in target-core mode with a UUID, on a ServerLevel, and the UUID resolves to a
	 * living entity whose m_6084_ is true; callers then fall back to the stored coordinates.
	 */
	@Nullable
	private LivingEntity getTargetCoreEntity() {
		if (!this.targetCoreMode || this.targetCoreUUID == null)
			return null;
		if (!(this.m_9236_() instanceof ServerLevel server))
			return null;
		Entity entity = server.m_8791_(this.targetCoreUUID);
		return entity instanceof LivingEntity living && living.m_6084_() ? living : null;
	}

	/**
	 * Each successful lookup also refreshes targetCoreX/Y/Z, so the fallback is the last centre at
	 * which the core was seen.
	 */
	private Vec3 getTargetCorePosition() {
		LivingEntity core = this.getTargetCoreEntity();
		if (core != null) {
			Vec3 center = core.m_20191_().m_82399_();
			this.targetCoreX = center.f_82479_;
			this.targetCoreY = center.f_82480_;
			this.targetCoreZ = center.f_82481_;
			return center;
		}
		return new Vec3(this.targetCoreX, this.targetCoreY, this.targetCoreZ);
	}

	public boolean isPlanetaryDevastation() {
		return this.isPlanetaryDevastationCore();
	}

	/**
	 * Effects are re-applied when PARALYSIS is missing, has under 30 ticks left, or on every 20th
	 * value of this ball's f_19797_, so the 60- and 80-tick effects are topped up without being
	 * re-added every tick.
	 */
	private void applyTargetCoreGenjutsuFreeze(LivingEntity core) {
		if (core == null || !core.m_6084_())
			return;
		MobEffectInstance paralysis = core.m_21124_(ModEffects.PARALYSIS.get());
		boolean refreshGenjutsu = paralysis == null || paralysis.m_19557_() < 30 || this.f_19797_ % 20 == 0;
		if (refreshGenjutsu) {
			core.m_7292_(new MobEffectInstance(ModEffects.PARALYSIS.get(), 60, 2, false, false));
			core.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 80, 0, false, false));
			NydoBlindness.apply(core, 60, 0, false, false);
		}
		// For a mob, the first call records its m_21525_ value before overwriting it; later calls
		// keep re-applying the freeze but leave the recorded value alone.
		if (core instanceof Mob mob) {
			if (!this.targetCoreMobAiFrozen) {
				this.targetCoreMobHadNoAi = mob.m_21525_();
				this.targetCoreMobAiFrozen = true;
			}
			mob.m_21557_(true);
			mob.m_21573_().m_26573_();
			mob.m_6710_(null);
			mob.m_21561_(false);
		}
	}

	/**
	 * Restores the recorded value only if this ball froze the mob; both flags are reset even for
	 * non-mobs so a later freeze records a fresh original.
	 */
	private void restoreTargetCoreAi(LivingEntity core) {
		if (core instanceof Mob mob && this.targetCoreMobAiFrozen) {
			mob.m_21557_(this.targetCoreMobHadNoAi);
			if (!this.targetCoreMobHadNoAi) {
				mob.m_21561_(false);
				mob.m_21573_().m_26573_();
			}
		}
		this.targetCoreMobAiFrozen = false;
		this.targetCoreMobHadNoAi = false;
	}

	/**
	 * In target-core mode the centre follows the captured entity, or its last stored coordinates,
	 * instead of this entity's own box.
	 */
	private Vec3 getCenter() {
		return this.isTargetCoreMode() ? this.getTargetCorePosition() : this.m_20191_().m_82399_();
	}

	/**
	 * Places the core so its box middle sits on the given point: the y given to m_6034_ is centerY
	 * minus half of m_20206_, e.g. 69.1 for a 1.8-tall core at centerY 70.
	 */
	private void lockTargetCoreTo(double centerX, double centerY, double centerZ, boolean damage) {
		LivingEntity core = this.getTargetCoreEntity();
		if (core == null)
			return;
		core.m_20242_(true);
		core.f_19789_ = 0.0F;
		core.m_20256_(Vec3.f_82478_);
		this.applyTargetCoreGenjutsuFreeze(core);
		core.f_19812_ = true;
		core.m_6034_(centerX, centerY - core.m_20206_() * 0.5D, centerZ);
	}

	/**
	 * Both selectors switch on isPlanetaryDevastationCore, so only planetary target cores get the
	 * longer, faster lift.
	 */
	private int chargeLiftTicks() {
		return this.isPlanetaryDevastationCore() ? PLANETARY_LAUNCH_TIME : LAUNCH_TIME;
	}

	private double targetCoreLiftSpeed() {
		return this.isPlanetaryDevastationCore() ? PLANETARY_TARGET_CORE_LIFT_SPEED : TARGET_CORE_LIFT_SPEED;
	}

	/**
	 * Requests at most health minus 1: at health 5 a request of 10 becomes 4, and at health 1 or
	 * below nothing is requested.
	 */
	private void hurtTargetCoreNonLethal(LivingEntity core, float amount) {
		if (core == null || !core.m_6084_()) {
			return;
		}
		float health = core.m_21223_();
		if (health <= 1.0F) {
			return;
		}
		float safeAmount = Math.min(amount, Math.max(0.0F, health - 1.0F));
		if (safeAmount > 0.0F) {
			core.m_6469_(this.m_269291_().m_269425_(), safeAmount);
		}
	}

	/**
	 * Raises the core by liftSpeed per call, keeps it centred by subtracting half its height, then
	 * copies its new centre into the target fields and moves the ball there; with no resolvable
	 * core the ball just holds at the stored coordinates.
	 */
	private void liftTargetCoreDuringCharge() {
		LivingEntity core = this.getTargetCoreEntity();
		if (core == null) {
			this.m_6034_(this.targetCoreX, this.targetCoreY, this.targetCoreZ);
			return;
		}
		core.m_20242_(true);
		core.f_19789_ = 0.0F;
		this.applyTargetCoreGenjutsuFreeze(core);
		double liftSpeed = this.targetCoreLiftSpeed();
		Vec3 centerBeforeLift = core.m_20191_().m_82399_();
		core.m_20334_(0.0D, liftSpeed, 0.0D);
		// centerBeforeLift is the box middle, so subtracting half the height turns it back into
		// the feet position m_6034_ expects before adding the lift.
		core.m_6034_(centerBeforeLift.f_82479_, centerBeforeLift.f_82480_ + liftSpeed - core.m_20206_() * 0.5D, centerBeforeLift.f_82481_);
		core.f_19812_ = true;
		Vec3 center = core.m_20191_().m_82399_();
		this.targetCoreX = center.f_82479_;
		this.targetCoreY = center.f_82480_;
		this.targetCoreZ = center.f_82481_;
		this.m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);
	}

	/**
	 * Restores AI and calls m_20242_(false) on the core; if the core cannot be resolved only the
	 * bookkeeping flags are reset so they cannot leak into a later freeze.
	 */
	private void releaseTargetCore() {
		if (this.targetCoreTransferredToSatellite)
			return;
		LivingEntity core = this.getTargetCoreEntity();
		if (core != null) {
			this.restoreTargetCoreAi(core);
			core.m_20242_(false);
			core.f_19789_ = 0.0F;
		} else {
			this.targetCoreMobAiFrozen = false;
			this.targetCoreMobHadNoAi = false;
		}
	}

	/**
	 * Planetary behaviour needs target-core mode as well as the large planetary profile; a free
	 * ball with that profile is not treated as planetary.
	 */
	private boolean isPlanetaryDevastationCore() {
		return this.targetCoreMode && GravityMassProfiles.PLANETARY_DEVASTATION_LARGE.id.equals(this.getProfileId());
	}

	/**
	 * Pins the ball where it is, or on the core centre in target-core mode, sets the scale
	 * straight to the profile's maxScale and zeroes its motion.
	 */
	private void beginForming() {
		this.state = State.FORMING;
		if (this.isTargetCoreMode()) {
			Vec3 center = this.getCenter();
			this.stationaryX = center.f_82479_;
			this.stationaryY = center.f_82480_;
			this.stationaryZ = center.f_82481_;
			this.m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);
		} else {
			this.stationaryX = this.m_20185_();
			this.stationaryY = this.m_20186_();
			this.stationaryZ = this.m_20189_();
		}
		this.setEntityScale(this.getProfile().maxScale);
		this.m_20256_(Vec3.f_82478_);
	}

	/**
	 * Called from tickForming. In FORMING and READY it first acquires living targets and, every
	 * harvestPulseInterval ticks, dislodges up to fragmentsPerPulse fragments while harvesting is
	 * allowed and live fragments stay under maxLiveFragments. It then steps every tracked fragment
	 * through GravityFragmentController and pulls the living entries.
	 */
	private void doBlackholeThings() {
		if (this.state == State.FORMING || this.state == State.READY) {
			this.acquireNearbyLivingTargets();
			// The live-fragment limit is checked again inside the loop because each spawned
			// fragment counts toward it.
			if (this.shouldHarvestMore() && this.ticksAlive % this.getProfile().harvestPulseInterval == 0 && this.countLiveFragments() < this.getProfile().maxLiveFragments) {
				for (int spawned = 0; spawned < this.getProfile().fragmentsPerPulse && this.countLiveFragments() < this.getProfile().maxLiveFragments
						&& this.shouldHarvestMore(); spawned++) {
					EntityEarthBlocks.Base blocks = this.tryDislodgeNextFragment();
					// A null result ends this pulse early; the next pulse tries again.
					if (blocks == null)
						break;
					// New fragments get a 0.16 upward velocity before control begins.
					blocks.m_20334_(0.0D, 0.16D, 0.0D);
					GravityFragmentController.beginControl(blocks);
					this.affectedEntities.add(blocks);
				}
			}
		}

		// Absorption is deferred until after the loop because absorbFragment removes from
		// affectedEntities, which would break the running iterator.
		List<EntityEarthBlocks.Base> fragmentsToAbsorb = new ArrayList<>();
		Iterator<Entity> iter = this.affectedEntities.iterator();
		while (iter.hasNext()) {
			Entity ent = iter.next();
			if (ent instanceof EntityEarthBlocks.Base blocks) {
				if (!blocks.m_6084_()) {
					iter.remove();
					continue;
				}
				GravityFragmentController.FragmentControlResult result = GravityFragmentController.tickControlledFragment(blocks, this.getCenter(), this.getProfile(),
						this.incrementControlledFragmentTicks(blocks), this.currentMassRadius());
				// Stuck fragments give back their reserved positions in massBuffer before they are
				// dropped, so those positions stop counting as reserved.
				if (result == GravityFragmentController.FragmentControlResult.DISCARD_STUCK) {
					GravityFragmentController.endControl(blocks);
					this.forgetControlledFragment(blocks);
					this.massBuffer.clearReservations(blocks.getBlockposList());
					blocks.m_146870_();
					iter.remove();
				} else if (result == GravityFragmentController.FragmentControlResult.ABSORB) {
					fragmentsToAbsorb.add(blocks);
					iter.remove();
				}
				continue;
			}
			// Living entries stay tracked only while alive and targetable by ItemJutsu.canTarget.
			if (ent.m_6084_() && ItemJutsu.canTarget(ent)) {
				this.pullLivingTarget(ent);
			} else {
				iter.remove();
			}
		}

		for (EntityEarthBlocks.Base blocks : fragmentsToAbsorb) {
			if (blocks.m_6084_())
				this.absorbFragment(blocks);
		}
	}

	/**
	 * CHARGING balls wait until ticksAlive 20; FORMING and READY acquire from the start.
	 */
	private boolean shouldAcquireLivingTargets() {
		return this.state == State.FORMING
				|| this.state == State.READY
				|| (this.state == State.CHARGING && this.ticksAlive >= ENTITY_PULL_START_TICK);
	}

	/**
	 * Every 4th f_19797_ value it gathers living entities within 128 blocks of the box, skipping
	 * the shooter, the target core, players whose m_7500_ is true and entries already tracked,
	 * sorts them nearest first and adds up to 4. Example: 14 tracked and 10 candidates adds only 2
	 * before the cap of 16.
	 */
	private void acquireNearbyLivingTargets() {
		if (!this.shouldAcquireLivingTargets())
			return;
		if (this.f_19797_ % ENTITY_ACQUIRE_INTERVAL != 0)
			return;
		if (this.countTrackedLivingTargets() >= MAX_TRACKED_LIVING_TARGETS)
			return;
		List<LivingEntity> candidates = this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(128.0D), e -> ItemJutsu.canTarget(e)
				&& e != this.shootingEntity
				&& (this.targetCoreUUID == null || !this.targetCoreUUID.equals(e.m_20148_()))
				&& (!(e instanceof Player p) || !p.m_7500_())
				&& !this.affectedEntities.contains(e));
		candidates.sort(Comparator.comparingDouble(e -> e.m_20280_(this)));
		int added = 0;
		for (LivingEntity candidate : candidates) {
			if (this.countTrackedLivingTargets() >= MAX_TRACKED_LIVING_TARGETS || added >= LIVING_TARGETS_PER_SCAN)
				break;
			this.affectedEntities.add(candidate);
			added++;
		}
	}

	/**
	 * Counts only entries still alive and targetable, so dead entries not yet pruned do not occupy
	 * cap slots.
	 */
	private int countTrackedLivingTargets() {
		int count = 0;
		for (Entity entity : this.affectedEntities) {
			if (entity instanceof LivingEntity && entity.m_6084_() && ItemJutsu.canTarget(entity)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Used while CHARGING, where doBlackholeThings does not run; fragments are skipped here since
	 * doBlackholeThings steers them.
	 */
	private void pullTrackedLivingTargets() {
		Iterator<Entity> iter = this.affectedEntities.iterator();
		while (iter.hasNext()) {
			Entity ent = iter.next();
			if (ent instanceof EntityEarthBlocks.Base) {
				continue;
			}
			if (ent.m_6084_() && ItemJutsu.canTarget(ent)) {
				this.pullLivingTarget(ent);
			} else {
				iter.remove();
			}
		}
	}

	/**
	 * Adds a 0.10-long velocity step from the entity's mid-height toward the centre on each call,
	 * so the pull accumulates over ticks.
	 */
	private void pullLivingTarget(Entity ent) {
		Vec3 from = new Vec3(ent.m_20185_(), ent.m_20186_() + ent.m_20206_() * 0.5D, ent.m_20189_());
		Vec3 delta = this.getCenter().m_82546_(from);
		// The squared-length guard skips normalising a near-zero vector when the entity already
		// sits on the centre.
		if (delta.m_82556_() > 1.0E-4D) {
			Vec3 pull = delta.m_82541_().m_82490_(0.10D);
			ent.m_20256_(ent.m_20184_().m_82549_(pull));
		}
		ent.f_19812_ = true;
		ent.f_19789_ = 0.0F;
	}

	private int countLiveFragments() {
		int count = 0;
		for (Entity entity : this.affectedEntities) {
			if (entity instanceof EntityEarthBlocks.Base && entity.m_6084_()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Starts at 1 for a fragment seen for the first time; the new count is stored and returned.
	 */
	private int incrementControlledFragmentTicks(EntityEarthBlocks.Base blocks) {
		UUID id = blocks.m_20148_();
		int ticks = this.controlledFragmentTicks.getOrDefault(id, 0) + 1;
		this.controlledFragmentTicks.put(id, ticks);
		return ticks;
	}

	private int getControlledFragmentTicks(EntityEarthBlocks.Base blocks) {
		return this.controlledFragmentTicks.getOrDefault(blocks.m_20148_(), 0);
	}

	private void forgetControlledFragment(EntityEarthBlocks.Base blocks) {
		if (blocks != null) {
			this.controlledFragmentTicks.remove(blocks.m_20148_());
		}
	}

	/**
	 * False once max size is reached or the ball is RELEASING or later; otherwise massBuffer
	 * decides, given the mass still in flight from liveFragmentMassBudget.
	 */
	private boolean shouldHarvestMore() {
		if (this.maxSizeReached || this.state == State.RELEASING || this.state == State.FALLING || this.state == State.IMPACTED || this.state == State.DEAD)
			return false;
		return !this.massBuffer.shouldStopHarvesting(this.getProfile(), this.liveFragmentMassBudget());
	}

	/**
	 * Each live fragment adds its block count capped at maxAbsorbBlocksPerTick; with a cap of 64,
	 * fragments of 100 and 20 blocks project 64 + 20 = 84.
	 */
	private int liveFragmentMassBudget() {
		int projected = 0;
		for (Entity entity : this.affectedEntities) {
			if (entity instanceof EntityEarthBlocks.Base blocks && blocks.m_6084_()) {
				projected += Math.min(this.getProfile().maxAbsorbBlocksPerTick, Math.max(0, blocks.getBlocksMap().size()));
			}
		}
		return projected;
	}

	/**
	 * Hands every tracked entity back and empties the list: fragments leave controller control
	 * and, for planetary cores, get m_146870_ with no further change; other entities get
	 * m_20242_(false).
	 */
	private void resetAffectedEntityGravity() {
		boolean planetary = this.isPlanetaryDevastationCore();
		for (Entity entity : this.affectedEntities) {
			// The core is skipped because releaseTargetCore or the Satellite hand-off deals with
			// it.
			if (this.isTargetCoreMode() && this.targetCoreUUID != null && this.targetCoreUUID.equals(entity.m_20148_())) {
				continue;
			}
			if (entity instanceof EntityEarthBlocks.Base blocks) {
				GravityFragmentController.endControl(blocks);
				this.forgetControlledFragment(blocks);
				if (planetary) {
					blocks.m_146870_();
					continue;
				}
			} else {
				entity.m_20242_(false);
			}
			// Each entity still handled here gets a 0.1 downward push on its velocity.
			entity.m_20256_(entity.m_20184_().m_82520_(0.0D, -0.1D, 0.0D));
		}
		this.affectedEntities.clear();
	}

	/**
	 * Each call runs the superclass tick, then, unless m_5776_ is true, resolves the owner, runs
	 * the phase handler and applies state changes in a fixed order, finishing by scaling velocity
	 * by 0.98.
	 */
	@Override
	public void m_8119_() {
		super.m_8119_();
		if (this.m_9236_().m_5776_())
			return;
		// When only ownerUUID is known, as after m_7378_, the shootingEntity reference is resolved
		// here.
		if (this.shootingEntity == null && this.ownerUUID != null && this.m_9236_() instanceof ServerLevel server) {
			Entity owner = server.m_8791_(this.ownerUUID);
			if (owner instanceof LivingEntity living)
				this.shootingEntity = living;
		}
		// The ball ends itself with m_146870_ when its owner is missing, not alive, or in a level
		// whose m_46472_ differs from this one.
		if (this.shootingEntity == null || !this.shootingEntity.m_6084_() || this.shootingEntity.m_9236_().m_46472_() != this.m_9236_().m_46472_()) {
			this.m_146870_();
			return;
		}
		switch (this.state) {
			case CHARGING:
				this.tickCharging();
				break;
			case FORMING:
			case READY:
				this.tickForming();
				break;
			case RELEASING:
				this.tickReleasing();
				break;
			default:
				break;
		}
		// These checks run after the handler, so a state chosen here first takes effect on the
		// next call.
		if ((this.massBuffer.getAbsorbedMass() >= this.getProfile().readyAbsorbedMass || this.ticksAlive >= READY_TIME || this.maxSizeReached) && this.state == State.FORMING) {
			this.state = State.READY;
		}
		// Also checked here, not only in absorbFragment, so an exhausted sphere is noticed on
		// ticks without absorption.
		if (!this.maxSizeReached && (this.massBuffer.getAbsorbedMass() >= this.getProfile().targetAbsorbedMass || this.sphereBuilder.isExhausted())) {
			this.maxSizeReached = true;
			this.dropTime = Math.max(this.dropTime, 30);
		}
		// After the 30-tick dropTime a non-planetary target core releases itself, while a
		// planetary core is held in READY until a launch request.
		if (this.isTargetCoreMode() && this.maxSizeReached && this.dropTime <= 0 && (this.state == State.FORMING || this.state == State.READY)) {
			if (this.isPlanetaryDevastationCore()) {
				this.state = State.READY;
			} else {
				this.state = State.RELEASING;
			}
		}
		// Turns a pending releaseRequested into RELEASING once the age limit is met.
		if (this.releaseRequested && this.ticksAlive >= MIN_SAFE_RELEASE_TICKS && (this.state == State.CHARGING || this.state == State.FORMING || this.state == State.READY)) {
			this.state = State.RELEASING;
		}
		this.m_20256_(this.m_20184_().m_82542_(0.98D, 0.98D, 0.98D));
	}

	/**
	 * Target-core balls lift the core for chargeLiftTicks ticks; other balls add 0.03 upward
	 * velocity per tick for LAUNCH_TIME ticks. A release request ends charging at once through
	 * beginForming.
	 */
	private void tickCharging() {
		if (this.isTargetCoreMode()) {
			int chargeTicks = this.chargeLiftTicks();
			if (this.ticksAlive < chargeTicks && !this.releaseRequested) {
				this.liftTargetCoreDuringCharge();
				// Scale grows linearly toward a tenth of maxScale but not below 1: maxScale 40 at
				// tick 50 of 100 gives 40 × 0.1 × 50 / 100 = 2.
				this.setEntityScale(Math.max(this.getProfile().maxScale * 0.1F * this.ticksAlive / chargeTicks, 1.0F));
				this.acquireNearbyLivingTargets();
				this.pullTrackedLivingTargets();
			} else {
				this.beginForming();
			}
			return;
		}
		if (this.ticksAlive < LAUNCH_TIME && !this.releaseRequested) {
			this.m_20256_(this.m_20184_().m_82520_(0.0D, 0.03D, 0.0D));
			this.setEntityScale(Math.max(this.getProfile().maxScale * 0.1F * this.ticksAlive / LAUNCH_TIME, 1.0F));
			this.acquireNearbyLivingTargets();
			this.pullTrackedLivingTargets();
		} else {
			this.beginForming();
		}
	}

	/**
	 * Zeroes motion and re-pins the ball every tick, then runs harvesting and absorption,
	 * planetary cleanup, contact handling and the dropTime countdown in that order.
	 */
	private void tickForming() {
		this.m_20256_(Vec3.f_82478_);
		if (this.isTargetCoreMode()) {
			// The ball's y is the centre minus half its own height while the core is centred on
			// the same point, so both share one centre.
			this.m_6034_(this.stationaryX, this.stationaryY - this.m_20206_() * 0.5D, this.stationaryZ);
			this.lockTargetCoreTo(this.stationaryX, this.stationaryY, this.stationaryZ, false);
		} else {
			this.m_6034_(this.stationaryX, this.stationaryY, this.stationaryZ);
		}
		this.doBlackholeThings();
		this.cleanupPlanetaryFallingBlocksNearMass(false);
		this.collideWithNearbyEntities();
		if (this.dropTime > 0)
			this.dropTime--;
	}

	/**
	 * createSatelliteAndDiscard ends with m_146870_, so a ball spends a single call in RELEASING.
	 */
	private void tickReleasing() {
		this.m_20256_(Vec3.f_82478_);
		this.resetAffectedEntityGravity();
		this.createSatelliteAndDiscard();
	}

	/**
	 * Within 6 blocks only entities whose boxes intersect the ball are handled; living ones must
	 * also be within a squared distance of m_20205_ squared over 4 from the centre, which for a
	 * value of 8 is 16, i.e. 4 blocks.
	 */
	private void collideWithNearbyEntities() {
		for (Entity entity : this.m_9236_().m_45933_(this, this.m_20191_().m_82400_(6.0D))) {
			if (!entity.m_20191_().m_82381_(this.m_20191_()))
				continue;
			if (entity instanceof LivingEntity && entity.m_20238_(this.getCenter()) > this.m_20205_() * this.m_20205_() / 4.0D)
				continue;
			this.m_7334_(entity);
		}
	}

	/**
	 * Unless m_5776_ is true: the target core is ignored, fragments are taken under control and
	 * tracked, another scalable projectile makes a normal ball release at once, and anything else
	 * takes 10 damage.
	 */
	@Override
	public void m_7334_(Entity entity) {
		if (this.m_9236_().m_5776_())
			return;
		if (this.isTargetCoreMode() && this.targetCoreUUID != null && this.targetCoreUUID.equals(entity.m_20148_()))
			return;
		if (entity instanceof EntityEarthBlocks.Base blocks) {
			GravityFragmentController.beginControl(blocks);
			// putIfAbsent keeps an existing tick count when the fragment is already known.
			this.controlledFragmentTicks.putIfAbsent(blocks.m_20148_(), this.getControlledFragmentTicks(blocks));
			if (!this.affectedEntities.contains(blocks))
				this.affectedEntities.add(blocks);
		} else if (entity instanceof EntityScalableProjectile.Base) {
			if (!this.isTargetCoreMode()) {
				this.state = State.RELEASING;
				this.releaseRequested = true;
			}
		} else {
			entity.m_6469_(this.m_269291_().m_269425_(), 10.0F);
			if (entity instanceof LivingEntity living) {
				living.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 2, 3, false, false));
			}
		}
	}

	/**
	 * On a ServerLevel the sphere builder absorbs the fragment; elsewhere the fragment gets
	 * m_146870_ and the default result carries 0 and the builder's current exhaustion. The READY
	 * and max-size checks of m_8119_ are repeated so they apply in the same tick.
	 */
	private void absorbFragment(EntityEarthBlocks.Base blocks) {
		GravitySphereBuilder.AbsorbResult result = new GravitySphereBuilder.AbsorbResult(0, this.sphereBuilder.isExhausted());
		if (this.m_9236_() instanceof ServerLevel server) {
			result = this.sphereBuilder.absorbFragmentIntoSphere(server, this.getCenter(), this.getProfile(), this.massBuffer, blocks);
		} else {
			blocks.m_146870_();
		}
		this.forgetControlledFragment(blocks);
		this.affectedEntities.remove(blocks);
		if (this.massBuffer.getAbsorbedMass() >= this.getProfile().readyAbsorbedMass && this.state == State.FORMING)
			this.state = State.READY;
		if (this.massBuffer.getAbsorbedMass() >= this.getProfile().targetAbsorbedMass || result.sphereExhausted()) {
			this.maxSizeReached = true;
			this.dropTime = Math.max(this.dropTime, 30);
		}
	}

	/**
	 * Only for planetary cores on a ServerLevel, and without force only when f_19797_ & 15 is 0,
	 * i.e. every 16 ticks. The radius is targetFilledRadius + 14 but at least 20, spanning radius
	 * + 32 above to radius + 48 below: targetFilledRadius 30 gives 44, from y + 76 down to y − 92.
	 */
	private void cleanupPlanetaryFallingBlocksNearMass(boolean force) {
		if (!this.isPlanetaryDevastationCore())
			return;
		if (!(this.m_9236_() instanceof ServerLevel server))
			return;
		if (!force && (this.f_19797_ & 15) != 0)
			return;
		Vec3 center = this.getCenter();
		int radius = Math.max(20, this.getProfile().targetFilledRadius + 14);
		int y = Mth.m_14107_(center.f_82480_);
		GravityChunkDestroyer.clearLooseEntities(server, BlockPos.m_274446_(center), radius, y + radius + 32, y - radius - 48, true, false);
	}

	/**
	 * When the profile respects mob griefing the Forge event for the shooter decides; otherwise
	 * harvesting is allowed.
	 */
	private boolean canHarvestTerrain() {
		return !this.getProfile().respectMobGriefing || ForgeEventFactory.getMobGriefingEvent(this.m_9236_(), this.shootingEntity);
	}

	/**
	 * Collects absorbed positions that still hold breakable blocks and, with any mass and a
	 * shooter, spawns a Satellite falling at −0.35 that carries them. The ball then restores any
	 * core it still holds, marks DEAD and calls m_146870_; with no mass nothing is spawned and
	 * releasedToSatellite stays false, so removal clears the owner flag.
	 */
	private void createSatelliteAndDiscard() {
		List<BlockPos> mass = this.getAbsorbedMassBlocks();
		// Below minSatelliteMass one more harvest candidate is added to the list, if harvesting is
		// allowed.
		if (mass.size() < this.getProfile().minSatelliteMass && this.canHarvestTerrain() && this.m_9236_() instanceof ServerLevel server) {
			GravityFragmentHarvester.findNextCandidate(server, this.shootingEntity, this.m_20183_(), this.getProfile(), this.massBuffer.protectedBlocksView(), this.massBuffer.reservedBlocksView(),
					this.f_19796_, this.currentHarvestRadius()).ifPresent(candidate -> mass.addAll(candidate.blocks()));
		}
		if (!mass.isEmpty() && this.shootingEntity != null) {
			Satellite satellite = new Satellite(this.shootingEntity, mass, this.getProfile().impactProfileId);
			satellite.m_20334_(0.0D, -0.35D, 0.0D);
			if (this.isPlanetaryDevastationCore()) {
				LivingEntity core = this.getTargetCoreEntity();
				if (core != null) {
					// The saved AI flags move to the Satellite and are reset here, and
					// targetCoreTransferredToSatellite stops releaseTargetCore from undoing the
					// capture.
					satellite.bindCapturedCore(core, this.targetCoreMobHadNoAi, this.targetCoreMobAiFrozen);
					this.targetCoreTransferredToSatellite = true;
					this.targetCoreMobAiFrozen = false;
					this.targetCoreMobHadNoAi = false;
				}
			}
			this.m_9236_().m_7967_(satellite);
			this.releasedToSatellite = true;
			// For planetary cores the sphere blocks that canRemoveForGravity allows are cleared
			// from the world right away, then nearby loose entities are cleared with force.
			if (this.isPlanetaryDevastationCore() && this.m_9236_() instanceof ServerLevel sphereServer) {
				for (BlockPos massPos : mass) {
					BlockState massState = sphereServer.m_8055_(massPos);
					if (GravityBlockSafety.canRemoveForGravity(sphereServer, massPos, massState)) {
						sphereServer.m_7471_(massPos, false);
					}
				}
				this.cleanupPlanetaryFallingBlocksNearMass(true);
			}
		}
		if (!this.targetCoreTransferredToSatellite)
			this.releaseTargetCore();
		this.state = State.DEAD;
		this.m_146870_();
	}

	/**
	 * Keeps only snapshot positions whose current state is still a breakable candidate for the
	 * profile; on a non-server level the list stays empty.
	 */
	private List<BlockPos> getAbsorbedMassBlocks() {
		List<BlockPos> mass = new ArrayList<>();
		for (BlockPos pos : this.massBuffer.absorbedBlocksSnapshot()) {
			BlockState state = this.m_9236_().m_8055_(pos);
			if (this.m_9236_() instanceof ServerLevel server && GravityFragmentHarvester.isBreakableCandidate(server, pos, state, this.getProfile())) {
				mass.add(pos.m_7949_());
			}
		}
		return mass;
	}

	/**
	 * Returns null off a ServerLevel, when harvesting is not allowed, when no candidate lies
	 * within currentHarvestRadius, or when the fragment is too small.
	 */
	private EntityEarthBlocks.Base tryDislodgeNextFragment() {
		if (!(this.m_9236_() instanceof ServerLevel server) || !this.canHarvestTerrain())
			return null;
		// Reservations are aged by game time before searching, so expired ones no longer block
		// candidates.
		this.massBuffer.clearExpiredReservations(server.m_46467_());
		return GravityFragmentHarvester.findNextCandidate(server, this.shootingEntity, this.m_20183_(), this.getProfile(), this.massBuffer.protectedBlocksView(),
				this.massBuffer.reservedBlocksView(), this.f_19796_, this.currentHarvestRadius()).map(candidate -> {
					EntityEarthBlocks.Base entity = new EntityEarthBlocks.Base(this.m_9236_(), candidate.blocks());
					// Fragments under minBlocksPerFragment get m_146870_ and are not spawned;
					// larger ones reserve their positions with the current game time before being
					// added to the level.
					if (entity.getBlocksMap().size() < this.getProfile().minBlocksPerFragment) {
						entity.m_146870_();
						return null;
					}
					GravityFragmentController.beginControl(entity);
					this.massBuffer.reserveHarvestBlocks(entity.getBlockposList(), server.m_46467_());
					this.m_9236_().m_7967_(entity);
					return entity;
				}).orElse(null);
	}

	/**
	 * Grows by sqrt(absorbed mass) × 0.18 plus 0.01 per tick after LAUNCH_TIME, then goes through
	 * Mth.m_14008_ with the profile's min and max radius. Example: min 8, mass 400 and ticksAlive
	 * 300 give 8 + 3.6 + 2.0 = 13.6 before that step.
	 */
	private double currentHarvestRadius() {
		double formingTicks = Math.max(0, this.ticksAlive - LAUNCH_TIME);
		double massGrowth = Math.sqrt(Math.max(0, this.massBuffer.getAbsorbedMass())) * 0.18D;
		double timeGrowth = formingTicks * 0.01D;
		return Mth.m_14008_(this.getProfile().harvestMinRadius + massGrowth + timeGrowth, this.getProfile().harvestMinRadius, this.getProfile().harvestMaxRadius);
	}

	private double currentMassRadius() {
		return GravityFragmentController.calculateMassRadius(this.massBuffer.getAbsorbedMass(), this.getProfile());
	}

	/**
	 * Both overrides are empty, so the base projectile's impact and ground handling do nothing for
	 * the ball.
	 */
	@Override
	protected void onImpact(HitResult result) {
	}

	@Override
	protected void checkOnGround() {
	}

	/**
	 * Reads back every saved field; a missing state key keeps the current state and an unknown
	 * name falls back to CHARGING.
	 */
	@Override
	protected void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		this.setProfileId(tag.m_128441_("profileId") ? tag.m_128461_("profileId") : DEFAULT_PROFILE_ID);
		this.maxSizeReached = tag.m_128471_("maxSizeReached");
		this.releaseRequested = tag.m_128471_("releaseRequested");
		this.releasedToSatellite = tag.m_128471_("releasedToSatellite");
		this.dropTime = tag.m_128451_("dropTime");
		// A tag without massBuffer restores only the absorbed mass count.
		if (tag.m_128441_("massBuffer"))
			this.massBuffer.readFromNbt(tag.m_128469_("massBuffer"));
		else
			this.massBuffer.setAbsorbedMassFromSave(tag.m_128451_("absorbedMass"));
		// Only massAirCursor is read for the sphere cursor.
		this.sphereBuilder.setSphereCursorFromSave(tag.m_128451_("massAirCursor"));
		this.stationaryX = tag.m_128459_("stationaryX");
		this.stationaryY = tag.m_128459_("stationaryY");
		this.stationaryZ = tag.m_128459_("stationaryZ");
		if (tag.m_128441_("state")) {
			try {
				this.state = State.valueOf(tag.m_128461_("state"));
			} catch (IllegalArgumentException ignored) {
				this.state = State.CHARGING;
			}
		}
		if (tag.m_128403_("owner"))
			this.ownerUUID = tag.m_128342_("owner");
		this.targetCoreMode = tag.m_128471_("targetCoreMode");
		if (tag.m_128403_("targetCoreUUID"))
			this.targetCoreUUID = tag.m_128342_("targetCoreUUID");
		this.targetCoreX = tag.m_128459_("targetCoreX");
		this.targetCoreY = tag.m_128459_("targetCoreY");
		this.targetCoreZ = tag.m_128459_("targetCoreZ");
		this.targetCoreMobAiFrozen = tag.m_128471_("targetCoreMobAiFrozen");
		this.targetCoreMobHadNoAi = tag.m_128471_("targetCoreMobHadNoAi");
		this.targetCoreTransferredToSatellite = tag.m_128471_("targetCoreTransferredToSatellite");
	}

	/**
	 * Writes absorbedMass as well as the full massBuffer, so either read path in m_7378_ finds
	 * data.
	 */
	@Override
	protected void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		tag.m_128359_("profileId", this.getProfileId());
		tag.m_128379_("maxSizeReached", this.maxSizeReached);
		tag.m_128379_("releaseRequested", this.releaseRequested);
		tag.m_128379_("releasedToSatellite", this.releasedToSatellite);
		tag.m_128405_("dropTime", this.dropTime);
		tag.m_128405_("absorbedMass", this.massBuffer.getAbsorbedMass());
		tag.m_128365_("massBuffer", this.massBuffer.writeToNbt());
		// The same sphere cursor is written under both cursor keys.
		tag.m_128405_("massSlotCursor", this.sphereBuilder.getSphereCursor());
		tag.m_128405_("massAirCursor", this.sphereBuilder.getSphereCursor());
		tag.m_128347_("stationaryX", this.stationaryX);
		tag.m_128347_("stationaryY", this.stationaryY);
		tag.m_128347_("stationaryZ", this.stationaryZ);
		tag.m_128359_("state", this.state.name());
		// With no ownerUUID the owner is taken from shootingEntity's UUID.
		if (this.ownerUUID != null)
			tag.m_128362_("owner", this.ownerUUID);
		else if (this.shootingEntity != null)
			tag.m_128362_("owner", this.shootingEntity.m_20148_());
		tag.m_128379_("targetCoreMode", this.targetCoreMode);
		if (this.targetCoreUUID != null)
			tag.m_128362_("targetCoreUUID", this.targetCoreUUID);
		tag.m_128347_("targetCoreX", this.targetCoreX);
		tag.m_128347_("targetCoreY", this.targetCoreY);
		tag.m_128347_("targetCoreZ", this.targetCoreZ);
		tag.m_128379_("targetCoreMobAiFrozen", this.targetCoreMobAiFrozen);
		tag.m_128379_("targetCoreMobHadNoAi", this.targetCoreMobHadNoAi);
		tag.m_128379_("targetCoreTransferredToSatellite", this.targetCoreTransferredToSatellite);
	}
}

/**
 * Falling block mass: the whole captured mass from the ball or, with impactPiece set, one fragment
 * of it after impact. Each m_8119_ call runs one active phase chosen in a fixed order, and each
 * phase ends by starting the next or by m_146870_.
 */
public static class Satellite extends EntityEarthBlocks.Base {
	/**
	 * UUID of the caster; resolved on demand by getSummoner and used for damage exclusion and the
	 * owner flag.
	 */
	private UUID summonerId;
	/**
	 * Captured planetary core and the AI flags handed over by the ball; restored by
	 * releaseCapturedCore.
	 */
	private UUID capturedCoreUUID;
	private boolean capturedCoreMobAiFrozen;
	private boolean capturedCoreMobHadNoAi;
	/**
	 * Makes the main impact in onImpact run only once and also stops the planetary fall and
	 * pre-impact checks.
	 */
	private boolean explosionSet;
	private String impactProfileId = GravityImpactProfiles.CHIBAKU_RINNEGAN_BASE_IMPACT.id;
	/**
	 * Set only by the private piece constructor; pieces sink and settle instead of doing a main
	 * impact.
	 */
	private boolean impactPiece;
	/**
	 * settling and the piece-sink fields drive tickPieceShapeSink and tickSettlement;
	 * pieceShapeSinkComplete stops a piece from sinking twice.
	 */
	private boolean settling;
	private boolean pieceShapeSinking;
	private boolean pieceShapeSinkComplete;
	private int pieceShapeSinkTicks;
	private int pieceShapeSinkLayer;
	private int pieceShapeSinkDepth;
	private int pieceShapeSinkLayerTotalBlocks;
	private double pieceShapeSinkStartY;
	/**
	 * Queues are not saved; m_7378_ rebuilds or drops the phases that need them.
	 */
	private Queue<BlockPos> pieceShapeSinkQueue = new ArrayDeque<>();
	private int settlementTicks;
	private Queue<GravitySettlementBuilder.GravityBlockInstance> settlementQueue = new ArrayDeque<>();
	/**
	 * Terrain carve phase; terrainCarveThenFracture delays fracturing until the carve finishes,
	 * with the mass kept in deferredImpactMassBlocks.
	 */
	private boolean terrainCarving;
	private boolean terrainCarveThenFracture;
	private int deferredImpactMassBlocks;
	private int terrainCarveTotalBlocks;
	private double terrainCarveStartY;
	private int terrainCarveTicks;
	private Queue<BlockPos> terrainCarveQueue = new ArrayDeque<>();
	/**
	 * Penetration phase: the column centre, surface y and start y are fixed when it begins, and
	 * the layer counter tracks progress downward.
	 */
	private boolean impactPenetrating;
	private int penetrationTicks;
	private int penetrationLayer;
	private int penetrationDepth;
	private int penetrationMassBlocks;
	private int penetrationCenterX;
	private int penetrationSurfaceY;
	private int penetrationCenterZ;
	private double penetrationStartY;
	private Queue<BlockPos> penetrationLayerQueue = new ArrayDeque<>();
	/**
	 * Planetary pre-impact phase, started just above the ground before the main impact.
	 */
	private boolean planetaryPreImpactCarving;
	private int planetaryPreImpactTicks;
	private int planetaryPreImpactLayer;
	private int planetaryPreImpactDepth;
	private int planetaryPreImpactMassBlocks;
	private int planetaryPreImpactCenterX;
	private int planetaryPreImpactSurfaceY;
	private int planetaryPreImpactCenterZ;
	private double planetaryPreImpactStartY;
	private Queue<BlockPos> planetaryPreImpactLayerQueue = new ArrayDeque<>();
	/**
	 * Planetary crater phase; its chunk queue is filled only in memory.
	 */
	private boolean planetaryImpactCarving;
	private int planetaryImpactCarveTicks;
	private int planetaryImpactMassBlocks;
	private int planetaryImpactTotalBlocks;
	private double planetaryImpactStartY;
	private Queue<GravityTerrainImpactCarver.PlanetaryCraterChunk> planetaryImpactCraterQueue = new ArrayDeque<>();
	private int planetaryImpactFloorY;
	/**
	 * Planetary final drop toward planetaryFinalDropTargetY before fracturing.
	 */
	private boolean planetaryFinalDrop;
	private int planetaryFinalDropTicks;
	private int planetaryFinalDropMassBlocks;
	private double planetaryFinalDropTargetY;

	public Satellite(EntityType<? extends Satellite> type, Level level) {
		super(type, level);
	}

	public Satellite(Level level) {
		this(ModEntities.CHIBAKU_SATELLITE.get(), level);
	}

	public Satellite(LivingEntity summoner, List<? extends BlockPos> list) {
		this(summoner, list, GravityImpactProfiles.CHIBAKU_RINNEGAN_BASE_IMPACT.id);
	}

	/**
	 * Starts falling at −0.35 with a fallTime of 1200 and captures the given positions; the impact
	 * profile id is normalised through byId.
	 */
	public Satellite(LivingEntity summoner, List<? extends BlockPos> list, String impactProfileId) {
		super(ModEntities.CHIBAKU_SATELLITE.get(), summoner.m_9236_());
		this.summonerId = summoner.m_20148_();
		this.setImpactProfileId(impactProfileId);
		this.f_19794_ = false;
		this.m_20242_(false);
		this.m_20334_(0.0D, -0.35D, 0.0D);
		this.setFallTime(1200);
		this.captureBlocks(list);
	}

	/**
	 * Built only by fractureIntoImpactPieces; index is the spawn order, which initialVelocity uses
	 * together with the piece data, and the lifetime comes from maxPieceLifetime.
	 */
	private Satellite(Level level, UUID summonerId, GravityFracturePieceData piece, String impactProfileId, int index) {
		super(ModEntities.CHIBAKU_SATELLITE.get(), level);
		this.summonerId = summonerId;
		this.impactPiece = true;
		this.setImpactProfileId(impactProfileId);
		this.f_19794_ = false;
		this.m_20242_(false);
		this.captureBlockStates(piece.blocks());
		this.m_20256_(GravityImpactPieceController.initialVelocity(piece, this.getImpactProfile(), index));
		this.setFallTime(this.getImpactProfile().maxPieceLifetime);
	}

	/**
	 * Ignored for impact pieces; locks the core on the spot so there is no gap between ball and
	 * Satellite.
	 */
	private void bindCapturedCore(LivingEntity core, boolean coreHadNoAi, boolean coreAiFrozen) {
		if (core == null || this.impactPiece)
			return;
		this.capturedCoreUUID = core.m_20148_();
		this.capturedCoreMobHadNoAi = coreHadNoAi;
		// Forced true for any Mob, so releaseCapturedCore restores coreHadNoAi even if the ball
		// never recorded a freeze.
		this.capturedCoreMobAiFrozen = coreAiFrozen || core instanceof Mob;
		this.lockCapturedCoreToSatellite(core);
	}

	@Nullable
	private LivingEntity getCapturedCoreEntity() {
		if (this.capturedCoreUUID == null)
			return null;
		if (!(this.m_9236_() instanceof ServerLevel server))
			return null;
		Entity entity = server.m_8791_(this.capturedCoreUUID);
		return entity instanceof LivingEntity living && living.m_6084_() ? living : null;
	}

	/**
	 * Called each m_8119_ of the main mass so the core follows it down.
	 */
	private void lockCapturedCoreToSatellite() {
		LivingEntity core = this.getCapturedCoreEntity();
		if (core != null)
			this.lockCapturedCoreToSatellite(core);
	}

	/**
	 * Same freeze as the ball's, timed on this Satellite's f_19797_, then centres the core on the
	 * Satellite's box (y minus half the core's height).
	 */
	private void lockCapturedCoreToSatellite(LivingEntity core) {
		if (core == null || !core.m_6084_())
			return;
		core.m_20242_(true);
		core.f_19789_ = 0.0F;
		core.m_20256_(Vec3.f_82478_);
		MobEffectInstance paralysis = core.m_21124_(ModEffects.PARALYSIS.get());
		boolean refreshGenjutsu = paralysis == null || paralysis.m_19557_() < 30 || this.f_19797_ % 20 == 0;
		if (refreshGenjutsu) {
			core.m_7292_(new MobEffectInstance(ModEffects.PARALYSIS.get(), 60, 2, false, false));
			core.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 80, 0, false, false));
			NydoBlindness.apply(core, 60, 0, false, false);
		}
		if (core instanceof Mob mob) {
			if (!this.capturedCoreMobAiFrozen) {
				this.capturedCoreMobHadNoAi = mob.m_21525_();
				this.capturedCoreMobAiFrozen = true;
			}
			mob.m_21557_(true);
			mob.m_21573_().m_26573_();
			mob.m_6710_(null);
			mob.m_21561_(false);
		}
		Vec3 center = this.m_20191_().m_82399_();
		core.m_6034_(center.f_82479_, center.f_82480_ - core.m_20206_() * 0.5D, center.f_82481_);
		core.f_19812_ = true;
	}

	/**
	 * Restores AI only when a freeze was recorded, then clears the UUID so later calls stop
	 * relocking; a second call finds no core and only resets the flags.
	 */
	private void releaseCapturedCore() {
		LivingEntity core = this.getCapturedCoreEntity();
		if (core != null) {
			if (core instanceof Mob mob && this.capturedCoreMobAiFrozen) {
				mob.m_21557_(this.capturedCoreMobHadNoAi);
				if (!this.capturedCoreMobHadNoAi) {
					mob.m_21561_(false);
					mob.m_21573_().m_26573_();
				}
			}
			core.m_20242_(false);
			core.f_19789_ = 0.0F;
		}
		this.capturedCoreUUID = null;
		this.capturedCoreMobAiFrozen = false;
		this.capturedCoreMobHadNoAi = false;
	}

	/**
	 * Keeps the core locked on the main mass, then runs the first active phase in this order:
	 * planetary pre-impact, planetary crater, planetary final drop, penetration, terrain carve,
	 * piece sink, settlement. Phase handlers increment f_19797_ themselves on calls that skip
	 * super.m_8119_.
	 */
	@Override
	public void m_8119_() {
		if (!this.m_9236_().m_5776_() && !this.impactPiece) {
			this.lockCapturedCoreToSatellite();
		}
		if (this.planetaryPreImpactCarving) {
			this.tickPlanetaryPreImpactCarve();
			return;
		}
		if (this.planetaryImpactCarving) {
			this.tickPlanetaryImpactCarve();
			return;
		}
		if (this.planetaryFinalDrop) {
			this.tickPlanetaryFinalDrop();
			return;
		}
		if (this.impactPenetrating) {
			this.tickImpactPenetration();
			return;
		}
		if (this.terrainCarving) {
			this.tickTerrainCarve();
			return;
		}
		if (this.impactPiece && this.pieceShapeSinking) {
			this.tickPieceShapeSink();
			return;
		}
		if (this.impactPiece && this.settling) {
			this.tickSettlement();
			return;
		}
		// With no active phase, a planetary mass may begin its pre-impact carve or take a
		// controlled-fall step; only other masses reach the superclass tick.
		if (this.tryBeginPlanetaryPreImpactCarve()) {
			return;
		}
		if (this.tickPlanetaryControlledFall()) {
			return;
		}
		super.m_8119_();
		// For pieces the controller stabilises the fall and may force settlement, trying the shape
		// sink first.
		if (this.impactPiece && !this.m_9236_().m_5776_() && !this.m_213877_()) {
			GravityImpactProfile profile = this.getImpactProfile();
			GravityImpactPieceController.stabilizeFallingPiece(this, profile);
			if (GravityImpactPieceController.shouldForceSettlement(this, profile) && !this.beginPieceShapeSink()) {
				this.beginSettlement();
			}
		} else if (!this.m_9236_().m_5776_() && !this.m_213877_() && !this.explosionSet && this.getTicksAlive() > 1200) {
			this.onImpact(60.0F);
		}
	}

	/**
	 * Releases the captured core and clears the owner flag before the superclass removal.
	 */
	@Override
	public void m_142687_(Entity.RemovalReason reason) {
		this.releaseCapturedCore();
		this.clearOwnerActive();
		super.m_142687_(reason);
	}

	/**
	 * Pieces go straight to sinking or settlement. The main mass runs once, gives the summoner an
	 * InvulnerableTime value of 300 in persistent data, plays feedback and damages entities within
	 * impactDamageRadius except the summoner.
	 */
	@Override
	protected void onImpact(float impactDamage) {
		if (this.impactPiece) {
			if (!this.beginPieceShapeSink()) {
				this.beginSettlement();
			}
			return;
		}
		if (this.m_9236_().m_5776_() || this.explosionSet)
			return;
		this.explosionSet = true;
		LivingEntity summoner = this.getSummoner();
		if (summoner != null) {
			summoner.getPersistentData().m_128347_("InvulnerableTime", 300.0D);
		}
		GravityImpactProfile profile = this.getImpactProfile();
		// Block count taken before any phase empties the map; later phases size their work from
		// it.
		int impactMassBlocks = this.getBlocksMap().size();
		this.playControlledImpactFeedback(profile);
		DamageSource source = summoner != null ? this.m_269291_().m_269036_(this, summoner) : this.m_269291_().m_269036_(this, null);
		ProcedureAoeCommand.set(this.m_9236_(), this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0D, profile.impactDamageRadius)
				.exclude(summoner)
				.damageEntities(source, profile.impactDamageAmount);
		// Then the first phase that starts wins: penetration for non-planetary profiles, the
		// planetary crater, or carve-then-fracture when carveBeforeFracture is set; otherwise it
		// fractures directly.
		boolean planetaryImpact = "planetary_devastation_large_impact".equals(profile.id);
		if (!planetaryImpact && this.beginImpactPenetration(profile, impactMassBlocks))
			return;
		// beginPlanetaryImpactCarve returns false in every path, so a planetary impact carves its
		// crater here and continues to finishGravityImpact in the same call.
		if (planetaryImpact && this.beginPlanetaryImpactCarve(profile, impactMassBlocks))
			return;
		if (!planetaryImpact && profile.carveBeforeFracture && this.beginTerrainCarve(profile, impactMassBlocks, true))
			return;
		// Only non-planetary profiles allow the terrain carve after fracturing.
		this.finishGravityImpact(profile, impactMassBlocks, !planetaryImpact);
	}

	private GravityImpactProfile getImpactProfile() {
		return GravityImpactProfiles.byId(this.impactProfileId);
	}

	private void setImpactProfileId(String impactProfileId) {
		this.impactProfileId = GravityImpactProfiles.byId(impactProfileId).id;
	}

	/**
	 * Needs a ServerLevel, enablePenetrationImpact, some mass, mob-griefing permission when
	 * respected, and a positive depth from penetrationDepth.
	 */
	private boolean beginImpactPenetration(GravityImpactProfile profile, int impactMassBlocks) {
		if (!(this.m_9236_() instanceof ServerLevel server) || !profile.enablePenetrationImpact || impactMassBlocks <= 0)
			return false;
		LivingEntity summoner = this.getSummoner();
		if (profile.respectMobGriefing && !ForgeEventFactory.getMobGriefingEvent(server, summoner))
			return false;
		int depth = GravityTerrainImpactCarver.penetrationDepth(profile, impactMassBlocks);
		if (depth <= 0)
			return false;
		// Records the block position as the column centre and surface and zeroes motion; m_8119_
		// then routes every call to tickImpactPenetration.
		this.impactPenetrating = true;
		this.penetrationTicks = 0;
		this.penetrationLayer = 0;
		this.penetrationDepth = depth;
		this.penetrationMassBlocks = impactMassBlocks;
		this.penetrationCenterX = this.m_20183_().m_123341_();
		this.penetrationSurfaceY = this.m_20183_().m_123342_();
		this.penetrationCenterZ = this.m_20183_().m_123343_();
		this.penetrationStartY = this.m_20186_();
		this.penetrationLayerQueue.clear();
		this.f_19794_ = true;
		this.m_20242_(true);
		this.m_20256_(Vec3.f_82478_);
		return true;
	}

	/**
	 * Builds the next non-empty layer, processes a batch of it, and moves the mass toward the
	 * start minus completed layers; ends at full depth, on timeout, or when the block map empties.
	 */
	private void tickImpactPenetration() {
		this.f_19797_++;
		if (!(this.m_9236_() instanceof ServerLevel server))
			return;
		GravityImpactProfile profile = this.getImpactProfile();
		this.penetrationTicks++;
		// Empty layers are skipped one block lower each time; the loop ends with work queued or
		// all layers consumed.
		while (this.penetrationLayerQueue.isEmpty() && this.penetrationLayer < this.penetrationDepth) {
			BlockPos layerCenter = new BlockPos(this.penetrationCenterX, this.penetrationSurfaceY - this.penetrationLayer, this.penetrationCenterZ);
			// Seed is the UUID's least significant bits XOR the packed layer position, so each
			// layer gets its own repeatable pattern.
			this.penetrationLayerQueue = GravityTerrainImpactCarver.buildLayerQueue(server, layerCenter, profile, this.penetrationMassBlocks,
					this.m_20148_().getLeastSignificantBits() ^ layerCenter.m_121878_(), this.penetrationLayer, this.penetrationDepth);
			if (this.penetrationLayerQueue.isEmpty()) {
				this.penetrationLayer++;
			}
		}
		if (!this.penetrationLayerQueue.isEmpty()) {
			// At least one block per tick is processed even if penetrationBlocksPerTick is 0 or
			// negative.
			GravityTerrainImpactCarver.processBatch(server, this.getSummoner(), this.penetrationLayerQueue, profile, Math.max(1, profile.penetrationBlocksPerTick));
			if (this.penetrationLayerQueue.isEmpty()) {
				this.penetrationLayer++;
			}
		}
		// Example: start y 80 and 3 layers done gives a target of 77, reached in steps of
		// max(0.05, penetrationSpeed).
		double targetDepth = Math.min(this.penetrationDepth, this.penetrationLayer);
		double targetY = this.penetrationStartY - targetDepth;
		double step = Math.max(0.05D, profile.penetrationSpeed);
		// Never moves upward; a mass already below the target keeps its y.
		double nextY = this.m_20186_() > targetY ? Math.max(targetY, this.m_20186_() - step) : this.m_20186_();
		this.m_6034_(this.m_20185_(), nextY, this.m_20189_());
		this.m_20256_(Vec3.f_82478_);
		// Done only when all layers are finished and y is within 0.15 of start minus depth; the
		// timeout is max(20, maxPenetrationTicks) ticks.
		boolean reachedDepth = this.penetrationLayer >= this.penetrationDepth && this.penetrationLayerQueue.isEmpty() && Math.abs(this.m_20186_() - (this.penetrationStartY - this.penetrationDepth)) < 0.15D;
		boolean timedOut = this.penetrationTicks >= Math.max(20, profile.maxPenetrationTicks);
		if (reachedDepth || timedOut || this.getBlocksMap().isEmpty()) {
			this.impactPenetrating = false;
			if (reachedDepth) {
				this.m_6034_(this.m_20185_(), this.penetrationStartY - this.penetrationDepth, this.m_20189_());
			}
			// beginPlanetaryImpactCarve returns false, so this branch also ends in
			// finishGravityImpact.
			if ("planetary_devastation_large_impact".equals(profile.id) && this.beginPlanetaryImpactCarve(profile, this.penetrationMassBlocks))
				return;
			this.finishGravityImpact(profile, this.penetrationMassBlocks, false);
		}
	}

	/**
	 * Acts only when f_19797_ is 1, on the main mass with griefing allowed, removing the original
	 * positions that canRemoveForGravity accepts; every planetary handler calls it, so whichever
	 * runs on that tick performs it.
	 */
	private void clearOriginalCapturedBlocksOnFirstTick() {
		if (!this.m_9236_().m_5776_() && !this.impactPiece && this.f_19797_ == 1 && this.griefingAllowed()) {
			for (BlockPos pos : this.getBlockposList()) {
				BlockState state = this.m_9236_().m_8055_(pos);
				if (GravityBlockSafety.canRemoveForGravity(this.m_9236_(), pos, state)) {
					this.m_9236_().m_7471_(pos, false);
				}
			}
		}
	}

	/**
	 * Only for the planetary impact profile on a ServerLevel with no phase or impact under way,
	 * and with mob-griefing permission when respected. Depth is fixed at 10 and mass at no less
	 * than 1.
	 */
	private boolean tryBeginPlanetaryPreImpactCarve() {
		if (this.m_9236_().m_5776_() || this.impactPiece || this.explosionSet || this.planetaryPreImpactCarving || this.planetaryImpactCarving || this.planetaryFinalDrop
				|| this.impactPenetrating)
			return false;
		if (!"planetary_devastation_large_impact".equals(this.impactProfileId))
			return false;
		if (!(this.m_9236_() instanceof ServerLevel server))
			return false;
		GravityImpactProfile profile = this.getImpactProfile();
		LivingEntity summoner = this.getSummoner();
		if (profile.respectMobGriefing && !ForgeEventFactory.getMobGriefingEvent(server, summoner))
			return false;
		int centerX = Mth.m_14107_(this.m_20185_());
		int centerZ = Mth.m_14107_(this.m_20189_());
		int bottomY = Mth.m_14107_(this.m_20191_().f_82289_);
		// Scans at most 12 blocks below the box bottom; a result at or below the level minimum
		// means no surface.
		int surfaceY = this.findFirstSolidSurfaceBelow(server, centerX, bottomY, centerZ, 12);
		if (surfaceY <= server.m_141937_())
			return false;
		// Begins only when the box bottom is between 1 below and 5 above the surface: bottom 70
		// over surface 66 gives 4 and starts; surface 60 gives 10 and the fall continues.
		int distanceToSurface = bottomY - surfaceY;
		if (distanceToSurface > 5 || distanceToSurface < -1)
			return false;
		this.planetaryPreImpactCarving = true;
		this.planetaryPreImpactTicks = 0;
		this.planetaryPreImpactLayer = 0;
		this.planetaryPreImpactDepth = 10;
		this.planetaryPreImpactMassBlocks = Math.max(1, this.getBlocksMap().size());
		this.planetaryPreImpactCenterX = centerX;
		this.planetaryPreImpactSurfaceY = surfaceY;
		this.planetaryPreImpactCenterZ = centerZ;
		this.planetaryPreImpactStartY = this.m_20186_();
		this.planetaryPreImpactLayerQueue.clear();
		this.f_19794_ = true;
		this.m_20242_(true);
		this.m_20256_(Vec3.f_82478_);
		return true;
	}

	/**
	 * Replaces normal falling for planetary masses: velocity is zeroed and y drops by a computed
	 * step, never below the level minimum plus 2. Returns true whenever it handled the call, so
	 * m_8119_ stops there.
	 */
	private boolean tickPlanetaryControlledFall() {
		if (this.m_9236_().m_5776_() || this.impactPiece || this.explosionSet || this.planetaryPreImpactCarving || this.planetaryImpactCarving || this.planetaryFinalDrop
				|| this.impactPenetrating) {
			return false;
		}
		if (!"planetary_devastation_large_impact".equals(this.impactProfileId)) {
			return false;
		}
		if (!(this.m_9236_() instanceof ServerLevel server)) {
			return false;
		}
		this.f_19797_++;
		this.clearOriginalCapturedBlocksOnFirstTick();
		this.f_19794_ = true;
		this.m_20242_(true);
		this.m_20256_(Vec3.f_82478_);
		int centerX = Mth.m_14107_(this.m_20185_());
		int centerZ = Mth.m_14107_(this.m_20189_());
		int bottomY = Mth.m_14107_(this.m_20191_().f_82289_);
		// The surface scan reaches 28 blocks here, deeper than the 12 of the pre-impact check.
		int surfaceY = this.findFirstSolidSurfaceBelow(server, centerX, bottomY, centerZ, 28);
		double step = 0.45D;
		if (surfaceY > server.m_141937_()) {
			double distance = this.m_20191_().f_82289_ - surfaceY;
			if (distance <= 5.0D) {
				this.onImpact(60.0F);
				return true;
			}
			// The step shrinks near the ground: distance 5.2 gives min(0.45, max(0.08, 0.2)) =
			// 0.2.
			step = Math.min(step, Math.max(0.08D, distance - 5.0D));
		}
		this.m_6034_(this.m_20185_(), Math.max(server.m_141937_() + 2.0D, this.m_20186_() - step), this.m_20189_());
		return true;
	}

	/**
	 * Scans down from startY through at most scanDepth blocks (at least 1, not below minY),
	 * skipping positions where m_46805_ is false, and returns the first y whose state has m_60795_
	 * false; minY when none is found.
	 */
	private int findFirstSolidSurfaceBelow(ServerLevel server, int x, int startY, int z, int scanDepth) {
		int minY = server.m_141937_();
		int maxY = server.m_151558_() - 1;
		// startY is passed through Mth.m_14045_ with minY + 1 and maxY before scanning.
		int y = Mth.m_14045_(startY, minY + 1, maxY);
		int floor = Math.max(minY, y - Math.max(1, scanDepth));
		BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos(x, y, z);
		for (; y >= floor; y--) {
			mutable.m_122178_(x, y, z);
			if (!server.m_46805_(mutable))
				continue;
			BlockState state = server.m_8055_(mutable);
			if (!state.m_60795_())
				return y;
		}
		return minY;
	}

	/**
	 * On the first phase tick carves a cylinder from the surface down depth − 1 blocks, which is
	 * 10 layers for the fixed depth of 10.
	 */
	private void tickPlanetaryPreImpactCarve() {
		this.f_19797_++;
		this.clearOriginalCapturedBlocksOnFirstTick();
		if (!(this.m_9236_() instanceof ServerLevel server))
			return;
		this.planetaryPreImpactTicks++;
		if (this.planetaryPreImpactTicks == 1) {
			int radius = GravityTerrainImpactCarver.planetaryImpactRadius(this.getImpactProfile(), this.planetaryPreImpactMassBlocks);
			int topY = this.planetaryPreImpactSurfaceY;
			int bottomY = this.planetaryPreImpactSurfaceY - (this.planetaryPreImpactDepth - 1);
			GravityChunkDestroyer.carveCylinder(server, this.planetaryPreImpactCenterX, this.planetaryPreImpactCenterZ, topY, bottomY, radius);
		}
		// Target is the surface minus depth, not below minimum plus 2; the mass descends by up to
		// 0.6 per tick.
		double targetY = Math.max(server.m_141937_() + 2.0D, this.planetaryPreImpactSurfaceY - this.planetaryPreImpactDepth);
		if (targetY < this.m_20186_()) {
			this.m_6034_(this.m_20185_(), Math.max(targetY, this.m_20186_() - 0.6D), this.m_20189_());
		}
		this.m_20256_(Vec3.f_82478_);
		boolean reached = this.m_20186_() <= targetY + 0.1D;
		boolean timedOut = this.planetaryPreImpactTicks >= 60;
		// Hands off to onImpact on reaching within 0.1 of the target, after 60 ticks, or with an
		// empty block map.
		if (reached || timedOut || this.getBlocksMap().isEmpty()) {
			this.planetaryPreImpactCarving = false;
			this.planetaryPreImpactLayerQueue.clear();
			this.onImpact(60.0F);
		}
	}

	/**
	 * Carves a flat crater in one call around the floored position; it returns false in every
	 * path.
	 */
	private boolean beginPlanetaryImpactCarve(GravityImpactProfile profile, int impactMassBlocks) {
		if (!"planetary_devastation_large_impact".equals(profile.id))
			return false;
		if (!(this.m_9236_() instanceof ServerLevel server) || impactMassBlocks <= 0)
			return false;
		LivingEntity summoner = this.getSummoner();
		if (profile.respectMobGriefing && !ForgeEventFactory.getMobGriefingEvent(server, summoner))
			return false;
		BlockPos impactCenter = new BlockPos(Mth.m_14107_(this.m_20185_()), Mth.m_14107_(this.m_20186_()), Mth.m_14107_(this.m_20189_()));
		int craterRadius = GravityTerrainImpactCarver.planetaryImpactRadius(profile, impactMassBlocks);
		// Depth is 70% of the radius, truncated: radius 25 gives 17.
		int craterDepth = (int) (craterRadius * 0.7D);
		GravityChunkDestroyer.carveFlatCrater(server, impactCenter, craterRadius, craterDepth);
		return false;
	}

	/**
	 * Holds the mass at planetaryImpactStartY and processes crater chunks with a budget of 96000
	 * blocks; ends when the queue empties, after 40 ticks, or with an empty block map.
	 */
	private void tickPlanetaryImpactCarve() {
		this.f_19797_++;
		this.clearOriginalCapturedBlocksOnFirstTick();
		if (!(this.m_9236_() instanceof ServerLevel server))
			return;
		GravityImpactProfile profile = this.getImpactProfile();
		this.planetaryImpactCarveTicks++;
		this.m_20256_(Vec3.f_82478_);
		this.m_6034_(this.m_20185_(), this.planetaryImpactStartY, this.m_20189_());
		int blockBudget = 96000;
		GravityTerrainImpactCarver.processPlanetaryCraterChunkBatch(server, this.getSummoner(), this.planetaryImpactCraterQueue, profile, blockBudget, 64);
		int maxTicks = 40;
		if (this.planetaryImpactCraterQueue.isEmpty() || this.planetaryImpactCarveTicks >= maxTicks || this.getBlocksMap().isEmpty()) {
			this.completePlanetaryImpactCarve(profile);
		}
	}

	/**
	 * Mass is at least 1 so the following drop and fracture always get a positive count.
	 */
	private void completePlanetaryImpactCarve(GravityImpactProfile profile) {
		int massBlocks = Math.max(1, this.planetaryImpactMassBlocks);
		this.planetaryImpactCarving = false;
		this.planetaryImpactCraterQueue.clear();
		this.beginPlanetaryFinalDrop(profile, massBlocks);
	}

	/**
	 * Targets 1.05 above the floor found by findPlanetaryCraterFloorY, but not below the level
	 * minimum plus 1; a floor at y 12 gives 13.05.
	 */
	private void beginPlanetaryFinalDrop(GravityImpactProfile profile, int massBlocks) {
		this.planetaryFinalDrop = true;
		this.planetaryFinalDropTicks = 0;
		this.planetaryFinalDropMassBlocks = Math.max(1, massBlocks);
		this.f_19794_ = true;
		this.m_20242_(true);
		this.m_20256_(Vec3.f_82478_);
		if (this.m_9236_() instanceof ServerLevel server) {
			this.planetaryImpactFloorY = this.findPlanetaryCraterFloorY(server, Mth.m_14107_(this.m_20185_()), Mth.m_14107_(this.m_20189_()));
		}
		this.planetaryFinalDropTargetY = Math.max(this.m_9236_().m_141937_() + 1.0D, this.planetaryImpactFloorY + 1.05D);
	}

	/**
	 * Eases down toward the target, then snaps to it and fractures once within 0.1.
	 */
	private void tickPlanetaryFinalDrop() {
		this.f_19797_++;
		this.clearOriginalCapturedBlocksOnFirstTick();
		GravityImpactProfile profile = this.getImpactProfile();
		this.planetaryFinalDropTicks++;
		this.f_19794_ = true;
		this.m_20242_(true);
		this.m_20256_(Vec3.f_82478_);
		double targetY = Math.max(this.m_9236_().m_141937_() + 1.0D, this.planetaryFinalDropTargetY);
		double currentY = this.m_20186_();
		double distance = currentY - targetY;
		if (distance > 0.1D) {
			// Step is 18% of the remaining distance, then Mth.m_14008_ with 0.24 and 0.86: 2
			// blocks above gives 0.36, and 10 above gives 1.8 before those bounds.
			double step = Mth.m_14008_(distance * 0.18D, 0.24D, 0.86D);
			this.m_6034_(this.m_20185_(), Math.max(targetY, currentY - step), this.m_20189_());
			return;
		}
		this.m_6034_(this.m_20185_(), targetY, this.m_20189_());
		this.planetaryFinalDrop = false;
		this.finishGravityImpact(profile, Math.max(1, this.planetaryFinalDropMassBlocks), false);
	}

	/**
	 * Scans upward from minY, returning the lowest position in the column that passes m_46805_ and
	 * is not m_60795_, or minY if none.
	 */
	private int findPlanetaryCraterFloorY(ServerLevel server, int x, int z) {
		int minY = server.m_141937_();
		int maxY = server.m_151558_() - 1;
		BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos(x, minY, z);
		for (int y = minY; y <= maxY; y++) {
			mutable.m_122178_(x, y, z);
			if (!server.m_46805_(mutable))
				continue;
			BlockState state = server.m_8055_(mutable);
			if (!state.m_60795_())
				return y;
		}
		return minY;
	}

	/**
	 * Spawns the pieces, clears the summoner flag, then empties and syncs this entity's own block
	 * map so the mass lives on only in the pieces.
	 */
	private void finishGravityImpact(GravityImpactProfile profile, int impactMassBlocks, boolean startLegacyTerrainCarve) {
		this.fractureIntoImpactPieces(profile);
		this.clearOwnerActive();
		this.getBlocksMap().clear();
		this.syncStoredBlocks();
		// A non-planetary legacy carve can keep this entity alive after fracturing; otherwise it
		// ends with m_146870_.
		if (startLegacyTerrainCarve && !"planetary_devastation_large_impact".equals(profile.id) && this.beginTerrainCarve(profile, impactMassBlocks)) {
			return;
		}
		this.m_146870_();
	}

	/**
	 * Spawns planned pieces with positive mass up to the live limit and skips the rest; if none
	 * spawn, beginSettlement is called on this entity.
	 */
	private void fractureIntoImpactPieces(GravityImpactProfile profile) {
		if (!(this.m_9236_() instanceof ServerLevel server))
			return;
		// Seed is the UUID's most significant bits XOR the packed block position.
		List<GravityFracturePieceData> pieces = GravityFracturePlanner.planPieces(this, profile, this.m_20148_().getMostSignificantBits() ^ this.m_20183_().m_121878_());
		int spawned = 0;
		// Planetary impacts cap live pieces at 32 even when maxLiveImpactPieces is larger.
		int livePieceLimit = "planetary_devastation_large_impact".equals(profile.id)
				? Math.min(profile.maxLiveImpactPieces, 32) : profile.maxLiveImpactPieces;
		for (GravityFracturePieceData piece : pieces) {
			if (piece.mass() <= 0 || spawned >= livePieceLimit)
				continue;
			Satellite entity = new Satellite(server, this.summonerId, piece, profile.id, spawned);
			server.m_7967_(entity);
			spawned++;
		}
		if (spawned == 0) {
			this.beginSettlement();
		}
	}

	/**
	 * Volume follows soundRadius / 8 with a floor of 4 and a small random pitch spread; particles
	 * are capped at 80 and skipped for planetary impacts, which get two extra sounds and a camera
	 * shake over max(420, 2.6 × soundRadius).
	 */
	private void playControlledImpactFeedback(GravityImpactProfile profile) {
		this.m_9236_().m_5594_((Player) null, this.m_20183_(), SoundEvents.f_11913_, SoundSource.BLOCKS,
				Math.max(4.0F, profile.soundRadius / 8.0F), 0.62F + this.f_19796_.m_188501_() * 0.18F);
		if (this.m_9236_() instanceof ServerLevel server) {
			int particles = Math.max(0, Math.min(profile.maxImpactParticles, 80));
			if (particles > 0 && !"planetary_devastation_large_impact".equals(profile.id)) {
				server.m_8767_(ParticleTypes.f_123777_, this.m_20185_(), this.m_20186_(), this.m_20189_(), particles, 2.8D, 1.2D, 2.8D, 0.08D);
			}
		}
		if ("planetary_devastation_large_impact".equals(profile.id)) {
			this.m_9236_().m_5594_((Player) null, this.m_20183_(), SoundEvents.f_12090_, SoundSource.BLOCKS,
					Math.max(8.0F, profile.soundRadius / 5.0F), 0.46F + this.f_19796_.m_188501_() * 0.08F);
			this.m_9236_().m_5594_((Player) null, this.m_20183_(), SoundEvents.f_12555_, SoundSource.BLOCKS,
					Math.max(6.0F, profile.soundRadius / 6.0F), 0.58F + this.f_19796_.m_188501_() * 0.12F);
			ProcedureCameraShake.sendToClients(this.m_9236_(), this.m_20185_(), this.m_20186_(), this.m_20189_(),
					Math.max(420.0D, profile.soundRadius * 2.6D), 132, 5.25F);
		}
	}

	/**
	 * Refused off a ServerLevel, on non-pieces, while settling or sinking, after a finished sink,
	 * or once m_213877_ is true; also needs mob-griefing permission when respected and a positive
	 * sinkDepth. A false return makes callers fall back to beginSettlement.
	 */
	private boolean beginPieceShapeSink() {
		if (this.m_9236_().m_5776_() || !this.impactPiece || this.settling || this.pieceShapeSinking || this.pieceShapeSinkComplete || this.m_213877_())
			return false;
		if (!(this.m_9236_() instanceof ServerLevel server))
			return false;
		GravityImpactProfile profile = this.getImpactProfile();
		LivingEntity summoner = this.getSummoner();
		if (profile.respectMobGriefing && !ForgeEventFactory.getMobGriefingEvent(server, summoner))
			return false;
		int sinkDepth = GravityImpactPieceSinker.sinkDepth(this, profile);
		if (sinkDepth <= 0)
			return false;
		this.pieceShapeSinking = true;
		this.pieceShapeSinkTicks = 0;
		this.pieceShapeSinkLayer = 0;
		this.pieceShapeSinkDepth = sinkDepth;
		this.pieceShapeSinkLayerTotalBlocks = 0;
		this.pieceShapeSinkStartY = this.m_20186_();
		this.pieceShapeSinkQueue.clear();
		this.f_19794_ = true;
		this.m_20242_(true);
		this.m_20256_(Vec3.f_82478_);
		return true;
	}

	/**
	 * Works layer by layer like penetration and settles once at depth, on timeout, or with an
	 * empty block map.
	 */
	private void tickPieceShapeSink() {
		this.f_19797_++;
		if (!(this.m_9236_() instanceof ServerLevel server))
			return;
		GravityImpactProfile profile = this.getImpactProfile();
		this.pieceShapeSinkTicks++;
		while (this.pieceShapeSinkQueue.isEmpty() && this.pieceShapeSinkLayer < this.pieceShapeSinkDepth) {
			// Layers passed to the sinker are numbered from 1.
			this.pieceShapeSinkQueue = GravityImpactPieceSinker.buildLayerQueue(server, this, this.pieceShapeSinkLayer + 1);
			this.pieceShapeSinkLayerTotalBlocks = this.pieceShapeSinkQueue.size();
			if (this.pieceShapeSinkQueue.isEmpty()) {
				this.pieceShapeSinkLayer++;
				this.pieceShapeSinkLayerTotalBlocks = 0;
			}
		}
		if (!this.pieceShapeSinkQueue.isEmpty()) {
			GravityImpactPieceSinker.processBatch(server, this.getSummoner(), this.pieceShapeSinkQueue, profile);
			if (this.pieceShapeSinkQueue.isEmpty()) {
				this.pieceShapeSinkLayer++;
				this.pieceShapeSinkLayerTotalBlocks = 0;
			}
		}
		double layerProgress = 0.0D;
		if (this.pieceShapeSinkLayerTotalBlocks > 0) {
			// Example: depth 3, layer 1 with 40 of 100 blocks left gives 1 − 0.4 = 0.6, so depth
			// progress is 1.6 and the target lies 1.6 below the start.
			layerProgress = 1.0D - this.pieceShapeSinkQueue.size() / (double) this.pieceShapeSinkLayerTotalBlocks;
			layerProgress = Mth.m_14008_(layerProgress, 0.0D, 1.0D);
		}
		double depthProgress = Mth.m_14008_(this.pieceShapeSinkLayer + layerProgress, 0.0D, this.pieceShapeSinkDepth);
		double targetY = this.pieceShapeSinkStartY - depthProgress;
		double step = Math.max(0.04D, profile.impactPieceSinkSpeed);
		if (this.m_20186_() > targetY) {
			this.m_6034_(this.m_20185_(), Math.max(targetY, this.m_20186_() - step), this.m_20189_());
		}
		this.m_20256_(Vec3.f_82478_);
		// Done only at full depth with y within 0.12 of start minus depth; the timeout is max(20,
		// impactPieceSinkMaxTicks) ticks.
		boolean reachedDepth = this.pieceShapeSinkLayer >= this.pieceShapeSinkDepth && this.pieceShapeSinkQueue.isEmpty() && Math.abs(this.m_20186_() - (this.pieceShapeSinkStartY - this.pieceShapeSinkDepth)) < 0.12D;
		boolean timedOut = this.pieceShapeSinkTicks >= Math.max(20, profile.impactPieceSinkMaxTicks);
		if (reachedDepth || timedOut || this.getBlocksMap().isEmpty()) {
			this.pieceShapeSinking = false;
			this.pieceShapeSinkComplete = true;
			if (reachedDepth) {
				this.m_6034_(this.m_20185_(), this.pieceShapeSinkStartY - this.pieceShapeSinkDepth, this.m_20189_());
			}
			this.pieceShapeSinkQueue.clear();
			this.beginSettlement();
		}
	}

	/**
	 * A second call while settling or after m_213877_ is true does nothing; otherwise motion is
	 * zeroed and the placement queue is built from the current block map.
	 */
	private void beginSettlement() {
		if (this.m_9236_().m_5776_() || this.settling || this.m_213877_())
			return;
		this.settling = true;
		this.f_19794_ = true;
		this.m_20242_(true);
		this.m_20256_(Vec3.f_82478_);
		this.settlementQueue = GravitySettlementBuilder.buildQueue(this);
	}

	/**
	 * Places one batch per call and drops the placed offsets from the block map.
	 */
	private void tickSettlement() {
		this.f_19797_++;
		if (!(this.m_9236_() instanceof ServerLevel server))
			return;
		this.settlementTicks++;
		// A queue found empty at the start, as after m_7378_, is rebuilt from what remains in the
		// map.
		if (this.settlementQueue.isEmpty()) {
			this.settlementQueue = GravitySettlementBuilder.buildQueue(this);
		}
		List<GravitySettlementBuilder.GravityBlockInstance> processed = GravitySettlementBuilder.placeBatch(server, this.getSummoner(), this.m_20182_(), this.settlementQueue, this.getImpactProfile());
		for (GravitySettlementBuilder.GravityBlockInstance block : processed) {
			this.getBlocksMap().remove(block.offset());
		}
		if (!processed.isEmpty())
			this.syncStoredBlocks();
		// Ends when the queue empties after a batch or at maxSettlementTicks; unplaced blocks are
		// dropped before m_146870_.
		if (this.settlementQueue.isEmpty() || this.settlementTicks >= this.getImpactProfile().maxSettlementTicks) {
			this.getBlocksMap().clear();
			this.syncStoredBlocks();
			this.m_146870_();
		}
	}

	private boolean beginTerrainCarve(GravityImpactProfile profile, int impactMassBlocks) {
		return this.beginTerrainCarve(profile, impactMassBlocks, false);
	}

	/**
	 * Builds the carve queue with a seed from the UUID's least significant bits XOR the packed
	 * position; an empty queue means no carve and false.
	 */
	private boolean beginTerrainCarve(GravityImpactProfile profile, int impactMassBlocks, boolean fractureAfterCarve) {
		if (!(this.m_9236_() instanceof ServerLevel server))
			return false;
		this.terrainCarveQueue = GravityTerrainImpactCarver.buildQueue(server, this.m_20183_(), profile, impactMassBlocks,
				this.m_20148_().getLeastSignificantBits() ^ this.m_20183_().m_121878_());
		if (this.terrainCarveQueue.isEmpty())
			return false;
		this.terrainCarving = true;
		this.terrainCarveThenFracture = fractureAfterCarve;
		// With fractureAfterCarve the impact mass waits here until the carve ends.
		this.deferredImpactMassBlocks = fractureAfterCarve ? impactMassBlocks : 0;
		this.terrainCarveTotalBlocks = this.terrainCarveQueue.size();
		this.terrainCarveStartY = this.m_20186_();
		this.terrainCarveTicks = 0;
		this.f_19794_ = true;
		this.m_20242_(true);
		this.m_20256_(Vec3.f_82478_);
		return true;
	}

	/**
	 * Processes one batch per call and, when a fracture is pending, sinks the mass along with the
	 * carve.
	 */
	private void tickTerrainCarve() {
		this.f_19797_++;
		if (!(this.m_9236_() instanceof ServerLevel server))
			return;
		GravityImpactProfile profile = this.getImpactProfile();
		this.terrainCarveTicks++;
		GravityTerrainImpactCarver.processBatch(server, this.getSummoner(), this.terrainCarveQueue, profile);
		if (this.terrainCarveThenFracture) {
			this.updatePreFractureSinkDuringCarve(profile);
		}
		int maxTicks = Math.max(1, profile.maxSettlementTicks);
		if (this.terrainCarveQueue.isEmpty() || this.terrainCarveTicks >= maxTicks) {
			// At the end (queue empty or maxSettlementTicks, at least 1), a pending fracture snaps
			// the mass to full sink depth and fractures; otherwise the entity ends with m_146870_.
			if (this.terrainCarveThenFracture && !this.getBlocksMap().isEmpty()) {
				int massBlocks = Math.max(1, this.deferredImpactMassBlocks);
				this.terrainCarving = false;
				this.terrainCarveThenFracture = false;
				this.deferredImpactMassBlocks = 0;
				this.terrainCarveQueue.clear();
				this.sinkWholeMassAfterTerrainCarve(profile, massBlocks);
				this.finishGravityImpact(profile, massBlocks, false);
				return;
			}
			this.m_146870_();
		}
	}

	/**
	 * Moves the mass toward the start minus sinkDepth times eased carve progress, by at most 0.38
	 * per tick and not below the level minimum plus 2.
	 */
	private void updatePreFractureSinkDuringCarve(GravityImpactProfile profile) {
		if (this.terrainCarveTotalBlocks <= 0 || this.deferredImpactMassBlocks <= 0)
			return;
		int sinkDepth = GravityTerrainImpactCarver.postCarveSinkDepth(profile, this.deferredImpactMassBlocks);
		if (sinkDepth <= 0)
			return;
		double progress = 1.0D - (double) this.terrainCarveQueue.size() / (double) this.terrainCarveTotalBlocks;
		progress = Mth.m_14008_(progress, 0.0D, 1.0D);
		// Smoothstep p²(3 − 2p): a quarter carved gives 0.156, half carved gives 0.5.
		double eased = progress * progress * (3.0D - 2.0D * progress);
		double minY = this.m_9236_().m_141937_() + 2.0D;
		double targetY = Math.max(minY, this.terrainCarveStartY - sinkDepth * eased);
		if (targetY < this.m_20186_()) {
			this.m_6034_(this.m_20185_(), Math.max(targetY, this.m_20186_() - 0.38D), this.m_20189_());
			this.m_20256_(Vec3.f_82478_);
		}
	}

	/**
	 * Sets y straight to start minus sinkDepth, not below the level minimum plus 2.
	 */
	private void sinkWholeMassAfterTerrainCarve(GravityImpactProfile profile, int impactMassBlocks) {
		int sinkDepth = GravityTerrainImpactCarver.postCarveSinkDepth(profile, impactMassBlocks);
		if (sinkDepth <= 0)
			return;
		double minY = this.m_9236_().m_141937_() + 2.0D;
		// A terrainCarveStartY of exactly 0.0 is treated as unset and the current y is used.
		double startY = this.terrainCarveStartY != 0.0D ? this.terrainCarveStartY : this.m_20186_();
		double targetY = Math.max(minY, startY - sinkDepth);
		this.m_6034_(this.m_20185_(), targetY, this.m_20189_());
		this.m_20256_(Vec3.f_82478_);
	}

	/**
	 * Clears the same ACTIVE_KEY flag the ball set; needs the summoner resolvable on a
	 * ServerLevel.
	 */
	private void clearOwnerActive() {
		LivingEntity summoner = this.getSummoner();
		if (summoner != null)
			summoner.getPersistentData().m_128379_(EntityCustom.ACTIVE_KEY, false);
	}

	private LivingEntity getSummoner() {
		if (this.summonerId == null || !(this.m_9236_() instanceof ServerLevel server))
			return null;
		Entity entity = server.m_8791_(this.summonerId);
		return entity instanceof LivingEntity living ? living : null;
	}

	/**
	 * Pieces never grief; the main mass allows it when getTicksAlive is 1 and otherwise defers to
	 * the superclass.
	 */
	@Override
	public boolean griefingAllowed() {
		if (this.impactPiece)
			return false;
		return this.getTicksAlive() == 1 || super.griefingAllowed();
	}

	/**
	 * Planetary impacts turn off the falling-block chance and impact particles; other profiles use
	 * 0.08 and 2.
	 */
	@Override
	protected float getImpactFallingBlockChance() {
		return "planetary_devastation_large_impact".equals(this.impactProfileId) ? 0.0F : 0.08F;
	}

	@Override
	protected int getImpactParticleCount() {
		return "planetary_devastation_large_impact".equals(this.impactProfileId) ? 0 : 2;
	}

	/**
	 * Restores all phase fields and the impact profile, then repairs phases whose in-memory queues
	 * were lost.
	 */
	@Override
	protected void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		this.explosionSet = tag.m_128471_("explosionSet");
		if (tag.m_128403_("summoner"))
			this.summonerId = tag.m_128342_("summoner");
		if (tag.m_128403_("capturedCoreUUID"))
			this.capturedCoreUUID = tag.m_128342_("capturedCoreUUID");
		this.capturedCoreMobAiFrozen = tag.m_128471_("capturedCoreMobAiFrozen");
		this.capturedCoreMobHadNoAi = tag.m_128471_("capturedCoreMobHadNoAi");
		this.impactPiece = tag.m_128471_("impactPiece");
		this.settling = tag.m_128471_("settling");
		this.pieceShapeSinking = tag.m_128471_("pieceShapeSinking");
		this.pieceShapeSinkComplete = tag.m_128471_("pieceShapeSinkComplete");
		this.pieceShapeSinkTicks = tag.m_128451_("pieceShapeSinkTicks");
		this.pieceShapeSinkLayer = tag.m_128451_("pieceShapeSinkLayer");
		this.pieceShapeSinkDepth = tag.m_128451_("pieceShapeSinkDepth");
		this.pieceShapeSinkStartY = tag.m_128459_("pieceShapeSinkStartY");
		// The current sink layer restarts from a fresh queue, so its progress fraction resets to
		// 0.
		this.pieceShapeSinkQueue.clear();
		this.pieceShapeSinkLayerTotalBlocks = 0;
		this.settlementTicks = tag.m_128451_("settlementTicks");
		this.terrainCarving = tag.m_128471_("terrainCarving");
		this.terrainCarveThenFracture = tag.m_128471_("terrainCarveThenFracture");
		this.deferredImpactMassBlocks = tag.m_128451_("deferredImpactMassBlocks");
		this.terrainCarveTotalBlocks = tag.m_128451_("terrainCarveTotalBlocks");
		this.terrainCarveStartY = tag.m_128459_("terrainCarveStartY");
		this.terrainCarveTicks = tag.m_128451_("terrainCarveTicks");
		this.impactPenetrating = tag.m_128471_("impactPenetrating");
		this.penetrationTicks = tag.m_128451_("penetrationTicks");
		this.penetrationLayer = tag.m_128451_("penetrationLayer");
		this.penetrationDepth = tag.m_128451_("penetrationDepth");
		this.penetrationMassBlocks = tag.m_128451_("penetrationMassBlocks");
		this.penetrationCenterX = tag.m_128451_("penetrationCenterX");
		this.penetrationSurfaceY = tag.m_128451_("penetrationSurfaceY");
		this.penetrationCenterZ = tag.m_128451_("penetrationCenterZ");
		this.penetrationStartY = tag.m_128459_("penetrationStartY");
		this.planetaryImpactCarving = tag.m_128471_("planetaryImpactCarving");
		this.planetaryImpactCarveTicks = tag.m_128451_("planetaryImpactCarveTicks");
		this.planetaryImpactMassBlocks = tag.m_128451_("planetaryImpactMassBlocks");
		this.planetaryPreImpactCarving = tag.m_128471_("planetaryPreImpactCarving");
		this.planetaryPreImpactTicks = tag.m_128451_("planetaryPreImpactTicks");
		this.planetaryPreImpactLayer = tag.m_128451_("planetaryPreImpactLayer");
		this.planetaryPreImpactDepth = tag.m_128451_("planetaryPreImpactDepth");
		this.planetaryPreImpactMassBlocks = tag.m_128451_("planetaryPreImpactMassBlocks");
		this.planetaryPreImpactCenterX = tag.m_128451_("planetaryPreImpactCenterX");
		this.planetaryPreImpactSurfaceY = tag.m_128451_("planetaryPreImpactSurfaceY");
		this.planetaryPreImpactCenterZ = tag.m_128451_("planetaryPreImpactCenterZ");
		this.planetaryPreImpactStartY = tag.m_128459_("planetaryPreImpactStartY");
		this.planetaryImpactTotalBlocks = tag.m_128451_("planetaryImpactTotalBlocks");
		this.planetaryImpactStartY = tag.m_128459_("planetaryImpactStartY");
		this.planetaryImpactFloorY = tag.m_128451_("planetaryImpactFloorY");
		this.planetaryFinalDrop = tag.m_128471_("planetaryFinalDrop");
		this.planetaryFinalDropTicks = tag.m_128451_("planetaryFinalDropTicks");
		this.planetaryFinalDropMassBlocks = tag.m_128451_("planetaryFinalDropMassBlocks");
		this.planetaryFinalDropTargetY = tag.m_128459_("planetaryFinalDropTargetY");
		this.setImpactProfileId(tag.m_128441_("impactProfileId") ? tag.m_128461_("impactProfileId") : GravityImpactProfiles.CHIBAKU_RINNEGAN_BASE_IMPACT.id);
		// Settlement rebuilds its queue from the restored block map.
		if (this.settling)
			this.settlementQueue = GravitySettlementBuilder.buildQueue(this);
		if (this.pieceShapeSinking && this.pieceShapeSinkDepth <= 0) {
			this.pieceShapeSinking = false;
		}
		// A carve with no pending fracture is dropped, since its queue is empty; one with a
		// pending fracture finishes on its next tick.
		if (this.terrainCarving && this.terrainCarveQueue.isEmpty() && !this.terrainCarveThenFracture) {
			this.terrainCarving = false;
		}
		if (this.impactPenetrating && (this.penetrationDepth <= 0 || this.penetrationMassBlocks <= 0)) {
			this.impactPenetrating = false;
		}
		if (this.planetaryPreImpactCarving && (this.planetaryPreImpactDepth <= 0 || this.planetaryPreImpactMassBlocks <= 0)) {
			this.planetaryPreImpactCarving = false;
		}
		// The crater queue is always empty after loading, so a saved crater phase is dropped here.
		if (this.planetaryImpactCarving && (this.planetaryImpactMassBlocks <= 0 || this.planetaryImpactCraterQueue.isEmpty())) {
			this.planetaryImpactCarving = false;
		}
		if (this.planetaryFinalDrop && this.planetaryFinalDropMassBlocks <= 0) {
			this.planetaryFinalDrop = false;
		}
	}

	/**
	 * Writes scalar phase fields and flags only; queues are left out and m_7378_ rebuilds or drops
	 * them.
	 */
	@Override
	protected void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		tag.m_128379_("explosionSet", this.explosionSet);
		if (this.summonerId != null)
			tag.m_128362_("summoner", this.summonerId);
		if (this.capturedCoreUUID != null)
			tag.m_128362_("capturedCoreUUID", this.capturedCoreUUID);
		tag.m_128379_("capturedCoreMobAiFrozen", this.capturedCoreMobAiFrozen);
		tag.m_128379_("capturedCoreMobHadNoAi", this.capturedCoreMobHadNoAi);
		tag.m_128379_("impactPiece", this.impactPiece);
		tag.m_128379_("settling", this.settling);
		tag.m_128379_("pieceShapeSinking", this.pieceShapeSinking);
		tag.m_128379_("pieceShapeSinkComplete", this.pieceShapeSinkComplete);
		tag.m_128405_("pieceShapeSinkTicks", this.pieceShapeSinkTicks);
		tag.m_128405_("pieceShapeSinkLayer", this.pieceShapeSinkLayer);
		tag.m_128405_("pieceShapeSinkDepth", this.pieceShapeSinkDepth);
		tag.m_128347_("pieceShapeSinkStartY", this.pieceShapeSinkStartY);
		tag.m_128405_("settlementTicks", this.settlementTicks);
		tag.m_128379_("terrainCarving", this.terrainCarving);
		tag.m_128379_("terrainCarveThenFracture", this.terrainCarveThenFracture);
		tag.m_128405_("deferredImpactMassBlocks", this.deferredImpactMassBlocks);
		tag.m_128405_("terrainCarveTotalBlocks", this.terrainCarveTotalBlocks);
		tag.m_128347_("terrainCarveStartY", this.terrainCarveStartY);
		tag.m_128405_("terrainCarveTicks", this.terrainCarveTicks);
		tag.m_128379_("impactPenetrating", this.impactPenetrating);
		tag.m_128405_("penetrationTicks", this.penetrationTicks);
		tag.m_128405_("penetrationLayer", this.penetrationLayer);
		tag.m_128405_("penetrationDepth", this.penetrationDepth);
		tag.m_128405_("penetrationMassBlocks", this.penetrationMassBlocks);
		tag.m_128405_("penetrationCenterX", this.penetrationCenterX);
		tag.m_128405_("penetrationSurfaceY", this.penetrationSurfaceY);
		tag.m_128405_("penetrationCenterZ", this.penetrationCenterZ);
		tag.m_128347_("penetrationStartY", this.penetrationStartY);
		tag.m_128379_("planetaryImpactCarving", this.planetaryImpactCarving);
		tag.m_128405_("planetaryImpactCarveTicks", this.planetaryImpactCarveTicks);
		tag.m_128405_("planetaryImpactMassBlocks", this.planetaryImpactMassBlocks);
		tag.m_128379_("planetaryPreImpactCarving", this.planetaryPreImpactCarving);
		tag.m_128405_("planetaryPreImpactTicks", this.planetaryPreImpactTicks);
		tag.m_128405_("planetaryPreImpactLayer", this.planetaryPreImpactLayer);
		tag.m_128405_("planetaryPreImpactDepth", this.planetaryPreImpactDepth);
		tag.m_128405_("planetaryPreImpactMassBlocks", this.planetaryPreImpactMassBlocks);
		tag.m_128405_("planetaryPreImpactCenterX", this.planetaryPreImpactCenterX);
		tag.m_128405_("planetaryPreImpactSurfaceY", this.planetaryPreImpactSurfaceY);
		tag.m_128405_("planetaryPreImpactCenterZ", this.planetaryPreImpactCenterZ);
		tag.m_128347_("planetaryPreImpactStartY", this.planetaryPreImpactStartY);
		tag.m_128405_("planetaryImpactTotalBlocks", this.planetaryImpactTotalBlocks);
		tag.m_128347_("planetaryImpactStartY", this.planetaryImpactStartY);
		tag.m_128405_("planetaryImpactFloorY", this.planetaryImpactFloorY);
		tag.m_128379_("planetaryFinalDrop", this.planetaryFinalDrop);
		tag.m_128405_("planetaryFinalDropTicks", this.planetaryFinalDropTicks);
		tag.m_128405_("planetaryFinalDropMassBlocks", this.planetaryFinalDropMassBlocks);
		tag.m_128347_("planetaryFinalDropTargetY", this.planetaryFinalDropTargetY);
		tag.m_128359_("impactProfileId", this.impactProfileId);
	}
}

	private EntityChibakuTenseiBall() {
	}
}
