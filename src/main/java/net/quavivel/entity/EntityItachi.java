/*
 * Runs a hostile boss ninja mob whose spawning, damage reactions and jutsu casting all feed one
 * shared AI runtime. Spawning gives it robe armour and a Mangekyo eye held in an NPC dojutsu
 * inventory, then rolls whether the mob is real. Only a real mob can raise a Susanoo or drop the
 * eye. Each server AI step updates the look-at counter, ticks the eye inventory, copies its slots
 * into synced entity data for clients, and then hands control to the global ninja brain. The brain
 * calls back into the can-use, cast and utility hooks here. Incoming hits are screened before the
 * base damage handler, and the state round-trips through NBT.
 */
package net.quavivel.entity;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.ModConfig;
import net.quavivel.ai.NYDOAIActionCancelReason;
import net.quavivel.ai.NYDOAIActionInstance;
import net.quavivel.ai.NYDOAIActionMarker;
import net.quavivel.ai.NYDOAIChakraRules;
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
import net.quavivel.ai.NYDONpcBossBarHost;
import net.quavivel.ai.NYDONpcBossBarLifecycle;
import net.quavivel.ai.NYDOSusanooProfiles;
import net.quavivel.init.ModEffects;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;
import net.quavivel.init.ModSounds;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemInton;
import net.quavivel.item.ItemSharingan;
import net.quavivel.npc.NYDONpcDojutsuHost;
import net.quavivel.npc.NYDONpcDojutsuInventory;
import net.quavivel.npc.NYDONpcDojutsuLoadout;
import net.quavivel.procedure.ProcedureSync;
import net.quavivel.procedure.ProcedureUtils;
import net.quavivel.system.NydoBlindness;

public class EntityItachi {
	public static final int ENTITYID = 117;
	public static final int ENTITYID_RANGED = 118;

	private EntityItachi() {
	}

	/**
	 * The result is false whenever the configured spawn weight is zero or negative; otherwise the
	 * generic Mob spawn check decides.
	 */
	public static boolean checkItachiSpawnRules(EntityType<EntityCustom> type, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
		return ModConfig.SPAWN_WEIGHT_ITACHI > 0 && Mob.m_217057_(type, level, spawnType, pos, random);
	}

	public static class EntityCustom extends EntityNinjaMob.Base implements Enemy, NYDONinjaAIHost, NYDONpcDojutsuHost, NYDONpcBossBarHost {
		/**
		 * These three keys mirror the server-side dojutsu inventory so clients can read the eye
		 * stacks and the enabled flag; only syncDojutsuVisualState writes them.
		 */
		private static final EntityDataAccessor<ItemStack> NYDO_DOJUTSU_LEFT = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135033_);
		private static final EntityDataAccessor<ItemStack> NYDO_DOJUTSU_RIGHT = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135033_);
		private static final EntityDataAccessor<Boolean> NYDO_DOJUTSU_ENABLED = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135035_);

		/**
		 * Set once at spawn or load and saved as "isReal"; it gates both Susanoo activation and
		 * the eye drop on death.
		 */
		private boolean isReal;
		/**
		 * Counts consecutive AI steps in which the target's 24-block look ray hits this mob; a
		 * miss or a successful genjutsu resets it to 0, and genjutsu needs at least 5.
		 */
		private int lookedAtTime;
		@Nullable
		private EntitySusanooClothed.EntityCustom susanooEntity;
		/**
		 * Together with the two fields below, this is set only inside tryEmergencySusanoo and is
		 * cleared in its finally block; activateSusanooFromBrain uses it to pass the screened hit
		 * on to the new Susanoo.
		 */
		@Nullable
		private DamageSource pendingSusanooDamageSource;
		private float pendingSusanooDamageAmount;
		private boolean pendingEmergencySusanoo;
		/**
		 * Set to 10 when entity event 101 arrives and counted down once per tick; exposed through
		 * getBlockingTicks.
		 */
		private int blockingTicks;
		private final ServerBossEvent bossInfo;
		/**
		 * Holds action cooldowns, the current action and damage records; saveState and loadState
		 * persist it against the level's game time.
		 */
		private final NYDOAIRuntime nydoAIRuntime = new NYDOAIRuntime(NYDOAIProfiles.NINJA_BOSS);
		private final NYDONpcDojutsuInventory nydoDojutsuInventory = new NYDONpcDojutsuInventory();

		static {
			// Adds the class to the shared set only once; m_7307_ treats any entity whose exact
			// class is in this set as an ally.
			if (!EntityNinjaMob.TeamAkatsuki.contains(EntityCustom.class)) {
				EntityNinjaMob.TeamAkatsuki.add(EntityCustom.class);
			}
		}

		public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
			// The chakra capacity comes from the ITACHI preset, the same preset that
			// nydoAICombatPreset returns to the brain.
			super(type, level, 120, NYDOAINinjaPresets.ITACHI.chakraCapacity());
			// The bar is titled with this mob's display name; NYDONpcBossBarLifecycle updates it
			// each server tick and removes players when they stop tracking the mob.
			this.bossInfo = new ServerBossEvent(this.m_5446_(), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
		}

		public EntityCustom(Level level) {
			this(ModEntities.ITACHI.get(), level);
		}

		@Override
		public ServerBossEvent nydoAIBossBar() {
			return this.bossInfo;
		}

		@Override
		protected void m_8097_() {
			// Each synced key needs its default (empty stacks, disabled) here, before the visual
			// getters or syncDojutsuVisualState touch it.
			super.m_8097_();
			this.f_19804_.m_135372_(NYDO_DOJUTSU_LEFT, ItemStack.f_41583_);
			this.f_19804_.m_135372_(NYDO_DOJUTSU_RIGHT, ItemStack.f_41583_);
			this.f_19804_.m_135372_(NYDO_DOJUTSU_ENABLED, false);
		}

		public static AttributeSupplier.Builder createAttributes() {
			// Overrides three attribute values on top of the base ninja builder.
			return EntityNinjaMob.Base.createAttributes()
				.m_22268_(Attributes.f_22278_, 100.0D)
				.m_22268_(Attributes.f_22279_, 0.3D)
				.m_22268_(Attributes.f_22281_, 10.0D);
		}

		@Override
		protected void m_8099_() {
			// The goal selector covers only floating, looking at the target while a passenger, and
			// idle looking and strolling; all combat movement and jutsu come from the global brain
			// in m_8024_.
			this.f_21345_.m_25352_(0, new FloatGoal(this));
			this.f_21345_.m_25352_(1, new LookAtMountedTargetGoal(this));
			this.f_21345_.m_25352_(4, new NYDOAIIdleLookGoal<>(this, Player.class, 15.0F, 1.0F));
			this.f_21345_.m_25352_(5, new NYDOAIIdleStrollGoal<>(this, 0.45D));
			this.f_21345_.m_25352_(6, new NYDOAIIdleLookGoal<>(this, Monster.class, 8.0F));
		}

		@Override
		@Nullable
		public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnData, @Nullable CompoundTag compound) {
			ItemStack eye = this.createItachiMangekyo();
			// The eye is bound to this mob and coloured before it enters the inventory, so the
			// stored stack already carries its owner.
			this.nydoDojutsuInventory.configure(NYDONpcDojutsuLoadout.single(eye));
			this.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.AKATSUKI_ROBE_HELMET.get()));
			this.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.AKATSUKI_ROBE_BODY.get()));
			// Non-natural spawns are always real. Natural spawns are real with odds of 1 in
			// ITACHI_REAL_CHANCE, clamped to at least 1 so a zero or negative setting makes the
			// mob always real instead of making nextInt fail. For example, a chance of 4 succeeds
			// only when nextInt(4) returns 0, which is 25%.
			this.setIsReal(spawnType != MobSpawnType.NATURAL || this.f_19796_.m_188503_(Math.max(1, ModConfig.ITACHI_REAL_CHANCE)) == 0);
			return super.m_6518_(level, difficulty, spawnType, spawnData, compound);
		}

		public void setIsReal(boolean real) {
			this.isReal = real;
		}

		public boolean isReal() {
			return this.isReal;
		}

		protected ItemStack createItachiMangekyo() {
			ItemStack eye = new ItemStack(ModItems.MANGEKYO_ITACHI.get());
			this.bindItachiMangekyoOwner(eye);
			return eye;
		}

		private boolean isItachiMangekyo(ItemStack stack) {
			return stack != null && stack.m_150930_(ModItems.MANGEKYO_ITACHI.get());
		}

		private ItemStack bindItachiMangekyoOwner(ItemStack stack) {
			// Only a Mangekyo stack whose item is an ItemSharingan.Base is changed in place: the
			// owner is written only if it differs, and the flame colour is always reapplied. Any
			// other stack comes back untouched.
			if (this.isItachiMangekyo(stack) && stack.m_41720_() instanceof ItemSharingan.Base sharingan) {
				if (!sharingan.isOwner(stack, this)) {
					sharingan.setOwner(stack, this);
				}
				sharingan.setColor(stack, NYDOSusanooProfiles.ITACHI_FLAME_COLOR);
				return stack;
			}
			return stack;
		}

		private void ensureItachiMangekyoAvailable() {
			// If the stored active eye is still the Mangekyo it is only rebound; otherwise the
			// whole loadout is replaced by a single fresh eye, so a Susanoo activation always has
			// one.
			ItemStack active = this.nydoDojutsuInventory.getStoredActive();
			if (this.isItachiMangekyo(active)) {
				this.bindItachiMangekyoOwner(active);
				return;
			}
			this.nydoDojutsuInventory.configure(NYDONpcDojutsuLoadout.single(this.createItachiMangekyo()));
		}

		public int getBlockingTicks() {
			return this.blockingTicks;
		}

		@Override
		protected boolean isHostileNinja() {
			return true;
		}

		@Override
		protected boolean isPlayerTargetAkatsuki(Player player) {
			return super.isPlayerTargetAkatsuki(player) || ItemSharingan.isWearing(player);
		}

		@Override
		protected void m_8024_() {
			super.m_8024_();
			LivingEntity target = this.m_5448_();
			// Without a live target, the target is cleared only after more than 200 peaceful
			// ticks, but any live Susanoo is discarded at once.
			if (target == null || !target.m_6084_()) {
				if (this.peacefulTicks > 200) {
					this.m_6710_((LivingEntity) null);
				}
				if (this.isSusanooActive()) {
					this.susanooEntity.m_146870_();
				}
			} else {
				// A live Susanoo follows this mob's current target each step.
				if (this.isSusanooActive()) {
					this.susanooEntity.m_6710_(target);
				}
				HitResult looking = ProcedureUtils.objectEntityLookingAt(target, 24.0D);
				if (looking instanceof EntityHitResult entityHit && entityHit.m_82443_() == this) {
					this.lookedAtTime++;
				} else {
					this.lookedAtTime = 0;
				}
			}
			// The health ratio is replaced by 1.0 when max health is zero or less, which avoids
			// division by zero; at 40 of 100 health it passes 0.4.
			this.nydoDojutsuInventory.tick(target != null && target.m_6084_(),
				this.m_21233_() <= 0.0F ? 1.0F : this.m_21223_() / this.m_21233_(),
				this.m_9236_().m_46467_());
			// Syncing after the inventory tick lets clients see this step's eye changes; the brain
			// runs last, so its callbacks see the updated lookedAtTime.
			this.syncDojutsuVisualState();
			NYDOAIGlobalBrains.ninja().serverTick(this, this.nydoAIRuntime);
		}

		private boolean isSusanooActive() {
			return this.susanooEntity != null && this.susanooEntity.m_6084_();
		}

		private boolean activateSusanooFromBrain() {
			LivingEntity target = this.m_5448_();
			// Refused for fake mobs, without a live target, while this mob is a passenger, or
			// while a Susanoo is already alive.
			if (!this.isReal || target == null || !target.m_6084_() || this.m_20159_() || this.isSusanooActive()) {
				return false;
			}
			this.ensureItachiMangekyoAvailable();
			// The Susanoo lives for 600 ticks and is given the current target before it is added
			// to the level.
			EntitySusanooClothed.EntityCustom susanoo = new EntitySusanooClothed.EntityCustom(this, false);
			susanoo.setLifeSpan(600);
			susanoo.m_6710_(target);
			boolean added;
			// If adding throws, m_8127_ is called on this mob and the Susanoo is discarded before
			// the exception is rethrown; a false result gets the same cleanup.
			try {
				added = this.m_9236_().m_7967_(susanoo);
			} catch (RuntimeException exception) {
				this.m_8127_();
				susanoo.m_146870_();
				throw exception;
			}
			if (!added) {
				this.m_8127_();
				susanoo.m_146870_();
				return false;
			}
			// The reference is kept only after a successful add, so isSusanooActive never reports
			// a Susanoo that failed to spawn.
			this.susanooEntity = susanoo;
			this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.SHARINGANSFX.get(), SoundSource.HOSTILE, 1.0F, 0.82F);
			// During an emergency activation, the hit that triggered it is sent to the new Susanoo
			// in place of this mob.
			if (this.pendingSusanooDamageSource != null && this.pendingSusanooDamageAmount > 0.0F) {
				susanoo.m_6469_(this.pendingSusanooDamageSource, this.pendingSusanooDamageAmount);
			}
			return true;
		}

		private boolean tryEmergencySusanoo(DamageSource source, float amount) {
			LivingEntity target = this.m_5448_();
			long now = this.m_9236_().m_46467_();
			// Besides the activation preconditions, this also needs the Susanoo action off
			// cooldown and enough chakra for its cost.
			if (!this.isReal || target == null || !target.m_6084_() || this.m_20159_() || this.isSusanooActive()
				|| !this.nydoAIRuntime.actions().isOffCooldown(NYDOAINinjaPresets.ITACHI_SUSANOO.action().id(), now)
				|| !NYDOAIChakraRules.canPay(this.nydoAIChakra(), NYDOAINinjaPresets.ITACHI_SUSANOO.chakraCost())) {
				return false;
			}
			// A running brain action is cancelled as INTERRUPTED so the emergency cast does not
			// overlap it.
			if (this.nydoAIRuntime.actions().isRunning()) {
				this.nydoAIRuntime.actions().cancel(this, NYDOAIGlobalBrains.ninja(), NYDOAIActionCancelReason.INTERRUPTED);
			}
			double chakraCost = NYDOAINinjaPresets.ITACHI_SUSANOO.chakraCost();
			// Chakra is paid before activation and refunded through the pathway if activation
			// returns false or throws.
			if (!this.consumeChakra(chakraCost)) {
				return false;
			}
			this.pendingEmergencySusanoo = true;
			this.pendingSusanooDamageSource = source;
			this.pendingSusanooDamageAmount = amount;
			try {
				if (!this.activateSusanooFromBrain()) {
					this.getChakraPathway().add(chakraCost);
					return false;
				}
				// The cooldown is reserved only after a successful activation, so a failed attempt
				// can be retried on the next hit.
				this.nydoAIRuntime.actions().reserveReactiveCooldown(NYDOAINinjaPresets.ITACHI_SUSANOO.action().id(), now,
						NYDOAINinjaPresets.ITACHI_SUSANOO.action().cooldownTicks());
				return true;
			} catch (RuntimeException exception) {
				this.getChakraPathway().add(chakraCost);
				throw exception;
			} finally {
				this.pendingEmergencySusanoo = false;
				this.pendingSusanooDamageSource = null;
				this.pendingSusanooDamageAmount = 0.0F;
			}
		}

		@Override
		public boolean m_6469_(DamageSource source, float amount) {
			// One damage type is ignored outright and never reaches any reaction.
			if (source.m_276093_(DamageTypes.f_268671_)) {
				return false;
			}
			// While f_19802_ is above 10, hits no larger than f_20898_ are dropped before any
			// reaction runs.
			if (this.f_19802_ > 10 && amount <= this.f_20898_) {
				return false;
			}
			Entity attacker = source.m_7639_();
			// Reactions run only on the server, for sources that m_6673_ does not exempt, that are
			// not of type f_268493_, and that come from a living attacker.
			if (!this.m_9236_().m_5776_() && !this.m_6673_(source) && !source.m_276093_(DamageTypes.f_268493_) && attacker instanceof LivingEntity livingAttacker) {
				boolean acceptDamage = true;
				boolean validEnemy = this.nydoAICanAttack(livingAttacker);
				// A valid attacker becomes the target only if there is none yet.
				if (this.m_5448_() == null && validEnemy) {
					this.m_6710_(livingAttacker);
				}
				// The emergency Susanoo is tried when the hit would bring health to 40% of max or
				// lower. For example, with max 100, health 55 and amount 20, the result 35 is at
				// or below 40. A successful Susanoo cancels the hit.
				if (this.m_21223_() > 0.0F && this.m_21223_() - amount <= this.m_21233_() * 0.4D && this.tryEmergencySusanoo(source, amount)) {
					acceptDamage = false;
				} else if (this.f_19796_.m_188503_(3) != 0 && !source.m_269533_(DamageTypeTags.f_268490_)) {
					this.m_9236_().m_7605_(this, (byte) 101);
					this.m_5496_(ModSounds.TING.get(), 0.5F, this.f_19796_.m_188501_() * 0.6F + 0.8F);
					acceptDamage = false;
				} else if (this.nydoAIRuntime.actions().isOffCooldown(NYDOAINinjaPresets.ITACHI_CROW_ESCAPE_ACTION_ID, this.m_9236_().m_46467_())
					&& this.consumeChakra(20.0D)) {
					this.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 100, 1, false, false));
					for (int i = 0; i < 16; i++) {
						EntityCrow.EntityCustom crow = new EntityCrow.EntityCustom(this.m_9236_());
						crow.m_7678_(this.m_20185_(), this.m_20186_() + 1.4D, this.m_20189_(), this.f_19796_.m_188501_() * 360.0F, 0.0F);
						this.m_9236_().m_7967_(crow);
					}
					// The mob teleports up to 3 blocks either way on X and Z and 1 block up; the
					// escape then holds a 200-tick cooldown.
					this.m_6021_(this.m_20185_() + (this.f_19796_.m_188500_() - 0.5D) * 6.0D, this.m_20186_() + 1.0D,
						this.m_20189_() + (this.f_19796_.m_188500_() - 0.5D) * 6.0D);
					this.nydoAIRuntime.actions().reserveReactiveCooldown(NYDOAINinjaPresets.ITACHI_CROW_ESCAPE_ACTION_ID,
						this.m_9236_().m_46467_(), 200);
					acceptDamage = false;
				}
				// A rejected hit still records a valid attacker through m_6703_ before returning
				// false.
				if (!acceptDamage) {
					if (validEnemy) {
						this.m_6703_(livingAttacker);
					}
					return false;
				}
			}
			// Only the health actually lost, clamped at zero, is recorded, and only when the base
			// handler accepted the hit.
			float healthBefore = this.m_21223_();
			boolean hurt = super.m_6469_(source, amount);
			if (!this.m_9236_().m_5776_() && hurt) {
				this.nydoAIRuntime.recordDamage(this, source, Math.max(0.0F, healthBefore - this.m_21223_()));
			}
			return hurt;
		}

		@Override
		public void m_6504_(LivingEntity target, float distanceFactor) {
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
			return NYDOAINinjaPresets.ITACHI;
		}

		@Override
		public float nydoAITaijutsuActionSpeedMultiplier() {
			return 1.20F;
		}

		@Override
		public float nydoAITaijutsuTurnSpeedMultiplier() {
			return 1.65F;
		}

		@Override
		public double nydoAITaijutsuCommitRangeMultiplier() {
			return 0.92D;
		}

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
			// The same pathway add is used to refund chakra in tryEmergencySusanoo.
			return this.getChakraPathway().add(amount);
		}

		@Override
		public boolean m_7307_(Entity entity) {
			// Null is never an ally. The set lookup uses the exact runtime class, so a subclass
			// counts only if its own class was added.
			return entity != null && (super.m_7307_(entity) || EntityNinjaMob.TeamAkatsuki.contains(entity.getClass()));
		}

		@Override
		public boolean nydoAICanAttack(@Nullable LivingEntity target) {
			// Players are valid only while both of their m_7500_ and m_5833_ checks are false;
			// non-players must be ninja mobs or faction members, so anything else is never
			// attacked.
			if (target == null || target == this || !target.m_6084_() || this.m_7307_(target)) {
				return false;
			}
			if (target instanceof Player player) {
				return !player.m_7500_() && !player.m_5833_();
			}
			return target instanceof EntityNinjaMob.Base || target instanceof NYDOAIFactionMember;
		}

		@Override
		public boolean nydoAICanProactivelyTarget(@Nullable LivingEntity target) {
			// Player targets also need isPlayerTargetAkatsuki, which this class widens to any
			// player wearing a Sharingan.
			if (target instanceof Player player) {
				return this.nydoAICanAttack(player) && this.isPlayerTargetAkatsuki(player);
			}
			return NYDONinjaAIHost.super.nydoAICanProactivelyTarget(target);
		}

		@Override
		public boolean nydoAICanUseJutsu(NYDOAIJutsuDescriptor jutsu, @Nullable LivingEntity target) {
			if (jutsu == null || target == null || !target.m_6084_() || this.m_20159_()) {
				return false;
			}
			if (NYDOAINinjaPresets.ITACHI_GENJUTSU_ID.equals(jutsu.id())) {
				// Genjutsu needs five looked-at steps in a row and a pass from a fresh
				// ItemInton.Genjutsu's canTargetBeAffected.
				return this.lookedAtTime >= 5 && new ItemInton.Genjutsu().canTargetBeAffected(this, target);
			}
			if (NYDOAINinjaPresets.ITACHI_AMATERASU_ID.equals(jutsu.id())
				|| NYDOAINinjaPresets.ITACHI_FIREBALL_ID.equals(jutsu.id())
				|| NYDOAINinjaPresets.ITACHI_KUNAI_ID.equals(jutsu.id())) {
				return true;
			}
			if (NYDOAINinjaPresets.ITACHI_SUSANOO_ID.equals(jutsu.id())) {
				// The pending flag lets the check pass above 40% health during an emergency
				// activation; otherwise health must be at or below 40%.
				return this.isReal && !this.isSusanooActive() && (this.pendingEmergencySusanoo || this.m_21223_() <= this.m_21233_() * 0.4D);
			}
			return false;
		}

		@Override
		public boolean nydoAITryCastJutsu(NYDOAIJutsuDescriptor jutsu, LivingEntity target) {
			if (!this.nydoAICanUseJutsu(jutsu, target)) {
				return false;
			}
			if (NYDOAINinjaPresets.ITACHI_GENJUTSU_ID.equals(jutsu.id())) {
				// If the paralysis is refused, none of the follow-up effects, the sound or the
				// counter reset happen.
				boolean applied = target.m_7292_(new MobEffectInstance(ModEffects.PARALYSIS.get(), 200, 1, false, false));
				if (!applied) {
					return false;
				}
				if (target instanceof ServerPlayer player) {
					ProcedureSync.MobAppearanceParticle.send(player, 118);
				}
				this.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
					ModSounds.GENJUTSU.get(), SoundSource.NEUTRAL, 1.0F, 1.0F);
				target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 240, 0, false, true));
				NydoBlindness.apply(target, 60, 0, false, true);
				// Resetting the counter means another genjutsu needs five fresh looked-at steps.
				this.lookedAtTime = 0;
				return true;
			}
			if (NYDOAINinjaPresets.ITACHI_AMATERASU_ID.equals(jutsu.id())) {
				MobEffectInstance current = target.m_21124_(ModEffects.AMATERASU_FLAME.get());
				// The amplifier stacks by 2 over any current flame, or starts at 3: a target
				// already at 3 gets 5.
				int amplifier = current != null ? current.m_19564_() + 2 : 3;
				boolean applied = target.m_7292_(new MobEffectInstance(ModEffects.AMATERASU_FLAME.get(), 1200, amplifier, false, false));
				if (applied) {
					this.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
						ModSounds.SHARINGANSFX.get(), SoundSource.NEUTRAL, 1.0F, 1.0F);
				}
				return applied;
			}
			if (NYDOAINinjaPresets.ITACHI_FIREBALL_ID.equals(jutsu.id())) {
				// The aim runs from this mob's eye height to the target's position.
				double x = target.m_20185_() - this.m_20185_();
				double y = target.m_20186_() - (this.m_20186_() + this.m_20192_());
				double z = target.m_20189_() - this.m_20189_();
				EntityBigFireball ball = new EntityBigFireball(ModEntities.KATON_FIREBALL.get(), this, 5.0F, true);
				ball.shoot(x, y, z, 0.99F, 0.0F, true);
				return this.m_9236_().m_7967_(ball);
			}
			if (NYDOAINinjaPresets.ITACHI_KUNAI_ID.equals(jutsu.id())) {
				EntityKunaiShuriken kunai = new EntityKunaiShuriken(ModEntities.KUNAI_PROJECTILE.get(), this, this.m_9236_());
				// The kunai aims at one third of the target's height and adds lift of 0.2 times
				// the horizontal distance; at 10 blocks that adds 2 to the upward component.
				Vec3 direction = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.333F, 0.0D).m_82546_(kunai.m_20182_());
				kunai.m_6686_(direction.f_82479_, direction.f_82480_ + Math.sqrt(direction.f_82479_ * direction.f_82479_
					+ direction.f_82481_ * direction.f_82481_) * 0.2D, direction.f_82481_, 1.6F, 0.0F);
				kunai.m_36781_(5.0D);
				kunai.m_36735_(1);
				kunai.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
				boolean added = this.m_9236_().m_7967_(kunai);
				if (added) {
					// The sound plays only when the kunai was actually added to the level.
					this.m_5496_(SoundEvents.f_11687_, 1.0F, 1.0F / (this.f_19796_.m_188501_() * 0.5F + 1.0F) + 0.25F);
				}
				return added;
			}
			if (NYDOAINinjaPresets.ITACHI_SUSANOO_ID.equals(jutsu.id())) {
				return this.activateSusanooFromBrain();
			}
			return false;
		}

		@Override
		public boolean nydoAITryApplyJutsuHit(NYDOAIJutsuDescriptor jutsu, NYDOAIActionInstance action, NYDOAIActionMarker marker, LivingEntity victim) {
			// No per-marker hit is applied here; the method always reports false.
			return false;
		}

		@Override
		public double nydoAIJutsuUtility(NYDOAIJutsuDescriptor jutsu, NYDOAICombatContext<? extends Mob> context) {
			// These scores go back to the brain: Susanoo gets 4.0 at or below 40% health, genjutsu
			// gets 1.25 once the look counter reaches 5, Amaterasu gets -0.55 against a target
			// already burning, and everything else gets 0.
			if (NYDOAINinjaPresets.ITACHI_SUSANOO_ID.equals(jutsu.id())) {
				return context.healthRatio() <= 0.40D ? 4.0D : 0.0D;
			}
			if (NYDOAINinjaPresets.ITACHI_GENJUTSU_ID.equals(jutsu.id())) {
				return this.lookedAtTime >= 5 ? 1.25D : 0.0D;
			}
			if (NYDOAINinjaPresets.ITACHI_AMATERASU_ID.equals(jutsu.id()) && context.target() != null && context.target().m_21023_(ModEffects.AMATERASU_FLAME.get())) {
				return -0.55D;
			}
			return 0.0D;
		}

		@Override
		public boolean nydoAIIsTaijutsuSuppressed() {
			// Melee is held back while a Susanoo is alive or while this mob is a passenger.
			return this.isSusanooActive() || this.m_20159_();
		}

		@Override
		public NYDONpcDojutsuInventory nydoNpcDojutsuInventory() {
			return this.nydoDojutsuInventory;
		}

		@Override
		public boolean nydoNpcDojutsuVisualEnabled() {
			return this.f_19804_.m_135370_(NYDO_DOJUTSU_ENABLED);
		}

		@Override
		public ItemStack nydoNpcVisualDojutsu(DojutsuSlotInventory.Eye eye) {
			return this.f_19804_.m_135370_(eye == DojutsuSlotInventory.Eye.LEFT ? NYDO_DOJUTSU_LEFT : NYDO_DOJUTSU_RIGHT);
		}

		private void syncDojutsuVisualState() {
			if (this.m_9236_().m_5776_()) {
				return;
			}
			this.setSyncedStack(NYDO_DOJUTSU_LEFT, this.nydoDojutsuInventory.get(DojutsuSlotInventory.Eye.LEFT));
			this.setSyncedStack(NYDO_DOJUTSU_RIGHT, this.nydoDojutsuInventory.get(DojutsuSlotInventory.Eye.RIGHT));
			boolean enabled = this.nydoDojutsuInventory.isEnabled();
			// Values are compared before writing, so unchanged state is not set again each step.
			if (this.f_19804_.m_135370_(NYDO_DOJUTSU_ENABLED).booleanValue() != enabled) {
				this.f_19804_.m_135381_(NYDO_DOJUTSU_ENABLED, enabled);
			}
		}

		private void setSyncedStack(EntityDataAccessor<ItemStack> key, ItemStack stack) {
			// The stack is written only when the stored value no longer matches, which keeps
			// per-step syncing from resetting unchanged data.
			if (!ItemStack.m_41728_(this.f_19804_.m_135370_(key), stack)) {
				this.f_19804_.m_135381_(key, stack.m_41777_());
			}
		}

		private boolean isCompletingSusanooAction() {
			NYDOAIActionInstance action = this.nydoAIRuntime.actions().current();
			return action != null && NYDOAINinjaPresets.ITACHI_SUSANOO_ID.equals(action.sourceId());
		}

		@Override
		public boolean nydoAIIsJutsuBlocked() {
			// This reads as m_6117_ OR (passenger AND not finishing Susanoo), so a Susanoo action
			// already underway can finish after the mob becomes a passenger.
			return this.m_6117_() || this.m_20159_() && !this.isCompletingSusanooAction();
		}

		@Override
		public boolean nydoAIIsExecutionBlocked() {
			return this.m_21525_() || this.m_20159_() && !this.isCompletingSusanooAction();
		}

		@Override
		public boolean m_5545_(LevelAccessor accessor, MobSpawnType spawnType) {
			// Beyond the base check, spawning is refused if any other live EntityCustom,
			// subclasses included, is in the server level, or if SpawnData reports a spawn here
			// within the last 36000 ticks.
			if (!super.m_5545_(accessor, spawnType)) {
				return false;
			}
			if (this.m_9236_() instanceof ServerLevel serverLevel) {
				for (Entity entity : serverLevel.m_8583_()) {
					if (entity instanceof EntityCustom other && other != this && other.m_6084_()) {
						return false;
					}
				}
			}
			return !EntityNinjaMob.SpawnData.spawnedRecentlyHere(this, 36000L);
		}

		@Override
		protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
			// Every death drops a kunai; only real mobs also drop an eye.
			this.m_5552_(new ItemStack(ModItems.KUNAI.get()), 0.0F);
			if (this.isReal) {
				ItemStack stack = this.nydoDojutsuInventory.getStoredActive();
				if (!this.isItachiMangekyo(stack)) {
					stack = this.createItachiMangekyo();
				}
				this.bindItachiMangekyoOwner(stack);
				// The drop takes random damage from 0 up to max damage minus one, so a max of 100
				// gives 0 to 99; a stack with no max damage is left as is.
				if (stack.m_41720_() instanceof ItemSharingan.Base sharingan && stack.m_41776_() > 0) {
					sharingan.forceDamage(stack, this.f_19796_.m_188503_(stack.m_41776_()));
				}
				ItemStack drop = stack.m_41777_();
				// The copy is rebound so the dropped stack keeps this mob as owner and the flame
				// colour.
				this.bindItachiMangekyoOwner(drop);
				this.m_5552_(drop, 0.0F);
			}
		}

		@Override
		protected SoundEvent m_5592_() {
			return SoundEvents.f_12050_;
		}

		@Override
		protected boolean canSeeInvisible(Entity entity) {
			// Visible entities are always seen; invisible ones only within 20 blocks (squared
			// distance 400).
			return !entity.m_20145_() || this.m_20280_(entity) <= 400.0D;
		}

		@Override
		public void m_7822_(byte id) {
			// Event 101, sent by the block reaction, starts the 10-tick block display; every other
			// event goes to super.
			if (id == 101) {
				this.blockingTicks = 10;
			} else {
				super.m_7822_(id);
			}
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			// Boss bar upkeep runs only on the server, while the blockingTicks countdown runs on
			// both sides.
			if (!this.m_9236_().m_5776_()) {
				NYDONpcBossBarLifecycle.combatTick(this, this.bossInfo);
			}
			if (this.blockingTicks > 0) {
				this.blockingTicks--;
			}
		}

		@Override
		public void m_6452_(ServerPlayer player) {
			super.m_6452_(player);
			// The player leaving tracking range is removed from this mob's boss bar.
			NYDONpcBossBarLifecycle.stopTracking(this.bossInfo, player);
		}

		@Override
		public void m_142687_(Entity.RemovalReason reason) {
			// Volatile AI state is reset on the server before the base removal runs.
			if (!this.m_9236_().m_5776_()) {
				this.nydoAIRuntime.resetVolatileState();
			}
			super.m_142687_(reason);
		}

		@Override
		public void m_7380_(CompoundTag compound) {
			super.m_7380_(compound);
			// Runtime state is saved relative to the current game time; the inventory goes under
			// its own key, which loading checks for.
			this.nydoAIRuntime.saveState(compound, this.m_9236_().m_46467_());
			compound.m_128379_("isReal", this.isReal);
			compound.m_128365_("NYDONpcDojutsuInventory", this.nydoDojutsuInventory.save());
		}

		@Override
		public void m_7378_(CompoundTag compound) {
			super.m_7378_(compound);
			this.nydoAIRuntime.loadState(compound, this.m_9236_().m_46467_());
			// A tag without "isReal" loads as false.
			this.setIsReal(compound.m_128471_("isReal"));
			if (compound.m_128441_("NYDONpcDojutsuInventory")) {
				this.nydoDojutsuInventory.load(compound.m_128469_("NYDONpcDojutsuInventory"));
			} else {
				// Without the inventory key, the eye is taken from the head slot, then from item
				// inventory index 1, or a fresh one is made.
				ItemStack legacy = this.m_6844_(EquipmentSlot.HEAD);
				if (!this.isItachiMangekyo(legacy)) {
					legacy = this.getItemFromInventory(1);
				}
				this.nydoDojutsuInventory.configure(NYDONpcDojutsuLoadout.single(this.isItachiMangekyo(legacy)
					? legacy : this.createItachiMangekyo()));
				// The helmet is restored and index 1 emptied, so the recovered eye stays only in
				// the dojutsu inventory.
				this.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.AKATSUKI_ROBE_HELMET.get()));
				this.setItemToInventory(ItemStack.f_41583_, 1);
			}
		}
	}

	public static class Entity4MobAppearance extends EntityCustom {
		public Entity4MobAppearance(EntityType<? extends Entity4MobAppearance> type, Level level) {
			super(type, level);
			// The eye and helmet are set at construction, independent of m_6518_.
			this.nydoNpcDojutsuInventory().configure(NYDONpcDojutsuLoadout.single(this.createItachiMangekyo()));
			this.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.AKATSUKI_ROBE_HELMET.get()));
		}
	}

	/**
	 * This goal runs only while the mob is a passenger with a live target. It claims the LOOK flag
	 * and turns the head toward the target by at most 30 degrees per step on each axis.
	 */
	private static class LookAtMountedTargetGoal extends Goal {
		private final EntityCustom entity;

		private LookAtMountedTargetGoal(EntityCustom entity) {
			this.entity = entity;
			this.m_7021_(EnumSet.of(Goal.Flag.LOOK));
		}

		@Override
		public boolean m_8036_() {
			return this.entity.m_20159_() && this.entity.m_5448_() != null && this.entity.m_5448_().m_6084_();
		}

		@Override
		public void m_8037_() {
			LivingEntity target = this.entity.m_5448_();
			if (target != null) {
				this.entity.m_21563_().m_24960_(target, 30.0F, 30.0F);
			}
		}
	}
}
