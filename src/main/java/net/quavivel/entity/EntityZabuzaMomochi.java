/*
 * Defines a hostile ninja boss mob and the rule for whether it may spawn naturally. The nested
 * entity hosts the shared ninja AI: on each server AI step it runs its own health-threshold logic,
 * then hands itself and its runtime to the global ninja brain. The brain calls back into the host
 * methods to vet targets, score and cast jutsu, and read chakra. The main entity may have one
 * water clone at a time; each clone keeps a reference to the original, which counts live clones,
 * and a clone dissolves into water once the original dies or leaves combat. A companion Haku is
 * found or spawned near the main entity, and only the main entity drives the boss bar.
 */
package net.quavivel.entity;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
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
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.quavivel.ModConfig;
import net.quavivel.ai.NYDOAIActionInstance;
import net.quavivel.ai.NYDOAIActionMarker;
import net.quavivel.ai.NYDOAICombatContext;
import net.quavivel.ai.NYDOAIFactionMember;
import net.quavivel.ai.NYDOAIGlobalBrains;
import net.quavivel.ai.NYDOAIIdleLookGoal;
import net.quavivel.ai.NYDOAIIdleStrollGoal;
import net.quavivel.ai.NYDOAIJutsuDescriptor;
import net.quavivel.ai.NYDOAIJutsuLoadout;
import net.quavivel.ai.NYDOAINinjaPreset;
import net.quavivel.ai.NYDOAINinjaPresets;
import net.quavivel.ai.NYDOAIProfiles;
import net.quavivel.ai.NYDOAIRuntime;
import net.quavivel.ai.NYDOAIThreatSources;
import net.quavivel.ai.NYDONinjaAIHost;
import net.quavivel.ai.NYDONpcBossBarHost;
import net.quavivel.ai.NYDONpcBossBarLifecycle;
import net.quavivel.combat.weapon.WeaponProfileRegistry;
import net.quavivel.event.EventSetBlocks;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemSuiton;

public class EntityZabuzaMomochi {
	public static final int ENTITYID = 154;
	public static final int ENTITYID_RANGED = 155;

	private EntityZabuzaMomochi() {}

	/**
	 * Returns false whenever the configured spawn weight is zero or negative, so setting it to
	 * zero turns natural spawning off; otherwise the base mob spawn check decides.
	 */
	public static boolean checkZabuzaSpawnRules(EntityType<EntityCustom> entity, ServerLevelAccessor world, MobSpawnType reason, BlockPos pos,
			RandomSource random) {
		return ModConfig.SPAWN_WEIGHT_ZABUZA > 0 && Mob.m_217057_(entity, world, reason, pos, random);
	}

	
	/**
	 * The entity itself; the same class serves as both the main boss and its water clones, and
	 * whether an instance is a clone depends only on whether it has an original.
	 */
	public static class EntityCustom extends EntityNinjaMob.Base implements Enemy, NYDONinjaAIHost, NYDONpcBossBarHost {
		/**
		 * Blocking lasts 8 ticks and may restart only 30 ticks after it began, so each block is
		 * followed by 22 unguarded ticks.
		 */
		private static final int BLOCK_DURATION_TICKS = 8;
		private static final int BLOCK_REUSE_TICKS = 30;
		private static final int JUTSU_SLOT = 1;
		/**
		 * Save key for the mist flag, so the low-health flee path survives a reload.
		 */
		private static final String LOW_HEALTH_MIST_RELEASED_KEY = "NYDOAILowHealthMistReleased";
		/**
		 * Both fields hold tick-count stamps compared against the entity's own tick counter.
		 */
		private int blockEndsAtTick;
		private int nextBlockAllowedTick;
		@Nullable
		private EntityZabuzaMomochi.EntityCustom original;
		/**
		 * True while this clone is included in its original's clone count; clearing it before each
		 * decrement keeps the count from dropping twice.
		 */
		private boolean cloneCounted;
		/**
		 * Live counted clones of this main entity; the water-clone jutsu is allowed only while
		 * this is zero.
		 */
		private int clones;
		/**
		 * These two flags reset only once health climbs back above 60 percent.
		 */
		private boolean lowHealthHelpCalled;
		private boolean lowHealthMistReleased;
		@Nullable
		private EntityHaku.EntityCustom haku;
		/**
		 * Entities this mob flees from; they are also refused as targets by the targeting checks
		 * below.
		 */
		private final List<LivingEntity> avoidEntitiesList = Lists.newArrayList();
		private final ServerBossEvent bossInfo;
		private final NYDOAIRuntime nydoAIRuntime = new NYDOAIRuntime(NYDOAIProfiles.NINJA_BOSS);

		static {
			// The contains check keeps the shared team list free of duplicate entries.
			if (!EntityNinjaMob.TeamZabuza.contains(EntityZabuzaMomochi.EntityCustom.class))
				EntityNinjaMob.TeamZabuza.add(EntityZabuzaMomochi.EntityCustom.class);
		}

		public EntityCustom(EntityType<? extends EntityCustom> entityType, Level world) {
			super(entityType, world, 120, NYDOAINinjaPresets.ZABUZA.chakraCapacity());
			// The boss bar takes this entity's display name at construction time.
			this.bossInfo = new ServerBossEvent(this.m_5446_(), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
		}

		public EntityCustom(Level world) {
			this(ModEntities.ZABUZA_MOMOCHI.get(), world);
		}

		@Override
		public ServerBossEvent nydoAIBossBar() {
			return this.bossInfo;
		}

		/**
		 * Builds a weak clone at the original's position. The original's count goes up here,
		 * before the clone is added to the level, so a caller whose add fails must undo it.
		 */
		public EntityCustom (EntityCustom original) {
			this(ModEntities.ZABUZA_MOMOCHI.get(), original.m_9236_());
			this.original = original;
			this.cloneCounted = true;
			original.clones++;

			this.m_20359_(original);
			this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.ZABUZA_SWORD.get()));
			this.setItemToInventory(new ItemStack(ModItems.SUITON.get()), JUTSU_SLOT);
			this.prepareSuitonStack();

			// Clones get base max health 10 and attack damage 1, and health is then set to 10 so
			// they spawn at full health.
			if (this.m_21051_(Attributes.f_22276_) != null) { // max health
				this.m_21051_(Attributes.f_22276_).m_22100_(10);
			}
			if (this.m_21051_(Attributes.f_22281_) != null) { // attack damage
				this.m_21051_(Attributes.f_22281_).m_22100_(1f);
			}
			this.m_21153_(10);
		}

		/**
		 * Layers three attribute overrides on top of the base ninja attribute set.
		 */
		public static AttributeSupplier.Builder createAttributes() {
			return EntityNinjaMob.Base.createAttributes()
				.m_22268_(Attributes.f_22278_, 100)
				.m_22268_(Attributes.f_22279_, 0.3)
				.m_22268_(Attributes.f_22281_, 10);
		}

		@Override
		protected void m_8099_() {
			// Lower numbers run first, so floating and fleeing outrank the idle look and stroll
			// goals; the flee goal reacts only to entities in the avoid list within 10 blocks.
			this.f_21345_.m_25352_(0, new FloatGoal(this));	// swim
			this.f_21345_.m_25352_(1, new AvoidEntityGoal<>(this, LivingEntity.class, 10, 1.25, 1.5,
					entity -> this.avoidEntitiesList != null && this.avoidEntitiesList.contains(entity)));	// run away from attackers when low on HP
			this.f_21345_.m_25352_(4, new NYDOAIIdleLookGoal<>(this, Player.class, 15.0F, 1.0F));
			this.f_21345_.m_25352_(5, new NYDOAIIdleStrollGoal<>(this, 0.5D));
			this.f_21345_.m_25352_(6, new NYDOAIIdleLookGoal<>(this, Monster.class, 8.0F));
		}

		@Nullable
		@Override
		public SpawnGroupData m_6518_(ServerLevelAccessor world, DifficultyInstance difficulty, MobSpawnType reason,
				@Nullable SpawnGroupData livingData, @Nullable CompoundTag compound) {
			// The base spawn setup runs first, so the equipment set afterwards is not overwritten
			// by it.
			livingData = super.m_6518_(world, difficulty, reason, livingData, compound);

			this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.ZABUZA_SWORD.get()));
			this.setItemToInventory(new ItemStack(ModItems.SUITON.get()), JUTSU_SLOT);
			this.prepareSuitonStack();
			// Haku is also retried from the tick once the entity is older than 20 ticks, in case
			// none is linked here.
			this.spawnHaku();

			return livingData;
		}

		/**
		 * Turns on the water dragon and selects it as current on the jutsu stack; nothing happens
		 * if that slot does not hold a jutsu item.
		 */
		private void prepareSuitonStack() {
			ItemStack stack = this.getItemFromInventory(JUTSU_SLOT);
			if (stack.m_41720_() instanceof ItemJutsu.Base item) {
				item.enableJutsu(stack, ItemSuiton.WATERDRAGON, true);
				item.setCurrentJutsu(stack, ItemSuiton.WATERDRAGON);
			}
		}

		@Override
		protected boolean isHostileNinja() {
			return true;
		}

		public boolean isClone() { return this.original != null; }

		@Override
		public boolean m_7307_(Entity entity) {	// is same team
			// Team membership is matched by exact class, so a subclass counts as an ally only if
			// its own class is registered in the team list.
			return entity != null && (super.m_7307_(entity) || EntityNinjaMob.TeamZabuza.contains(entity.getClass()));
		}

		@Override
		protected boolean isValidNinjaTarget(@Nullable LivingEntity target) {
			return !this.avoidEntitiesList.contains(target) && super.isValidNinjaTarget(target);
		}

		@Override
		public boolean m_6469_(DamageSource source, float amount) {
			// A block starts only on the server, when the mob is not already using an item, once
			// the cooldown has passed, for a resolvable threat, and for damage without the
			// excluded tag. It runs before the base damage call so it is already active when
			// damage is applied. Example: a hit at tick 100 blocks until 108, and the next block
			// is allowed from tick 130.
			if (!this.m_9236_().m_5776_() && !this.m_6117_() && this.f_19797_ >= this.nextBlockAllowedTick
					&& NYDOAIThreatSources.resolve(source) != null
					&& !source.m_269533_(DamageTypeTags.f_268738_)) {
				// An empty hand usually means the sword was swapped out after a water prison; a
				// living attacker makes the mob swap it back before blocking.
				if (this.m_21205_().m_41619_() && source.m_7639_() instanceof net.minecraft.world.entity.LivingEntity) {
					this.swapWithInventory(EquipmentSlot.MAINHAND, 0);
				}
				if (!this.m_21205_().m_41619_()) {
					this.m_6672_(InteractionHand.MAIN_HAND);
					this.blockEndsAtTick = this.f_19797_ + BLOCK_DURATION_TICKS;
					this.nextBlockAllowedTick = this.f_19797_ + BLOCK_REUSE_TICKS;
				}
			}

			// Records the health actually lost, floored at zero. Example: 80 health before and 68
			// after records 12.
			float healthBefore = this.m_21223_();
			boolean hurt = super.m_6469_(source, amount);
			if (!this.m_9236_().m_5776_() && hurt) {
				this.nydoAIRuntime.recordDamage(this, source, Math.max(0.0F, healthBefore - this.m_21223_()));
			}
			return hurt;
		}

		@Override
		protected void m_8024_() {
			// Runs on the main entity only. With 100 max health, allies are called once at 40,
			// fleeing from the last attacker starts at 30 or below if the mist has been released,
			// or at 15 or below regardless, and everything resets above 60. Between 30 and 60
			// nothing changes, so the state does not flip back and forth.
			super.m_8024_();

			// reserve abilities for low health emergencies
			if (!this.isClone()) {
				float hp = this.m_21223_();
				float maxhp = this.m_21233_();
				LivingEntity revenge = this.m_21188_();

				if (hp <= maxhp * 0.4F && revenge != null && !this.lowHealthHelpCalled) {
					this.lowHealthHelpCalled = true;
					this.callHelp(revenge);
				}

				// Fleeing waits while the mist action is the current action, so the mist is not
				// cut off.
				boolean mistRunning = this.nydoAIRuntime.actions().current() != null
						&& NYDOAINinjaPresets.ZABUZA_MIST_ID.equals(this.nydoAIRuntime.actions().current().sourceId());
				boolean criticalFallback = hp <= maxhp * 0.15F;
				if (revenge != null && hp <= maxhp * 0.3F && !mistRunning && (this.lowHealthMistReleased || criticalFallback) && !this.avoidEntitiesList.contains(revenge)) {
					this.avoidEntitiesList.add(revenge);
					// The target is cleared so the brain stops pursuing the entity just added to
					// the avoid list.
					this.m_6710_(null);
				} else if (hp > maxhp * 0.6F) {
					if (!this.avoidEntitiesList.isEmpty()) {
						this.avoidEntitiesList.clear();
					}
					this.lowHealthHelpCalled = false;
					this.lowHealthMistReleased = false;
				}
			}
			// The brain ticks after the threshold logic, so it sees the updated avoid list and
			// target, and it ticks for clones too.
			NYDOAIGlobalBrains.ninja().serverTick(this, this.nydoAIRuntime);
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
			return NYDOAINinjaPresets.ZABUZA;
		}

		@Override
		public String nydoAITaijutsuStyleId() {
			// Falls back to inventory slot 0 when the hand is empty, so the style still follows
			// the sword after a water prison swap.
			ItemStack combatWeapon = this.m_21205_().m_41619_() ? this.getItemFromInventory(0) : this.m_21205_();
			return WeaponProfileRegistry.profileFor(combatWeapon) == WeaponProfileRegistry.GREATSWORD
					? "weapon_greatsword"
					: "basic_taijutsu";
		}

		@Override
		public NYDOAIJutsuLoadout nydoAIJutsuLoadout() {
			return this.isClone() ? NYDOAINinjaPresets.ZABUZA_CLONE_LOADOUT : NYDOAINinjaPresets.ZABUZA_MAIN_LOADOUT;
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
			return this.getChakraPathway().add(amount);
		}

		@Override
		public boolean nydoAICanAttack(@Nullable LivingEntity target) {
			// Rejects missing, self, dead and fled-from targets, then teammates, and then creative
			// or spectator players. Any other non-player is attackable only if it is a ninja mob
			// or a faction member.
			if (target == null || target == this || !target.m_6084_() || this.avoidEntitiesList.contains(target)) {
				return false;
			}
			if (this.m_7307_(target)) {
				return false;
			}
			if (target instanceof Player player) {
				return !player.m_7500_() && !player.m_5833_();
			}
			return target instanceof EntityNinjaMob.Base || target instanceof NYDOAIFactionMember;
		}

		@Override
		public boolean nydoAICanProactivelyTarget(@Nullable LivingEntity target) {
			return NYDONinjaAIHost.super.nydoAICanProactivelyTarget(target);
		}

		@Override
		public boolean nydoAICanUseJutsu(NYDOAIJutsuDescriptor jutsu, @Nullable LivingEntity target) {
			// Mist, water dragon and water clone are main-entity only, and the clone jutsu needs
			// zero live clones. Water prison is clone-only and needs an untrapped target at most 2
			// wide and 3 tall. Unknown ids are refused.
			if (jutsu == null || target == null || !target.m_6084_()) {
				return false;
			}
			if (NYDOAINinjaPresets.ZABUZA_MIST_ID.equals(jutsu.id())) {
				return !this.isClone();
			}
			if (NYDOAINinjaPresets.ZABUZA_WATER_DRAGON_ID.equals(jutsu.id())) {
				return !this.isClone();
			}
			if (NYDOAINinjaPresets.ZABUZA_WATER_CLONE_ID.equals(jutsu.id())) {
				return !this.isClone() && this.clones < 1;
			}
			if (NYDOAINinjaPresets.ZABUZA_WATER_PRISON_ID.equals(jutsu.id())) {
				return this.isClone() && !EntityWaterPrison.isEntityTrapped(target) && target.m_20205_() <= 2F && target.m_20206_() <= 3F;
			}
			return false;
		}

		@Override
		public boolean nydoAITryCastJutsu(NYDOAIJutsuDescriptor jutsu, LivingEntity target) {
			// Rechecks the use conditions, so a cast never bypasses the clone limit or the prison
			// size rules.
			if (!this.nydoAICanUseJutsu(jutsu, target)) {
				return false;
			}
			if (NYDOAINinjaPresets.ZABUZA_MIST_ID.equals(jutsu.id())) {
				boolean created = new ItemSuiton.EntityMist.Jutsu().createJutsu(this.getItemFromInventory(JUTSU_SLOT), this, jutsu.power());
				if (created) {
					// The flag is set only on a successful cast; it is what allows fleeing at 30
					// percent health instead of 15.
					this.lowHealthMistReleased = true;
				}
				return created;
			}
			if (NYDOAINinjaPresets.ZABUZA_WATER_DRAGON_ID.equals(jutsu.id())) {
				return new EntityWaterDragon.EC.Jutsu().createJutsu(this, jutsu.power());
			}
			if (NYDOAINinjaPresets.ZABUZA_WATER_CLONE_ID.equals(jutsu.id())) {
				this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.KAGEBUNSHIN.get(), SoundSource.HOSTILE, 1f, 1f);
				EntityCustom clone = new EntityCustom(this);
				boolean added = this.m_9236_().m_7967_(clone);
				// The constructor already counted the clone, so a failed add gives the slot back
				// and the original can try again.
				if (!added && clone.cloneCounted) {
					clone.cloneCounted = false;
					this.clones--;
				}
				return added;
			}
			if (NYDOAINinjaPresets.ZABUZA_WATER_PRISON_ID.equals(jutsu.id())) {
				boolean created = new EntityWaterPrison.EC.Jutsu().createJutsu(this, target, 300) != null;
				if (created) {
					// After a prison is created the main-hand item moves to slot 0 through the
					// swap; the damage handler swaps it back when a living attacker strikes.
					this.swapWithInventory(EquipmentSlot.MAINHAND, 0);
				}
				return created;
			}
			return false;
		}

		@Override
		public boolean nydoAITryApplyJutsuHit(NYDOAIJutsuDescriptor jutsu, NYDOAIActionInstance action,
				NYDOAIActionMarker marker, LivingEntity victim) {
			// No custom hit handling; returning false leaves hits to the caller.
			return false;
		}

		@Override
		public float nydoAITaijutsuDamageMultiplier() {
			// Clones deal half taijutsu damage, and the main entity deals 1.2 times.
			return this.isClone() ? 0.5f : 1.2f;
		}

		@Override
		public boolean nydoAIIsJutsuBlocked() {
			return this.m_6117_();
		}

		@Override
		public boolean nydoAIIsExecutionBlocked() {
			// Execution also stops on the second flag, while jutsu are blocked only during item
			// use.
			return this.m_6117_() || this.m_21525_();
		}

		@Nullable
		@Override
		public LivingEntity nydoAIPreferredTarget() {
			// Clones follow the original's current target; the main entity returns null and leaves
			// target choice to the brain.
			return this.isClone() && this.original != null ? this.original.m_5448_() : null;
		}

		@Override
		public double nydoAIJutsuUtility(NYDOAIJutsuDescriptor jutsu, NYDOAICombatContext<? extends Mob> context) {
			if (NYDOAINinjaPresets.ZABUZA_MIST_ID.equals(jutsu.id())) {
				return context.healthRatio() <= 0.3 ? 3.0 : 0.0;
			}
			if (NYDOAINinjaPresets.ZABUZA_WATER_CLONE_ID.equals(jutsu.id())) {
				return (1.0 - context.healthRatio()) * 0.8;
			}
			if (NYDOAINinjaPresets.ZABUZA_WATER_PRISON_ID.equals(jutsu.id())) {
				return 0.35;
			}
			return 0.0;
		}

		/**
		 * Returns early for a dead or allied target. Otherwise every registered team class is
		 * searched in a box inflated 64 blocks horizontally and 8 vertically, and each ninja found
		 * other than this one is pointed at the target unless it counts the target as a teammate.
		 */
		private void callHelp(@Nullable LivingEntity target) {
			if (target == null || !target.m_6084_() || this.m_7307_(target)) {
				return;
			}

			for (Class<? extends EntityNinjaMob.Base> teamClass : EntityNinjaMob.TeamZabuza) {
				for (EntityNinjaMob.Base ninja : this.m_9236_().m_45976_(teamClass, this.m_20191_().m_82377_(64, 8, 64))) {
					if (ninja != this && !ninja.m_7307_(target)) {
						ninja.m_6710_(target);
					}
				}
			}
		}

		@Override
		protected void m_6153_() {
			if (!this.m_9236_().m_5776_() && this.isClone()) {
				// clones turn into a puddle of water instead of dying normally
				this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12277_, SoundSource.HOSTILE, 1f, 1f);

				BlockPos pos = this.m_20183_().m_7494_();
				new EventSetBlocks(this.m_9236_(), Map.of(
					pos, Blocks.f_49990_.m_49966_().m_61124_(LiquidBlock.f_54688_, 1)
				), 0, 10, false, false);

				this.m_146870_();
			} else {
				super.m_6153_();
			}
		}

		@Override
		public void m_142687_(Entity.RemovalReason reason) {
			if (!this.m_9236_().m_5776_()) {
				this.nydoAIRuntime.resetVolatileState();
			}
			super.m_142687_(reason);

			if (!this.m_9236_().m_5776_() && this.isClone() && this.cloneCounted) {
				this.cloneCounted = false;
				if (this.original != null) {
					this.original.clones--;
				}
			}
		}

		@Override
		public void m_21561_(boolean swingingArms) {
			// noop
		}

		@Override
		public void m_6504_(LivingEntity target, float distanceFactor) {
			// noop - no ranged attack
		}

		@Override
		public boolean m_5545_(LevelAccessor world, MobSpawnType spawnReason) {
			return super.m_5545_(world, spawnReason)
				&& this.m_9236_().m_6443_(EntityCustom.class, this.m_20191_().m_82400_(128), Entity::m_6084_).isEmpty()
				// spawn cooldown of 36000 ticks (30 min)
				&& !EntityNinjaMob.SpawnData.spawnedRecentlyHere(this, 36000L);
		}

		@Override
		public boolean m_6785_(double distanceToClosestPlayer) {
			// only clones despawn when far from players
			return this.isClone();
		}

		@Override
		public void m_6452_(ServerPlayer player) {
			super.m_6452_(player);
			NYDONpcBossBarLifecycle.stopTracking(this.bossInfo, player);
		}

		@Override
		public void m_8119_() {
			super.m_8119_();

			// Stop blocking once the short block window, set by damage handling above, has elapsed.
			if (this.m_6117_() && this.f_19797_ >= this.blockEndsAtTick) {
				this.m_5810_();
			}

			if (!this.isClone()) {
				// keep the world-visible boss bar synchronized with the main boss entity only.
				NYDONpcBossBarLifecycle.combatTick(this, this.bossInfo);
				if (!this.m_9236_().m_5776_() && this.f_19797_ > 20 && this.haku == null)
					this.spawnHaku();
			} else if (!this.m_9236_().m_5776_()) {
				this.m_21557_(EntityWaterPrison.isEntityTrapping(this));

				// if the original is dead or out of combat, the clone kills itself
				if (this.original == null || !this.original.m_6084_() ||
						(this.original.m_5448_() == null && this.original.avoidEntitiesList.isEmpty())) {
					this.m_21153_(0);
				}
			}
		}

		/**
		 * Reuses the first Haku found within 128 by 32 by 128 blocks; otherwise it spawns a new
		 * one 3 blocks off on each horizontal axis, with the sign picked at random per axis, and
		 * runs its spawn setup. Either way Haku's leader is set to this entity.
		 */
		private void spawnHaku() {
			if (this.isClone() || this.m_9236_().m_5776_()) {
				return;
			}

			this.haku = this.m_9236_().m_45976_(EntityHaku.EntityCustom.class, this.m_20191_().m_82377_(128, 32, 128)).stream().findFirst().orElse(null);

			// spawn new instance if one doesn't already exist
			if (this.haku == null && this.m_9236_() instanceof ServerLevel serverLevel) {
				EntityHaku.EntityCustom entity = new EntityHaku.EntityCustom(serverLevel);
				entity.setLeader(this);
				// spawn off to a slight degree
				entity.m_7678_(
					this.m_20185_() + (this.f_19796_.m_188499_() ? 3 : -3),
					this.m_20186_(),
					this.m_20189_() + (this.f_19796_.m_188499_() ? 3 : -3),
					this.m_146908_(), 0);
				entity.m_6518_(serverLevel, serverLevel.m_6436_(entity.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
				serverLevel.m_7967_(entity);
				this.haku = entity;
			} else if (this.haku != null){
				this.haku.setLeader(this);
			}
		}

		@Override
		protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
			super.m_7472_(source, looting, recentlyHit);
			if (!this.isClone()) {
				this.m_5552_(this.m_21205_().m_41777_(), 0);
				this.m_5552_(this.getItemFromInventory(0).m_41777_(), 0);
			}
		}

		@Override
		public void m_7380_(CompoundTag compound) {
			super.m_7380_(compound);
			this.nydoAIRuntime.saveState(compound, this.m_9236_().m_46467_());
			compound.m_128379_(LOW_HEALTH_MIST_RELEASED_KEY, this.lowHealthMistReleased);
			if (this.isClone() && this.original != null)
				compound.m_128362_("originalUUID", this.original.m_20148_());
		}

		@Override
		public void m_7378_(CompoundTag compound) {
			super.m_7378_(compound);
			this.nydoAIRuntime.loadState(compound, this.m_9236_().m_46467_());
			this.lowHealthMistReleased = compound.m_128471_(LOW_HEALTH_MIST_RELEASED_KEY);
			if (this.m_9236_() instanceof ServerLevel serverLevel) {
				if (compound.m_128403_("originalUUID")) {
					Entity entity = serverLevel.m_8791_(compound.m_128342_("originalUUID"));
					if (entity instanceof EntityCustom zabuza)
						this.original = zabuza;
					else
						this.m_146870_();
				}
			}
		}

	}
}
