/*
 * Common base for the Pain path mobs. It keeps an owner UUID, a path index, a subordinate flag and
 * a manager ID in synced entity data, and treats a path bound to a player as that player's ally.
 * Bound paths stop proactive targeting and copy a target from the owner or a sibling path. They
 * refuse damage from allies and remove themselves when the owner is missing, dead, in another
 * level or no longer bound according to ProcedurePainPaths. The synced values are mirrored to NBT
 * in m_7380_ and restored in m_7378_.
 */
package net.quavivel.entity;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.quavivel.ai.NYDOAIBrainNinjaEntity;
import net.quavivel.ai.NYDOAINinjaPreset;
import net.quavivel.ai.NYDOAIProfiles;
import net.quavivel.init.ModItems;
import net.quavivel.procedure.ProcedurePainPaths;
import net.quavivel.procedure.ProcedureUtils;

public abstract class EntityPainPathBase extends NYDOAIBrainNinjaEntity implements Enemy {
	/**
	 * Synced accessors shared by every subclass; all four are registered with defaults in m_8097_.
	 */
	private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID = SynchedEntityData.m_135353_(EntityPainPathBase.class, EntityDataSerializers.f_135041_);
	private static final EntityDataAccessor<Integer> PATH_INDEX = SynchedEntityData.m_135353_(EntityPainPathBase.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Boolean> SUBORDINATE = SynchedEntityData.m_135353_(EntityPainPathBase.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Optional<UUID>> PAIN_MANAGER_ID = SynchedEntityData.m_135353_(EntityPainPathBase.class, EntityDataSerializers.f_135041_);
	/**
	 * Consecutive server ticks a subordinate path has spent unable to resolve its owner; reset to
	 * zero whenever the owner is found.
	 */
	private int missingOwnerTicks;

	protected EntityPainPathBase(EntityType<? extends EntityPainPathBase> type, Level level, int pathIndex,
			int ninjaLevel, double chakra, NYDOAINinjaPreset preset) {
		super(type, level, ninjaLevel, chakra, preset, NYDOAIProfiles.NINJA_BOSS);
		// This set relies on PATH_INDEX already being registered in m_8097_.
		this.f_19804_.m_135381_(PATH_INDEX, pathIndex);
		// Each concrete subclass is added to TeamAkatsuki only once, however many instances are
		// built.
		if (!EntityNinjaMob.TeamAkatsuki.contains(this.getClass())) {
			EntityNinjaMob.TeamAkatsuki.add(this.getClass());
		}
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(OWNER_UUID, Optional.empty());
		this.f_19804_.m_135372_(PATH_INDEX, 0);
		this.f_19804_.m_135372_(SUBORDINATE, false);
		this.f_19804_.m_135372_(PAIN_MANAGER_ID, Optional.empty());
	}

	public void bindToOwner(Player owner) {
		this.bindToOwner(owner, null);
	}

	/**
	 * Binding marks the path as subordinate; the one-argument overload stores an empty manager ID.
	 */
	public void bindToOwner(Player owner, @Nullable UUID managerId) {
		this.f_19804_.m_135381_(OWNER_UUID, Optional.of(owner.m_20148_()));
		this.f_19804_.m_135381_(SUBORDINATE, true);
		this.f_19804_.m_135381_(PAIN_MANAGER_ID, Optional.ofNullable(managerId));
	}

	public Optional<UUID> getOwnerUuid() {
		return this.f_19804_.m_135370_(OWNER_UUID);
	}

	public int getPathIndex() {
		return this.f_19804_.m_135370_(PATH_INDEX);
	}

	public boolean isSubordinatePath() {
		return this.f_19804_.m_135370_(SUBORDINATE);
	}

	public Optional<UUID> getPainManagerId() {
		return this.f_19804_.m_135370_(PAIN_MANAGER_ID);
	}

	public void setPainManagerId(@Nullable UUID managerId) {
		this.f_19804_.m_135381_(PAIN_MANAGER_ID, Optional.ofNullable(managerId));
	}

	@Nullable
	protected Player getOwnerPlayer() {
		Optional<UUID> uuid = this.getOwnerUuid();
		if (uuid.isEmpty()) {
			return null;
		}
		// Resolves the UUID through ProcedureUtils each call; an empty UUID, an unloaded entity or
		// a non-player yields null.
		Entity entity = ProcedureUtils.getEntityFromUUID(this.m_9236_(), uuid.get());
		return entity instanceof Player player ? player : null;
	}

	@Nullable
	public Player getOwnerPlayerForManager() {
		return this.getOwnerPlayer();
	}

	public static AttributeSupplier.Builder createAttributes() {
		return EntityNinjaMob.Base.createAttributes()
				.m_22268_(Attributes.f_22278_, 100.0)
				.m_22268_(Attributes.f_22279_, 0.5)
				.m_22268_(Attributes.f_22281_, 20.0);
	}

	@Override
	@Nullable
	public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
			@Nullable SpawnGroupData spawnData, @Nullable CompoundTag compound) {
		this.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.AKATSUKI_ROBE_BODY.get()));
		return super.m_6518_(level, difficulty, spawnType, spawnData, compound);
	}

	@Override
	protected boolean isHostileNinja() {
		// Only unbound paths count as hostile; a bound path stops being hostile as soon as
		// bindToOwner runs.
		return !this.isSubordinatePath();
	}

	@Override
	protected boolean isValidNinjaTarget(@Nullable LivingEntity target) {
		// Allies are rejected first, and because m_7307_ counts the owner's paths, clones and
		// summons as allies, none of them can become a target.
		if (target == null || this.m_7307_(target)) {
			return false;
		}
		Player owner = this.getOwnerPlayer();
		if (owner != null) {
			if (target.equals(owner)) {
				return false;
			}
			// Clones whose summoner UUID matches the owner are excluded even where the ally check
			// did not catch them.
			if (target instanceof EntityClone._Base clone && clone.getSummonerUuid().map(owner.m_20148_()::equals).orElse(false)) {
				return false;
			}
			if (target instanceof EntityKageBunshin.EC clone && clone.getSummonerUuid().map(owner.m_20148_()::equals).orElse(false)) {
				return false;
			}
		}
		return super.isValidNinjaTarget(target);
	}

	@Override
	public boolean nydoAICanAttack(@Nullable LivingEntity target) {
		return this.isValidNinjaTarget(target) && super.nydoAICanAttack(target);
	}

	@Override
	public boolean nydoAICanProactivelyTarget(@Nullable LivingEntity target) {
		// Bound paths never pick targets on their own and only get one through the sharing logic
		// in m_8024_.
		return !this.isSubordinatePath() && super.nydoAICanProactivelyTarget(target);
	}

	@Override
	public boolean nydoAIIsTaijutsuSuppressed() {
		return this.m_20159_();
	}

	@Override
	protected void m_8024_() {
		super.m_8024_();
		if (!this.isSubordinatePath()) {
			return;
		}
		Player owner = this.getOwnerPlayer();
		if (owner == null || !owner.m_6084_()) {
			return;
		}
		// share the owner's target, falling back to a target of a sibling path
		LivingEntity shared = owner.m_21214_();
		if (!this.isValidNinjaTarget(shared)) {
			shared = owner.m_21188_();
		}
		if (!this.isValidNinjaTarget(shared)) {
			// Siblings are paths with the same owner UUID inside this entity's box grown by 48
			// blocks; the first valid one in query order wins.
			for (EntityPainPathBase path : this.m_9236_().m_6443_(EntityPainPathBase.class,
					this.m_20191_().m_82400_(48.0),
					candidate -> candidate != this && candidate.getOwnerUuid().map(owner.m_20148_()::equals).orElse(false))) {
				LivingEntity candidateTarget = path.m_5448_();
				if (this.isValidNinjaTarget(candidateTarget)) {
					shared = candidateTarget;
					break;
				}
			}
		}
		// The current target is replaced only by a valid one, so an old target stays when nothing
		// qualifies.
		if (this.isValidNinjaTarget(shared)) {
			this.m_6710_(shared);
		}
	}

	@Override
	public boolean m_7307_(Entity entity) {
		if (entity == null) {
			return false;
		}
		Player owner = this.getOwnerPlayer();
		// Owner-based ally rules apply only to a bound path whose owner resolves; otherwise only
		// super decides.
		if (owner != null) {
			if (entity.equals(owner) || owner.m_7307_(entity)) {
				return true;
			}
			if (entity instanceof EntityPainPathBase path && path.getOwnerUuid().map(owner.m_20148_()::equals).orElse(false)) {
				return true;
			}
			if (entity instanceof EntityClone._Base clone && clone.getSummonerUuid().map(owner.m_20148_()::equals).orElse(false)) {
				return true;
			}
			if (entity instanceof EntityKageBunshin.EC clone && clone.getSummonerUuid().map(owner.m_20148_()::equals).orElse(false)) {
				return true;
			}
			// A summoned animal counts as an ally if the owner's UUID owns it or if its summoner
			// is a path bound to the same owner.
			if (entity instanceof EntitySummonAnimal.Base summon) {
				UUID summonOwner = summon.getOwnerId();
				if (owner.m_20148_().equals(summonOwner)) {
					return true;
				}
				LivingEntity summoner = summon.getSummoner();
				if (summoner instanceof EntityPainPathBase path && path.getOwnerUuid().map(owner.m_20148_()::equals).orElse(false)) {
					return true;
				}
			}
		}
		return super.m_7307_(entity);
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		Entity sourceEntity = source != null ? source.m_7639_() : null;
		Entity directEntity = source != null ? source.m_7640_() : null;
		// Both the causing and the direct entity are checked, so indirect hits from an ally are
		// also refused; returning false leaves health untouched.
		if (sourceEntity != null && this.m_7307_(sourceEntity) || directEntity != null && this.m_7307_(directEntity)) {
			return false;
		}
		return super.m_6469_(source, amount);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (this.m_9236_().m_5776_() || !this.isSubordinatePath()) {
			return;
		}
		Player owner = this.getOwnerPlayer();
		if (owner == null) {
			// An unresolvable owner is tolerated for 200 ticks, e.g. while the player is not
			// loaded; the 201st consecutive miss removes the path.
			if (++this.missingOwnerTicks > 200) {
				this.m_146870_();
			}
			return;
		}
		this.missingOwnerTicks = 0;
		if (!owner.m_6084_()) {
			this.m_146870_();
			return;
		}
		// Leaving the owner's level or losing the binding suspends the path's runtime record
		// before removal.
		if (owner.m_9236_() != this.m_9236_() || !ProcedurePainPaths.isBoundToActiveRinnegan(owner, this)) {
			ProcedurePainPaths.suspendRuntime(this);
			this.m_146870_();
			return;
		}
		// Refreshes the path's record in ProcedurePainPaths once per 20-tick cycle, on remainder
		// 3.
		if (this.f_19797_ % 20 == 3) {
			ProcedurePainPaths.touch(this);
		}
	}

	@Override
	public void m_142687_(Entity.RemovalReason reason) {
		// Only subordinate paths on the server report removal, and only when reason.m_146965_() is
		// true.
		if (!this.m_9236_().m_5776_() && this.isSubordinatePath() && reason.m_146965_()) {
			boolean suspendedRemoval = this.getPersistentData().m_128471_("QuavivelPainPathSuspendedRemoval");
			// The flag is cleared as it is read, so it skips onPathRemoved for one removal only.
			this.getPersistentData().m_128473_("QuavivelPainPathSuspendedRemoval");
			if (!suspendedRemoval) {
				ProcedurePainPaths.onPathRemoved(this);
			}
		}
		super.m_142687_(reason);
	}

	@Override
	public void m_7380_(CompoundTag compound) {
		super.m_7380_(compound);
		// The owner and manager UUIDs are written only when present, while PathIndex and
		// Subordinate are always written.
		this.getOwnerUuid().ifPresent(uuid -> compound.m_128362_("OwnerUUID", uuid));
		compound.m_128405_("PathIndex", this.getPathIndex());
		compound.m_128379_("Subordinate", this.isSubordinatePath());
		this.getPainManagerId().ifPresent(uuid -> compound.m_128362_("PainManagerId", uuid));
	}

	@Override
	public void m_7378_(CompoundTag compound) {
		super.m_7378_(compound);
		// When the tag has no OwnerUUID the current synced value is kept rather than cleared.
		if (compound.m_128403_("OwnerUUID")) {
			this.f_19804_.m_135381_(OWNER_UUID, Optional.of(compound.m_128342_("OwnerUUID")));
		}
		this.f_19804_.m_135381_(PATH_INDEX, compound.m_128451_("PathIndex"));
		this.f_19804_.m_135381_(SUBORDINATE, compound.m_128471_("Subordinate"));
		// A missing PainManagerId resets the synced value to empty, unlike the owner UUID.
		this.f_19804_.m_135381_(PAIN_MANAGER_ID, compound.m_128403_("PainManagerId") ? Optional.of(compound.m_128342_("PainManagerId")) : Optional.empty());
	}
}
