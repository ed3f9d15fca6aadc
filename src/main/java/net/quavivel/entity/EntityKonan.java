/*
 * Defines a flying boss ninja that fights with paper jutsu, and the decoy clone it leaves behind
 * when it dodges a hit. EntityCustom toggles a synced paper mode that costs chakra on entry and
 * then once per 20 ticks. While that mode is on, each AI step flies the mob to a hovering spot
 * near its target and drives the burst and bind counters. Those counters are set by the jutsu
 * hooks or the ranged-attack hook. When a valid attacker hits it, the boss may spawn an
 * EntityReplacementClone and pass the damage to it, which ignites the clone's fuse.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Particles;
import net.quavivel.ai.NYDOAIActionInstance;
import net.quavivel.ai.NYDOAIActionMarker;
import net.quavivel.ai.NYDOAIBrainNinjaEntity;
import net.quavivel.ai.NYDOAICombatContext;
import net.quavivel.ai.NYDOAIJutsuDescriptor;
import net.quavivel.ai.NYDOAINinjaPresets;
import net.quavivel.ai.NYDOAIProfiles;
import net.quavivel.ai.NYDONpcBossBarHost;
import net.quavivel.ai.NYDONpcBossBarLifecycle;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemNinjutsu;
import net.quavivel.procedure.ProcedureOnLivingUpdate;
import net.quavivel.procedure.ProcedureUtils;

public class EntityKonan {
	public static final int ENTITYID = 482;
	public static final int ENTITYID_REPLACEMENT = 483;

	private EntityKonan() {
	}

	/**
	 * Delegates entirely to Mob.m_217057_ and adds no Konan-specific conditions.
	 */
	public static boolean checkKonanSpawnRules(EntityType<EntityCustom> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
		return Mob.m_217057_(type, level, reason, pos, random);
	}

	/**
	 * All cooldown fields compare against f_19797_, which serves as the tick clock. The last-use
	 * fields start at minus their cooldown, so every ability is usable from the first ticks.
	 */
	public static class EntityCustom extends NYDOAIBrainNinjaEntity implements Enemy, RangedAttackMob, NYDONpcBossBarHost {
		private static final int BINDING_COOLDOWN = 20 * 30;
		private static final int REPLACEMENT_COOLDOWN = 100;
		private static final EntityDataAccessor<Boolean> PAPER_MODE = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135035_);
		private static final double PAPER_MODE_CHAKRA = 20.0D;
		private static final double PAPER_ARROW_CHAKRA = 3.0D;
		private static final double PAPER_BIND_CHAKRA = 50.0D;
		private static final int NPC_PAPER_SHOT_INTERVAL = 8;
		private static final int NPC_PAPER_BURST_TICKS = 32;
		private static final int NPC_ACTIVE_PAPER_ARROW_CAP = 6;
		private static final int NPC_PAPER_MODE_RETRY = 40;

		private int shootingTicks;
		private int nextPaperShotTick;
		private int bindingTicks;
		/**
		 * With BINDING_COOLDOWN of 600, a bind is allowed once f_19797_ exceeds lastBindingTime +
		 * 600, so it is allowed from tick 1 at start.
		 */
		private int lastBindingTime = -BINDING_COOLDOWN;
		private int lastReplacementTime = -REPLACEMENT_COOLDOWN;
		private int lastPaperModeAttempt = -NPC_PAPER_MODE_RETRY;
		private final ServerBossEvent bossInfo = new ServerBossEvent(this.m_5446_(), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);

		static {
			// The contains check keeps the class from being added twice if this initializer's
			// registration is reached again.
			if (EntityNinjaMob.TeamAkatsuki.contains(EntityCustom.class) == false)
				EntityNinjaMob.TeamAkatsuki.add(EntityCustom.class);
		}

		public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
			super(type, level, 120, 7000.0D, NYDOAINinjaPresets.KONAN, NYDOAIProfiles.NINJA_BOSS);
			this.m_274367_(16.0F);
		}

		public EntityCustom(Level level) {
			this(ModEntities.KONAN.get(), level);
		}

		@Override
		public ServerBossEvent nydoAIBossBar() {
			return this.bossInfo;
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			// Registers the synced paper-mode flag with false as its default, so a freshly spawned
			// boss starts grounded.
			this.f_19804_.m_135372_(PAPER_MODE, false);
		}

		public boolean isPaperModeActive() {
			return this.f_19804_.m_135370_(PAPER_MODE);
		}

		/**
		 * The synced flag is only written when m_5776_ is false, but m_20242_ is applied on both
		 * sides. Turning the mode off zeroes the burst and bind counters, so a later re-entry
		 * cannot resume a stale burst or bind.
		 */
		private void setPaperModeActive(boolean active) {
			if (!this.m_9236_().m_5776_())
				this.f_19804_.m_135381_(PAPER_MODE, active);
			this.m_20242_(active);
			if (!active) {
				this.shootingTicks = 0;
				this.bindingTicks = 0;
				this.nextPaperShotTick = 0;
				f_19789_ = 0.0F;
			}
		}

		/**
		 * Returns true for the boss itself, for a clone it summoned, for a shikigami belonging to
		 * it and for a paper arrow whose m_19749_ is this boss. Null gives false.
		 */
		private boolean isOwnPaperEntity(@Nullable Entity entity) {
			if (entity == null || entity.equals(this))
				return entity != null;
			if (entity instanceof EntityReplacementClone clo)
				return this.equals(clo.getSummoner());
			if (entity instanceof EntityShikigami.EC shik)
				return shik.belongsTo(this);
			return entity instanceof EntityShikigami.EntityPaperArrow arrow && this.equals(arrow.m_19749_());
		}

		/**
		 * Used before every target assignment or attack, so the boss never aims at itself or its
		 * own paper entities, whatever the inherited targeting picks.
		 */
		private boolean isValidCombatTarget(@Nullable Entity entity) {
			return entity instanceof LivingEntity living
					&& living.m_6084_()
					&& !this.isOwnPaperEntity(living)
					&& living.equals(this) == false
					&& this.m_6779_(living);
		}

		public static AttributeSupplier.Builder createAttributes() {
			return EntityNinjaMob.Base.createAttributes()
					.m_22268_(Attributes.f_22278_, 100.0D)
					.m_22268_(Attributes.f_22279_, 0.5D)
					.m_22268_(Attributes.f_22280_, 0.6D)
					.m_22268_(Attributes.f_22281_, 10.0D);
		}

		@Override
		protected void m_8099_() {
			super.m_8099_();
		}

		@Override
		public boolean nydoAICanUseJutsu(NYDOAIJutsuDescriptor jutsu, @Nullable LivingEntity target) {
			// Both jutsu need paper mode and a valid target first, so the AI brain cannot select
			// them while grounded.
			if (!this.isPaperModeActive() || !this.isValidCombatTarget(target))
				return false;
			if (NYDOAINinjaPresets.KONAN_PAPER_BURST_ID.equals(jutsu.id()))
				return this.shootingTicks <= 0 && countActivePaperArrows() < NPC_ACTIVE_PAPER_ARROW_CAP;
			if (NYDOAINinjaPresets.KONAN_PAPER_BIND_ID.equals(jutsu.id()))
				return this.bindingTicks <= 0 && this.f_19797_ > this.lastBindingTime + BINDING_COOLDOWN;
			return false;
		}

		@Override
		public boolean nydoAITryCastJutsu(NYDOAIJutsuDescriptor jutsu, LivingEntity target) {
			if (!this.nydoAICanUseJutsu(jutsu, target))
				return false;
			if (NYDOAINinjaPresets.KONAN_PAPER_BURST_ID.equals(jutsu.id())) {
				this.shootingTicks = NPC_PAPER_BURST_TICKS;
				this.nextPaperShotTick = this.f_19797_;
				return true;
			}
			if (NYDOAINinjaPresets.KONAN_PAPER_BIND_ID.equals(jutsu.id())) {
				// Two ticks give handleNpcPaperBind two chances to call EntityPaperBind.tryCreate
				// before the request lapses.
				this.bindingTicks = 2;
				return true;
			}
			return false;
		}

		@Override
		public boolean nydoAITryApplyJutsuHit(NYDOAIJutsuDescriptor jutsu, NYDOAIActionInstance action, NYDOAIActionMarker marker, LivingEntity victim) {
			// Returns false for every jutsu, so no hit is applied through this hook.
			return false;
		}

		@Override
		public boolean nydoAIIsTaijutsuSuppressed() {
			return this.isPaperModeActive();
		}

		@Override
		public double nydoAIJutsuUtility(NYDOAIJutsuDescriptor jutsu, NYDOAICombatContext<? extends Mob> context) {
			// Between 7 and 14 blocks both jutsu score, with bind at 0.5 ranking above burst at
			// 0.3. Below 7 only bind scores, and above 14 only burst scores.
			if (NYDOAINinjaPresets.KONAN_PAPER_BIND_ID.equals(jutsu.id()))
				return context.distance() <= 14.0D ? 0.5D : 0.0D;
			if (NYDOAINinjaPresets.KONAN_PAPER_BURST_ID.equals(jutsu.id()))
				return context.distance() >= 7.0D ? 0.3D : 0.0D;
			return 0.0D;
		}

		@Override
		@Nullable
		public SpawnGroupData m_6518_(ServerLevelAccessor world, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData livingdata, @Nullable CompoundTag tag) {
			// The robe body is worn at once, while the helmet goes to inventory slot 1 so the AI
			// step can swap it in and out.
			m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.AKATSUKI_ROBE_BODY.get()));
			this.setItemToInventory(new ItemStack(ModItems.AKATSUKI_ROBE_HELMET.get()), 1);
			return super.m_6518_(world, difficulty, reason, livingdata, tag);
		}

		@Override
		protected boolean isHostileNinja() {
			return true;
		}

		@Override
		protected void m_8024_() {
			// Runs after the inherited step, drops any target that fails isValidCombatTarget, and
			// only then drives the paper behaviour.
			super.m_8024_();
			LivingEntity target = m_5448_();
			if (!this.isValidCombatTarget(target)) {
				m_6710_(null);
				target = null;
			}
			this.purgeLegacyShikigamiWings();
			if (target != null && target.m_6084_() == true) {
				this.ensurePaperMode();
				if (this.isPaperModeActive()) {
					// When upkeep fails the method returns at once, which also skips the helmet
					// swap below for that tick.
					if (!this.maintainPaperMode())
						return;
					this.flyAroundTarget(target);
					this.handleNpcPaperBurst(target);
					this.handleNpcPaperBind(target);
				} else if (this.f_19797_ - this.lastPaperModeAttempt > NPC_PAPER_MODE_RETRY) {
					this.m_21573_().m_5624_(target, 1.0D);
				}
			} else {
				this.clearPaperMode();
			}
			// The helmet is worn only while there is no target. With no target and no helmet,
			// false != true swaps it on. With a target and the helmet on, true != false swaps it
			// off.
			boolean akatsukiHelmet = this.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.AKATSUKI_ROBE_HELMET.get());
			if (akatsukiHelmet != (target == null))
				this.swapWithInventory(EquipmentSlot.HEAD, 1);
		}

		private void ensurePaperMode() {
			// Retries are throttled: after any attempt, successful or not, the next one waits
			// until more than 40 ticks have passed.
			if (this.isPaperModeActive() || this.f_19797_ - this.lastPaperModeAttempt <= NPC_PAPER_MODE_RETRY)
				return;
			this.lastPaperModeAttempt = this.f_19797_;
			if (this.consumeChakra(PAPER_MODE_CHAKRA)) {
				this.setPaperModeActive(true);
				this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.PAPERFLIP.get(), SoundSource.NEUTRAL, 0.8F, 0.95F);
			}
		}

		private boolean maintainPaperMode() {
			if (!this.isPaperModeActive())
				return false;
			// Upkeep is charged on ticks where f_19797_ % 20 == 2, so 20 chakra is paid about once
			// per second. Running dry drops the mode and ends the AI step early.
			if (this.f_19797_ % 20 == 2 && !this.consumeChakra(PAPER_MODE_CHAKRA)) {
				this.clearPaperMode();
				return false;
			}
			if (this.f_19797_ % 12 == 0) {
				Particles.spawnParticle(this.m_9236_(), Particles.Types.PAPER, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.55D, this.m_20189_(),
						3, this.m_20205_() * 0.45D, this.m_20206_() * 0.55D, this.m_20205_() * 0.45D, 0.0D, 0.035D, 0.0D);
			}
			return true;
		}

		private void clearPaperMode() {
			if (this.isPaperModeActive())
				this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.PAPERFLIP.get(), SoundSource.NEUTRAL, 0.6F, 0.8F);
			this.setPaperModeActive(false);
		}

		/**
		 * Without an argument the sweep only runs on ticks divisible by 20.
		 */
		private void purgeLegacyShikigamiWings() {
			this.purgeLegacyShikigamiWings(false);
		}

		private void purgeLegacyShikigamiWings(boolean immediate) {
			// An immediate call skips the 20-tick gate and is used on removal. It calls m_146870_
			// on every EntityShikigami.EC within 32 blocks that belongsTo this boss.
			if (!immediate && this.f_19797_ % 20 != 0)
				return;
			for (EntityShikigami.EC shik : this.m_9236_().m_6443_(EntityShikigami.EC.class,
					this.m_20191_().m_82400_(32.0D),
					shik -> shik.belongsTo(this))) {
				shik.m_146870_();
			}
		}

		/**
		 * Only horizontal distance is used, floored at 0.01 to avoid dividing by zero when the
		 * boss is straight above the target. Even entity ids strafe to one side and odd ids to the
		 * other. For example, with the target at the origin, the boss at x = 20 and an even id,
		 * toward is (-1,0,0), strafe is (0,0,-1) and wanted is (10, target y + 7, -4).
		 */
		private void flyAroundTarget(LivingEntity target) {
			Vec3 toTarget = target.m_20182_().m_82546_(this.m_20182_());
			double distance = Math.max(0.01D, Math.sqrt(toTarget.f_82479_ * toTarget.f_82479_ + toTarget.f_82481_ * toTarget.f_82481_));
			Vec3 towardTarget = new Vec3(toTarget.f_82479_ / distance, 0.0D, toTarget.f_82481_ / distance);
			Vec3 strafe = new Vec3(-towardTarget.f_82481_, 0.0D, towardTarget.f_82479_).m_82490_(this.m_19879_() % 2 == 0 ? 1.0D : -1.0D);
			Vec3 wanted = target.m_20182_()
					.m_82546_(towardTarget.m_82490_(10.0D))
					.m_82549_(strafe.m_82490_(4.0D))
					.m_82520_(0.0D, 7.0D, 0.0D);
			Vec3 delta = wanted.m_82546_(this.m_20182_());
			// Inside one block (squared length at most 1) no new motion is set. Otherwise half the
			// old velocity is kept and 0.35 toward the goal is added.
			if (delta.m_82556_() > 1.0D) {
				Vec3 nextMotion = delta.m_82541_().m_82490_(0.35D);
				this.m_20256_(this.m_20184_().m_82490_(0.5D).m_82549_(nextMotion));
				this.f_19812_ = true;
				this.f_21342_.m_6849_(wanted.f_82479_, wanted.f_82480_, wanted.f_82481_, 1.0D);
			}
			this.m_21391_(target, 30.0F, 30.0F);
			this.f_19789_ = 0.0F;
		}

		@Override
		public boolean m_6469_(DamageSource source, float amount) {
			// Damage of type DamageTypes.f_268671_ is refused outright.
			if (source.m_276093_(DamageTypes.f_268671_))
				return false;
			Entity sourceEntity = source.m_7639_();
			Entity causeEntity = source.m_7640_();
			// Hits coming from the boss's own clone, shikigami or arrows are ignored, so its own
			// clone's explosion cannot hurt it.
			if (this.isOwnPaperEntity(sourceEntity) || this.isOwnPaperEntity(causeEntity))
				return false;
			if (!this.m_9236_().m_5776_() && !this.m_6673_(source) && !source.m_269533_(DamageTypeTags.f_268738_)) {
				// consumeChakra sits last in the chain, so chakra is only spent after every other
				// condition has passed. A live clone within 32 blocks blocks a second one, and at
				// least 100 ticks must separate replacements.
				if (sourceEntity instanceof LivingEntity attacker
						&& this.isValidCombatTarget(attacker)
						&& this.f_19797_ > this.lastReplacementTime + REPLACEMENT_COOLDOWN
						&& this.f_19796_.m_188503_(4) != 0
						&& this.countReplacementClones() < 1
						&& this.consumeChakra(ItemNinjutsu.REPLACEMENT.chakraUsage)) {

					// The attacker becomes the target, the boss is made untargetable for 5, and
					// the original damage goes to the fresh clone, which ignites it so its 30-tick
					// fuse starts at once.
					this.m_6710_(attacker);
					ProcedureOnLivingUpdate.setUntargetable(this, 5);
					EntityReplacementClone clone = new EntityReplacementClone(this, sourceEntity);
					this.m_9236_().m_7967_(clone);
					clone.m_6469_(source, amount);
					this.lastReplacementTime = this.f_19797_;
					return false;
				} else
					return super.m_6469_(source, amount);
			} else
				return super.m_6469_(source, amount);
		}

		@Override
		public void m_6504_(LivingEntity target, float power) {
			// Ranged-attack entry. An invalid target clears both the target and paper mode instead
			// of firing.
			if (!this.isValidCombatTarget(target)) {
				m_6710_(null);
				this.clearPaperMode();
				return;
			}
			// When grounded, this only tries to enter paper mode; the attack itself waits for a
			// later call.
			if (!this.isPaperModeActive()) {
				this.ensurePaperMode();
				return;
			}
			// Once the bind cooldown has passed, a random float below .333 picks a bind. Otherwise
			// a burst starts, but only if none is running.
			if (this.f_19797_ > this.lastBindingTime + BINDING_COOLDOWN && this.f_19796_.m_188501_() < .333f)
				this.bindingTicks = 2;
			else if (this.shootingTicks <= 0) {
				this.shootingTicks = NPC_PAPER_BURST_TICKS;
				this.nextPaperShotTick = this.f_19797_;
			}
		}

		/**
		 * Called once per AI step while in paper mode. Over a 32-tick burst with an 8-tick
		 * interval, this gives at most four shots, at the start tick and 8, 16 and 24 ticks later.
		 */
		private void handleNpcPaperBurst(LivingEntity target) {
			if (!this.isValidCombatTarget(target)) {
				this.shootingTicks = 0;
				m_6710_(null);
				return;
			}
			if (this.shootingTicks <= 0)
				return;
			this.shootingTicks--;
			if (this.f_19797_ < this.nextPaperShotTick)
				return;
			// The next shot time advances even when this shot is skipped for lack of m_142582_ or
			// because the arrow cap is reached, so a blocked shot is lost, not delayed.
			this.nextPaperShotTick = this.f_19797_ + NPC_PAPER_SHOT_INTERVAL;
			if (!m_142582_(target) || this.countActivePaperArrows() >= NPC_ACTIVE_PAPER_ARROW_CAP)
				return;
			this.shootPaperArrow(target);
		}

		private void handleNpcPaperBind(LivingEntity target) {
			if (!this.isValidCombatTarget(target)) {
				this.bindingTicks = 0;
				return;
			}
			if (this.bindingTicks <= 0)
				return;
			this.bindingTicks--;
			// A success records the cooldown and cancels the remaining attempt. A failure lets
			// bindingTicks run out on its own.
			if (this.f_19797_ > this.lastBindingTime + BINDING_COOLDOWN && EntityPaperBind.tryCreate(this, target)) {
				this.lastBindingTime = this.f_19797_;
				this.bindingTicks = 0;
			}
		}

		private int countActivePaperArrows() {
			return this.m_9236_().m_6443_(EntityShikigami.EntityPaperArrow.class,
					this.m_20191_().m_82400_(64.0D),
					arrow -> arrow.m_6084_() && this.equals(arrow.m_19749_())).size();
		}

		private void shootPaperArrow(LivingEntity target) {
			if (!this.isValidCombatTarget(target))
				return;
			this.m_6674_(InteractionHand.MAIN_HAND);
			this.m_21391_(target, 30.0F, 30.0F);
			EntityShikigami.EntityPaperArrow arrow = new EntityShikigami.EntityPaperArrow(this);
			// The aim vector runs between the m_146892_ positions of boss and target, and m_6686_
			// is given 1.4 and 2.0 for it.
			Vec3 dir = target.m_146892_().m_82546_(this.m_146892_());
			arrow.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, 1.4F, 2.0F);
			this.m_9236_().m_7967_(arrow);
		}

		private int countReplacementClones() {
			return this.m_9236_().m_6443_(EntityReplacementClone.class,
					this.m_20191_().m_82400_(32.0D),
					clone -> clone.m_6084_() && this.equals(clone.getSummoner())).size();
		}

		@Override
		public void m_6452_(ServerPlayer serverPlayer) {
			super.m_6452_(serverPlayer);
			// After the inherited handling, the player is also removed from this boss's bar
			// through NYDONpcBossBarLifecycle.
			NYDONpcBossBarLifecycle.stopTracking(this.bossInfo, serverPlayer);
		}

		@Override
		public void m_142687_(Entity.RemovalReason reason) {
			// On removal the server drops paper mode and sweeps shikigami at once, bypassing the
			// 20-tick gate.
			if (!this.m_9236_().m_5776_()) {
				this.clearPaperMode();
				this.purgeLegacyShikigamiWings(true);
			}
			super.m_142687_(reason);
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			if (!this.m_9236_().m_5776_()) {
				NYDONpcBossBarLifecycle.combatTick(this, this.bossInfo);
			}
		}

		@Override
		public boolean m_5545_(LevelAccessor worldIn, MobSpawnType reason) {
			// Besides the inherited rule, spawning needs the block height to be at least
			// worldIn.m_5736_() and m_45527_ to hold at the block. It also needs no live Konan
			// within 256 blocks and no spawn recorded here within 20 * 60 * 30 = 36000 ticks.
			return super.m_5545_(worldIn, reason) && (int) this.m_20186_() >= worldIn.m_5736_() && worldIn.m_45527_(this.m_20183_())
					&& this.m_9236_().m_6443_(EntityCustom.class, this.m_20191_().m_82400_(256.0d), Entity::m_6084_).isEmpty()
					&& !EntityNinjaMob.SpawnData.spawnedRecentlyHere(this, 20 * 60 * 30);
		}
	}

	/**
	 * A copy of the summoner that refuses to target anything, ignites when hit or when it attacks,
	 * and explodes 30 ticks after ignition.
	 */
	public static class EntityReplacementClone extends EntityClone.Base {
		private static final EntityDataAccessor<Boolean> IGNITED = SynchedEntityData.m_135353_(EntityReplacementClone.class, EntityDataSerializers.f_135035_);
		private static final int FUSE = 30;

		private int ignitionTime;
		private boolean exploded;

		public EntityReplacementClone(EntityType<? extends EntityReplacementClone> type,
				Level level) {
			super(type, level);
		}

		public EntityReplacementClone(Level level) {
			this(ModEntities.KONAN_REPLACEMENT_CLONE.get(), level);
		}

		/**
		 * Equipment is copied per slot with m_41777_, so changes to the clone's gear do not reach
		 * the summoner. The health value is clamped to at least 1.
		 */
		public EntityReplacementClone(LivingEntity summoner, Entity attacker) {
			this(summoner.m_9236_());

			this.setSummoner(summoner);
			m_20359_(summoner);
			m_6593_(summoner.m_7755_());

			for (EquipmentSlot slot : EquipmentSlot.values()) {
				m_8061_(slot, summoner.m_6844_(slot).m_41777_());
			}

			this.shouldDefendSummoner = false;
			m_21557_(true);
			if (m_21051_(Attributes.f_22276_) != null) {
				m_21051_(Attributes.f_22276_).m_22100_(summoner.m_21233_());
			}
			m_21153_(Math.max(1, summoner.m_21223_()));
		}

		public static AttributeSupplier.Builder createAttributes() {
			return EntityClone.Base.createAttributes()
					.m_22268_(Attributes.f_22278_, 0.0D)
					.m_22268_(Attributes.f_22279_, 0.5D)
					.m_22268_(Attributes.f_22281_, 6.0D);
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			this.f_19804_.m_135372_(IGNITED, false);
		}

		/**
		 * The server writes the synced flag. ignitionTime is only stamped while it is still zero
		 * or below, so repeated hits never push the fuse back. The sound plays with that first
		 * stamp.
		 */
		private void ignite() {
			if (!this.m_9236_().m_5776_()) {
				this.f_19804_.m_135381_(IGNITED, true);
			}
			if (this.ignitionTime <= 0) {
				this.ignitionTime = this.f_19797_;
				m_5496_(SoundEvents.f_12512_, 1.0F, 0.5F);
			}
		}

		public boolean ignited() {
			return this.f_19804_.m_135370_(IGNITED);
		}

		@Override
		public boolean m_6779_(LivingEntity entityIn) {
			// Returns false for every entity, so the clone never picks its own targets.
			return false;
		}

		@Override
		public boolean m_7327_(Entity entityIn) {
			if (!this.ignited())
				ignite();
			return super.m_7327_(entityIn);
		}

		@Override
		public boolean m_6469_(DamageSource source, float amount) {
			LivingEntity summoner = this.getSummoner();
			Entity sourceEntity = source.m_7639_();
			Entity causeEntity = source.m_7640_();

			if (summoner != null) {
				// Damage caused by the summoner is refused, so its own attacks cannot set off the
				// fuse.
				if (summoner.equals(sourceEntity) || summoner.equals(causeEntity)) {
					return false;
				}
			}

			if (!ignited())
				ignite();
			return super.m_6469_(source, amount);
		}

		@Override
		public void m_7350_(EntityDataAccessor<?> key) {
			super.m_7350_(key);
			// Clients never write the flag, so this call is how they stamp their own ignitionTime
			// and play the ignition sound.
			if (IGNITED.equals(key) && this.m_9236_().m_5776_())
				ignite();
		}

		@Override
		public void m_8119_() {
			if (this.ignited()) {
				Vec3 vec = this.randomBodyPos();
				Particles.spawnParticle(this.m_9236_(), Particles.Types.PAPER, vec.f_82479_, vec.f_82480_, vec.f_82481_,
						1, 0, 0, 0, (this.f_19796_.m_188501_() - 0.5f) * 0.3d, 0.0d, (this.f_19796_.m_188501_() - 0.5f) * 0.3d);
				// For example, ignited at tick 100, the clone explodes on the first server tick
				// past 130, which is 131.
				if (!this.m_9236_().m_5776_() && this.f_19797_ - this.ignitionTime > FUSE)
					explode();
			}
			super.m_8119_();
		}

		private void explode() {
			// The exploded guard prevents a second blast. It is set before m_146870_, so the
			// removal hook then skips the paper-scatter effect.
			if (this.m_9236_().m_5776_() || this.exploded)
				return;
			this.exploded = true;
			LivingEntity summoner = this.getSummoner();
			// The blast is credited to the summoner, with power 10 and the interaction from
			// ProcedureUtils.jutsuExplosionInteraction.
			this.m_9236_().m_254849_(summoner, this.m_20185_(), this.m_20186_(), this.m_20189_(), 10.0F,
					ProcedureUtils.jutsuExplosionInteraction(this.m_9236_(), summoner));
			this.m_146870_();
		}

		@Override
		public void m_142687_(Entity.RemovalReason reason) {
			// Only a clone removed without exploding plays the paper flip and scatters 80 paper
			// particles. These are batched in one renderer with range 64 and sent once.
			if (!this.m_9236_().m_5776_() && !this.exploded) {
				this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
						ModSounds.PAPERFLIP.get(), SoundSource.NEUTRAL, 0.6F, 0.8F);
				Particles.ParticleRenderer pr = new Particles.ParticleRenderer(this.m_9236_(), 64.0D) {
				};
				for (int i = 0; i < 80; i++) {
					Vec3 vec = this.randomBodyPos();
					pr.spawnParticles(Particles.Types.PAPER,
							vec.f_82479_, vec.f_82480_, vec.f_82481_,
							1, 0, 0, 0, (this.f_19796_.m_188501_() - 0.5f) * 0.3d, 0.0d, (this.f_19796_.m_188501_() - 0.5f) * 0.3d);
				}
				pr.send();
			}
			super.m_142687_(reason);
		}

		/**
		 * Draws one random value per axis and passes it, with that axis's bounding-box minimum and
		 * maximum, to Mth.m_14139_.
		 */
		private Vec3 randomBodyPos() {
			return new Vec3(
					Mth.m_14139_(this.f_19796_.m_188500_(), this.m_20191_().f_82288_, this.m_20191_().f_82291_),
					Mth.m_14139_(this.f_19796_.m_188500_(), this.m_20191_().f_82289_, this.m_20191_().f_82292_),
					Mth.m_14139_(this.f_19796_.m_188500_(), this.m_20191_().f_82290_, this.m_20191_().f_82293_));
		}
	}
}
