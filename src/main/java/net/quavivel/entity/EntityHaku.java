/*
 * Defines a hostile ninja mob that registers in the TeamZabuza class list, follows a linked leader
 * while its AI is idle, and fights through an NYDOAIRuntime that the global ninja brain ticks on
 * every m_8024_ call. The brain calls back into the NYDONinjaAIHost methods to pick targets, spend
 * chakra and cast two jutsu, ice spears and an ice dome. The leader and the dome are each kept as
 * a live reference and as a UUID. Only the UUIDs survive saving and loading, and
 * resolvePersistentLinks turns them back into live entities every 20 ticks. While a dome is alive,
 * each tick either fires a scheduled spear volley or discards the dome once it is older than 340
 * ticks.
 */
package net.quavivel.entity;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.quavivel.ai.NYDOAIActionInstance;
import net.quavivel.ai.NYDOAIActionMarker;
import net.quavivel.ai.NYDOAIBrainState;
import net.quavivel.ai.NYDOAICombatContext;
import net.quavivel.ai.NYDOAIFactionMember;
import net.quavivel.ai.NYDOAIGlobalBrains;
import net.quavivel.ai.NYDOAIIdleLookGoal;
import net.quavivel.ai.NYDOAIIdleStrollGoal;
import net.quavivel.ai.NYDOAIJutsuDescriptor;
import net.quavivel.ai.NYDOAINinjaPreset;
import net.quavivel.ai.NYDOAINinjaPresets;
import net.quavivel.ai.NYDOAIProfiles;
import net.quavivel.ai.NYDOAIRuntime;
import net.quavivel.ai.NYDONinjaAIHost;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;

/**
 * Holds the entity ID constants and the nested entity class; the private constructor keeps the
 * holder itself from being instantiated.
 */
public class EntityHaku {
    public static final int ENTITYID = 237;
    public static final int ENTITYID_RANGED = 238;

    private EntityHaku() {}


public static class EntityCustom extends EntityNinjaMob.Base implements Enemy, NYDONinjaAIHost {
    /**
     * NBT keys that m_7380_ writes and m_7378_ reads for the leader UUID, the dome UUID and the
     * next volley time.
     */
    private static final String LEADER_UUID_KEY = "NYDOAIHakuLeader";
    private static final String DOME_UUID_KEY = "NYDOAIHakuDome";
    private static final String NEXT_DOME_VOLLEY_KEY = "NYDOAIHakuNextDomeVolley";
    /**
     * Owns this mob's AI state: the global brain ticks it in m_8024_, m_6469_ feeds it damage, and
     * it is saved, loaded and reset along with the entity.
     */
    private final NYDOAIRuntime nydoAIRuntime = new NYDOAIRuntime(NYDOAIProfiles.NINJA_STANDARD);
    /**
     * The live leader can be stale or null after loading; leaderUuid lets resolvePersistentLinks
     * find the leader again.
     */
    @Nullable
    private LivingEntity leader;
    @Nullable
    private UUID leaderUuid;
    /**
     * The live dome this mob created; domeUuid mirrors it so the link survives saving.
     */
    @Nullable
    private EntityIceDome.EC domeEntity;
    @Nullable
    private UUID domeUuid;
    /**
     * Level time of the next dome spear volley; Long.MAX_VALUE means no volley is scheduled, so it
     * is not written on save and is restored when the key is absent.
     */
    private long nextDomeVolleyAt = Long.MAX_VALUE;

    static {
        // m_7307_ checks the exact runtime class against this shared list; the contains test
        // prevents a duplicate entry.
        if (!EntityNinjaMob.TeamZabuza.contains(EntityCustom.class)){
            EntityNinjaMob.TeamZabuza.add(EntityCustom.class);
        }
    }

    public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
		super(type, level, 80, NYDOAINinjaPresets.HAKU.chakraCapacity());
	}

	public EntityCustom(Level level) {
		this(ModEntities.HAKU.get(), level);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return EntityNinjaMob.Base.createAttributes()
				.m_22268_(Attributes.f_22278_, 1.0D)
				.m_22268_(Attributes.f_22279_, 0.3D)
				.m_22268_(Attributes.f_22281_, 6.0D);
	}

    /**
     * Only movement and idle goals are registered here, at priorities 0 to 7; combat runs through
     * the NYDOAI brain in m_8024_ instead.
     */
    protected void m_8099_(){
        f_21345_.m_25352_(0, new FloatGoal(this));
        f_21345_.m_25352_(4, new AIFollowLeader(this, 0.9D, 4.0F));
        f_21345_.m_25352_(5, new NYDOAIIdleLookGoal<>(this, Player.class, 15.0F, 0.08F));
        f_21345_.m_25352_(6, new NYDOAIIdleStrollGoal<>(this, 0.6D));
        f_21345_.m_25352_(7, new NYDOAIIdleLookGoal<>(this, LivingEntity.class, 8.0F));
    }
    @Nullable
	public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnData, @Nullable CompoundTag compound) {
        // Puts the ANBU mask in the HEAD slot before the base spawn setup runs.
        m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.MASK_ANBU_2HELMET.get()));
		return super.m_6518_(level, difficulty, spawnType, spawnData, compound);
	}

	public float m_6100_() {
		return 2.4F + (this.f_19796_.m_188501_() - this.f_19796_.m_188501_()) * 0.2F;
	}

    /**
     * Stores the leader together with its UUID so the link can be saved and rebuilt; passing null
     * clears both.
     */
    public void setLeader(@Nullable LivingEntity entity) {
        this.leader = entity;
        this.leaderUuid = entity == null ? null : entity.m_20148_();
    }

    @Override
    public boolean m_7307_(Entity entity) {
        // Allies are whatever super.m_7307_ accepts plus any entity whose exact class is in
        // TeamZabuza; subclasses of a listed class do not match, because getClass is compared
        // directly.
        return entity != null && (super.m_7307_(entity) || 
        EntityNinjaMob.TeamZabuza.contains(entity.getClass()));
    }

    @Override
    protected boolean isHostileNinja() {
        return true;
    }

    protected void m_8024_() {
        super.m_8024_();
        // Links are resolved every 20 values of f_19797_ to limit UUID lookups, while dome upkeep
        // and the brain tick run on every call.
        if (this.f_19797_ % 20 == 0) {
            this.resolvePersistentLinks();
        }
        this.maintainIceDome();
        NYDOAIGlobalBrains.ninja().serverTick(this, this.nydoAIRuntime);
    }

    private void resolvePersistentLinks() {
        // Lookup by UUID needs a ServerLevel; on any other level the links are left as they are.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        // The leader is looked up again only when the live reference is missing or fails m_6084_.
        // A failed lookup sets leader to null but keeps leaderUuid, so later passes keep retrying.
        if ((this.leader == null || !this.leader.m_6084_()) && this.leaderUuid != null) {
            var entity = serverLevel.m_8791_(this.leaderUuid);
            this.leader = entity instanceof LivingEntity living && living.m_6084_() ? living : null;
        }
        // A dome that can't be found loses its UUID for good, unlike the leader. A dome that is
        // found again gets excludeEntity for the current leader, as it does when it is cast.
        if ((this.domeEntity == null || !this.domeEntity.m_6084_()) && this.domeUuid != null) {
            var entity = serverLevel.m_8791_(this.domeUuid);
            this.domeEntity = entity instanceof EntityIceDome.EC dome && dome.m_6084_() ? dome : null;
            if (this.domeEntity == null) {
                this.domeUuid = null;
            } else if (this.leader != null) {
                this.domeEntity.excludeEntity(this.leader);
            }
        }
    }

    /**
     * Does nothing unless a dome is alive.
     */
    private void maintainIceDome() {
        if (!this.domeActive()) {
            return;
        }
        var now = this.m_9236_().m_46467_();
        // Example: a dome cast at level time 1000 has its first volley at 1060, then 1220 and
        // 1380, until its f_19797_ passes 340 and the dome is discarded and unlinked.
        if (this.domeEntity.f_19797_ > 340) {
            this.domeEntity.m_146870_();
            this.clearDomeReference();
        } else if (now >= this.nextDomeVolleyAt) {
            this.domeEntity.shootSpears();
            this.nextDomeVolleyAt = now + 160L;
        }
    }

    private boolean domeActive() {
        return this.domeEntity != null && this.domeEntity.m_6084_();
    }

    /**
     * Resets all three dome fields together so that domeActive, saving and volley scheduling all
     * agree that no dome exists.
     */
    private void clearDomeReference() {
        this.domeEntity = null;
        this.domeUuid = null;
        this.nextDomeVolleyAt = Long.MAX_VALUE;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Health is read before and after the base call so the runtime records the actual loss,
        // clamped at zero. For example, going from 20 to 14.5 records 5.5. Damage is recorded only
        // when the level's m_5776_ is false and the base reports a hit.
        var healthBefore = this.m_21223_();
        var hurt = super.m_6469_(source, amount);
        if (!this.m_9236_().m_5776_() && hurt) {
            this.nydoAIRuntime.recordDamage(this, source, Math.max(0.0F, healthBefore - this.m_21223_()));
        }
        return hurt;
    }

    @Override
    public Mob nydoAIActor() {
        return this;
    }

    @Override
    public NYDOAIRuntime nydoAIRuntime() {
        return this.nydoAIRuntime;
    }

    @Override
    public NYDOAINinjaPreset nydoAICombatPreset() {
        return NYDOAINinjaPresets.HAKU;
    }

    /**
     * These chakra hooks forward to the base class's chakra store, so the brain reads and spends
     * the same pool.
     */
    @Override
    public double nydoAIChakra() {
        return this.getChakra();
    }

    @Override
    public double nydoAIMaxChakra() {
        return this.getChakraPathway().getMax();
    }

    @Override
    public boolean nydoAITryConsumeChakra(double amount) {
        return this.consumeChakra(amount);
    }

    @Override
    public boolean nydoAITryRestoreChakra(double amount) {
        return this.getChakraPathway().add(amount);
    }

    @Override
    public boolean nydoAICanAttack(@Nullable LivingEntity target) {
        // Rejects null, self, targets failing m_6084_, and allies. Players qualify unless m_7500_
        // or m_5833_ is true. Any other entity qualifies only if it is a ninja mob or a faction
        // member.
        if (target == null || target == this || !target.m_6084_() || this.m_7307_(target)) {
            return false;
        }
        if (target instanceof Player player) {
            return !player.m_7500_() && !player.m_5833_();
        }
        var isFactionNpc = target instanceof NYDOAIFactionMember;
        var isNinjaForm = target instanceof EntityNinjaMob.Base;
        return isNinjaForm || isFactionNpc;
    }

    @Override
    public boolean nydoAICanUseJutsu(NYDOAIJutsuDescriptor jutsu, @Nullable LivingEntity target) {
        if (jutsu == null || target == null || !target.m_6084_()) {
            return false;
        }
        // Spears are allowed against any live target. The dome is allowed only while no dome is
        // active and this mob is at or below half its m_21233_, or a live leader is at or below a
        // quarter of its own. Example: at 40 of 80 selfWeak is true; at 41 of 80, only a leader at
        // 25 of 100 qualifies. Every other jutsu id returns false.
        if (NYDOAINinjaPresets.HAKU_ICE_SPEARS_ID.equals(jutsu.id())) {
            return true;
        }
        if (NYDOAINinjaPresets.HAKU_ICE_DOME_ID.equals(jutsu.id()) && !this.domeActive()) {
            var selfWeak = this.m_21223_() <= this.m_21233_() * 0.5D;
            var leaderWeak = this.leader != null && this.leader.m_6084_() && this.leader.m_21223_() <= this.leader.m_21233_() * 0.25D;
            return selfWeak || leaderWeak;
        }
        return false;
    }

    @Override
    public boolean nydoAITryCastJutsu(NYDOAIJutsuDescriptor jutsu, LivingEntity target) {
        // Eligibility is checked again here, so a cast requested after conditions changed does
        // nothing.
        if (!this.nydoAICanUseJutsu(jutsu, target)) {
            return false;
        }
        if (NYDOAINinjaPresets.HAKU_ICE_SPEARS_ID.equals(jutsu.id())) {
            new EntityIceSpear.EC.Jutsu().createJutsu(this, target, 2.0F);
            return true;
        }
        if (NYDOAINinjaPresets.HAKU_ICE_DOME_ID.equals(jutsu.id())) {
            // The dome is placed 0.1 below the target. A null result means no dome was made and
            // the cast fails. Otherwise its UUID is stored for saving, the leader is excluded, and
            // the first volley is set 60 ticks ahead.
            var dome = new EntityIceDome.EC.Jutsu().createJutsu(this, target.m_20185_(), target.m_20186_() - 0.1D, target.m_20189_());
            if (dome == null) {
                return false;
            }
            this.domeEntity = dome;
            this.domeUuid = dome.m_20148_();
            if (this.leader != null) {
                dome.excludeEntity(this.leader);
            }
            this.nextDomeVolleyAt = this.m_9236_().m_46467_() + 60L;
            return true;
        }
        return false;
    }

    @Override
    public boolean nydoAITryApplyJutsuHit(NYDOAIJutsuDescriptor jutsu, NYDOAIActionInstance action, NYDOAIActionMarker marker, LivingEntity victim) {
        // No jutsu hit is handled by this mob; every call returns false.
        return false;
    }

    @Override
    public boolean nydoAIIsExecutionBlocked() {
        return this.m_21525_();
    }

    @Nullable
    @Override
    public LivingEntity nydoAIPreferredTarget() {
        // Only a leader that is a Mob can supply a target, and that target is used only if
        // nydoAICanAttack accepts it.
        if (this.leader instanceof Mob mob) {
            var leaderTarget = mob.m_5448_();
            if (this.nydoAICanAttack(leaderTarget)) {
                return leaderTarget;
            }
        }
        return null;
    }

    @Override
    public double nydoAIJutsuUtility(NYDOAIJutsuDescriptor jutsu, NYDOAICombatContext<? extends Mob> context) {
        // Only the ice dome gets a utility score here: 3.5 when it can be cast now, otherwise 0.
        // Spears and any other jutsu score 0.
        if (!NYDOAINinjaPresets.HAKU_ICE_DOME_ID.equals(jutsu.id())) {
            return 0.0D;
        }
        return this.nydoAICanUseJutsu(jutsu, context.target()) ? 3.5D : 0.0D;
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        // On removal the runtime's volatile state is reset. When reason.m_146965_ holds and a dome
        // is active, the dome is discarded as well.
        if (!this.m_9236_().m_5776_()) {
            this.nydoAIRuntime.resetVolatileState();
            if (reason.m_146965_() && this.domeActive()) {
                this.domeEntity.m_146870_();
            }
        }
        super.m_142687_(reason);
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        this.nydoAIRuntime.saveState(compound, this.m_9236_().m_46467_());
        // A live reference takes precedence over the stored UUID, so the saved IDs follow the
        // current entities; a missing value writes no key.
        var savedLeader = this.leader == null ? this.leaderUuid : this.leader.m_20148_();
        var savedDome = this.domeEntity == null ? this.domeUuid : this.domeEntity.m_20148_();
        if (savedLeader != null) {
            compound.m_128362_(LEADER_UUID_KEY, savedLeader);
        }
        if (savedDome != null) {
            compound.m_128362_(DOME_UUID_KEY, savedDome);
        }
        if (this.nextDomeVolleyAt != Long.MAX_VALUE) {
            compound.m_128356_(NEXT_DOME_VOLLEY_KEY, this.nextDomeVolleyAt);
        }
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        // Live references are dropped and later rebuilt from the UUIDs by resolvePersistentLinks;
        // a missing volley key restores the unscheduled Long.MAX_VALUE.
        this.nydoAIRuntime.loadState(compound, this.m_9236_().m_46467_());
        this.leader = null;
        this.domeEntity = null;
        this.leaderUuid = compound.m_128403_(LEADER_UUID_KEY) ? compound.m_128342_(LEADER_UUID_KEY) : null;
        this.domeUuid = compound.m_128403_(DOME_UUID_KEY) ? compound.m_128342_(DOME_UUID_KEY) : null;
        this.nextDomeVolleyAt = compound.m_128441_(NEXT_DOME_VOLLEY_KEY) ? compound.m_128454_(NEXT_DOME_VOLLEY_KEY) : Long.MAX_VALUE;
    }

    /**
     * Walks toward the leader only while the mob has no target, no running action and an IDLE
     * blackboard, and stops within stopDistance.
     */
    public static class AIFollowLeader extends Goal {
		private final EntityCustom entity;
        @Nullable
		private LivingEntity followingEntity;
		private final double speed;
		/**
		 * Ticks left until the next path recalculation; it starts at 0, so the first m_8037_ call
		 * computes a path at once.
		 */
		private int recalcTime;
		private final float stopDistance;

        public AIFollowLeader(EntityCustom entity, double speed, float stopRange) {
            this.entity = entity;
            this.speed = speed;
            this.stopDistance = stopRange;
            // Declares the MOVE and LOOK flags this goal uses.
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }
        /**
         * Returns whether the EntityAIBase should begin execution.
         */
        public boolean m_8036_(){
            // With stopDistance 4.0 the goal starts only when the m_20280_ value is at least 16;
            // closer than that, it stays inactive.
            if (!this.isGloballyIdle() || !this.validLeader(this.entity.leader)) {
                return false;
            } else if (this.entity.m_20280_(this.entity.leader) < (this.stopDistance * this.stopDistance)) {
                return false;
            } else {
                this.followingEntity = this.entity.leader;
                return true;
            }
        }

        /**
         * Returns whether an in-progress EntityAIBase should continue executing
         */
        public boolean m_8045_(){
            // Continuing requires the value to stay strictly above stopDistance squared, so the
            // goal ends on arrival, on losing a valid leader, or once combat begins.
            return this.isGloballyIdle()
                    && this.validLeader(this.followingEntity)
                    && this.entity.m_20280_(this.followingEntity) > (this.stopDistance * this.stopDistance);
        }

        private boolean validLeader(@Nullable LivingEntity value) {
            // Players with m_5833_ true are not valid leaders.
            return value != null && value.m_6084_() && (!(value instanceof Player player) || !player.m_5833_());
        }

        private boolean isGloballyIdle() {
            var runtime = this.entity.nydoAIRuntime;
            return this.entity.m_5448_() == null
                    && !runtime.actions().isRunning()
                    && runtime.blackboard().state() == NYDOAIBrainState.IDLE;
        }

        /**
         * Resets the task
         */
        public void m_8041_()
        {
            this.followingEntity = null;
            // Clears the followed entity and stops the current navigation so the mob doesn't keep
            // walking after the goal ends.
            this.entity.m_21573_().m_26573_();
        }

        /**
         * Updates the task
         */
        public void m_8037_(){
            if (this.followingEntity == null) return;
            this.entity.m_21563_().m_24960_(this.followingEntity, 10.0F,
					(float)this.entity.m_8132_());
            // The look update runs every tick, but a new path is requested only every 10 ticks.
            --this.recalcTime;

            if (this.recalcTime <= 0) {
                this.recalcTime = 10;
                this.entity.m_21573_().m_5624_(this.followingEntity, this.speed);
            }
        }
	}
}
}
