/*
 * Defines a hostile boss ninja and the world-spawn rule for its type; the boss keeps one owned
 * EntityMechWalker companion alive and tied to it. Each AI step counts down three cooldowns, then
 * ensureMech looks for the mech in a fixed order: the one being ridden, then the tracked reference
 * or UUID, then a radius search, and finally a new spawn. Once a mech is found, duplicate owned
 * mechs are discarded. Two jutsu are chosen by squared-distance bands: Shinra Tensei at close
 * range and Bansho Tenin at mid range. The mech UUID and the cooldowns persist through NBT, and
 * owned mechs are discarded when the boss is removed.
 */
package net.quavivel.entity;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.quavivel.ModConfig;
import net.quavivel.ai.NYDOAIActionInstance;
import net.quavivel.ai.NYDOAIActionMarker;
import net.quavivel.ai.NYDOAIBrainNinjaEntity;
import net.quavivel.ai.NYDOAIJutsuDescriptor;
import net.quavivel.ai.NYDOAINinjaPresets;
import net.quavivel.ai.NYDOAIProfiles;
import net.quavivel.ai.NYDOAISummonPlacement;
import net.quavivel.ai.NYDONpcBossBarHost;
import net.quavivel.ai.NYDONpcBossBarLifecycle;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;
import net.quavivel.procedure.ProcedureBanShoTenin;
import net.quavivel.procedure.ProcedureShinraTenseiOnKeyPressed;

public class EntityNagato {
	private EntityNagato() {
	}

	/**
	 * Explicit spawns always pass; otherwise the config weight sets a one-in-N roll. With weight
	 * 10 the bound is 120 / 10 = 12, so one value of 12 passes; with weight 200 the integer
	 * division gives 0, which is clamped to a bound of 1. A weight of zero or less disables
	 * natural spawns.
	 */
	public static boolean checkNagatoSpawnRules(EntityType<EntityCustom> entityType, ServerLevelAccessor world, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
		if (isExplicitSpawn(spawnType)) {
			return true;
		}
		int entryWeight = ModConfig.SPAWN_WEIGHT_NAGATO;
		if (entryWeight <= 0 || !Mob.m_217057_(entityType, world, spawnType, pos, random)) {
			return false;
		}
		return random.m_188503_(Math.max(1, 120 / Math.max(1, entryWeight))) == 0;
	}

	/**
	 * Spawn eggs, commands and mob summons skip the weight roll in checkNagatoSpawnRules.
	 */
	private static boolean isExplicitSpawn(MobSpawnType spawnType) {
		return spawnType == MobSpawnType.SPAWN_EGG || spawnType == MobSpawnType.COMMAND || spawnType == MobSpawnType.MOB_SUMMONED;
	}

	public static class EntityCustom extends NYDOAIBrainNinjaEntity implements Enemy, NYDONpcBossBarHost {
		/**
		 * The NBT key shared by m_7380_ and m_7378_ for the persisted mech UUID.
		 */
		private static final String MECH_UUID_KEY = "MechWalkerUUID";
		private static final double SHINRA_COST = 180.0D;
		private static final double BANSHO_COST = 60.0D;
		private static final int SHINRA_COOLDOWN = 160;
		private static final int BANSHO_COOLDOWN = 95;
		private static final int MECH_RESPAWN_COOLDOWN = 120;
		/**
		 * Half-width added to the boss's bounding box for all three mech searches (find, cleanup,
		 * discard).
		 */
		private static final double MECH_SEARCH_RADIUS = 192.0D;

		private EntityMechWalker.EntityCustom mechEntity;
		@Nullable
		private UUID mechUuid;
		/**
		 * Counts consecutive lookups where the stored UUID found no entity; after 120 such lookups
		 * the UUID is given up.
		 */
		private int missingMechTicks;
		private int shinraCooldown;
		private int banshoCooldown;
		private int mechRespawnCooldown;
		private final ServerBossEvent bossInfo = new ServerBossEvent(this.m_5446_(), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);

		public EntityCustom(EntityType<? extends EntityCustom> entityType, Level level) {
			super(entityType, level, 120, 7000.0D, NYDOAINinjaPresets.NAGATO, NYDOAIProfiles.NINJA_BOSS);
			// The contains check keeps the shared TeamAkatsuki list from gaining one entry per
			// constructed instance.
			if (!EntityNinjaMob.TeamAkatsuki.contains(EntityCustom.class)) {
				EntityNinjaMob.TeamAkatsuki.add(EntityCustom.class);
			}
		}

		public EntityCustom(Level level) {
			this(ModEntities.NAGATO.get(), level);
		}

		@Override
		public ServerBossEvent nydoAIBossBar() {
			return this.bossInfo;
		}

		public static AttributeSupplier.Builder createAttributes() {
			return EntityNinjaMob.Base.createAttributes().m_22268_(Attributes.f_22279_, 0.3D).m_22268_(Attributes.f_22281_, 6.0D).m_22268_(Attributes.f_22277_, 96.0D).m_22268_(Attributes.f_22278_, 0.65D);
		}

		protected void m_8099_() {
			super.m_8099_();
		}

		@Override
		public boolean nydoAICanUseJutsu(NYDOAIJutsuDescriptor jutsu, @Nullable LivingEntity target) {
			// Dead targets, null targets and targets that m_7307_ accepts are rejected before any
			// range check.
			if (target == null || !target.m_6084_() || this.m_7307_(target)) {
				return false;
			}
			double distanceSqr = this.m_20280_(target);
			// 49 is 7 squared, so Shinra needs the target within 7 blocks.
			if (NYDOAINinjaPresets.NAGATO_SHINRA_TENSEI_ID.equals(jutsu.id())) {
				return this.shinraCooldown <= 0 && distanceSqr <= 49.0D;
			}
			if (NYDOAINinjaPresets.NAGATO_BANSHO_TENIN_ID.equals(jutsu.id())) {
				// Bansho covers the band just past Shinra, from over 7 up to 36 blocks (1296 = 36
				// squared), and the m_142582_ check must also pass, so the two jutsu never
				// overlap.
				return this.banshoCooldown <= 0 && distanceSqr > 49.0D && distanceSqr <= 1296.0D && this.m_142582_(target);
			}
			return false;
		}

		@Override
		public boolean nydoAITryCastJutsu(NYDOAIJutsuDescriptor jutsu, LivingEntity target) {
			// Rechecks range and cooldowns so a stale choice from the AI cannot cast out of band.
			if (!this.nydoAICanUseJutsu(jutsu, target)) {
				return false;
			}
			if (NYDOAINinjaPresets.NAGATO_SHINRA_TENSEI_ID.equals(jutsu.id())) {
				ProcedureShinraTenseiOnKeyPressed.castAsMob(this, target, 18.0D);
				this.shinraCooldown = SHINRA_COOLDOWN;
				// Raising Bansho to at least 35 ticks stops an immediate pull right after a push;
				// a longer remaining cooldown is kept.
				this.banshoCooldown = Math.max(this.banshoCooldown, 35);
				this.standStillFor(8);
				return true;
			}
			// Any descriptor that reaches here passed nydoAICanUseJutsu, which accepts only the
			// two known ids, so this branch is Bansho.
			ProcedureBanShoTenin.castAsMob(this, target);
			this.banshoCooldown = BANSHO_COOLDOWN;
			this.standStillFor(6);
			return true;
		}

		@Override
		public boolean nydoAITryApplyJutsuHit(NYDOAIJutsuDescriptor jutsu, NYDOAIActionInstance action, NYDOAIActionMarker marker, LivingEntity victim) {
			// Both jutsu apply their effects inside the cast procedures, so no per-hit handling is
			// done here.
			return false;
		}

		@Override
		public boolean nydoAIIsTaijutsuSuppressed() {
			return this.m_20202_() instanceof EntityMechWalker.EntityCustom;
		}

		@Override
		@Nullable
		public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnData, @Nullable CompoundTag nbt) {
			this.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.AKATSUKI_ROBE_OLDBODY.get()));
			// The mech is created only on the server side, with no target and subject to the
			// respawn cooldown.
			if (!this.m_9236_().m_5776_()) {
				this.spawnMech(null);
			}
			return super.m_6518_(level, difficulty, spawnType, spawnData, nbt);
		}

		@Override
		protected boolean isHostileNinja() {
			return true;
		}

		/**
		 * Returns true only for a mech whose summoner is this boss.
		 */
		protected boolean m_7341_(Entity e) {
			return e instanceof EntityMechWalker.EntityCustom mech && mech.isSummoner(this);
		}

		protected void m_8024_() {
			super.m_8024_();
			this.tickCooldowns();
			EntityMechWalker.EntityCustom mech = this.ensureMech();
			LivingEntity target = this.m_5448_();
			if (mech != null) {
				// The mech is always handed the current target, or null when the target is gone or
				// dead, so it does not keep chasing a stale target.
				mech.setCommandedTarget(target != null && target.m_6084_() ? target : null);
			}
			boolean ridingMech = this.m_20202_() instanceof EntityMechWalker.EntityCustom;
			// Keeps the chest slot's m_41619_ state equal to ridingMech by swapping with inventory
			// slot 1 whenever they differ. The robe is stowed while riding and put back on after
			// dismounting.
			if (ridingMech != this.m_6844_(EquipmentSlot.CHEST).m_41619_()) {
				this.swapWithInventory(EquipmentSlot.CHEST, 1);
			}
		}

		private void tickCooldowns() {
			if (this.shinraCooldown > 0) {
				this.shinraCooldown--;
			}
			if (this.banshoCooldown > 0) {
				this.banshoCooldown--;
			}
			if (this.mechRespawnCooldown > 0) {
				this.mechRespawnCooldown--;
			}
		}

		@Nullable
		private EntityMechWalker.EntityCustom ensureMech() {
			// On the client no lookup or spawn happens; the last cached reference is returned.
			if (!(this.m_9236_() instanceof ServerLevel)) {
				return this.mechEntity;
			}
			// Riding its own mech short-circuits the search and still refreshes the UUID and
			// clears duplicates.
			if (this.m_20202_() instanceof EntityMechWalker.EntityCustom riding && riding.isSummoner(this)) {
				this.mechEntity = riding;
				this.mechUuid = riding.m_20148_();
				this.missingMechTicks = 0;
				this.cleanupDuplicateMechs(riding);
				return riding;
			}
			EntityMechWalker.EntityCustom resolved = this.resolveTrackedMech();
			if (resolved == null) {
				resolved = this.findBestOwnedMech();
			}
			// A new mech is spawned only when both lookups fail and the respawn cooldown has run
			// out.
			if (resolved == null && this.mechRespawnCooldown <= 0) {
				resolved = this.spawnMech(this.m_5448_());
			}
			if (resolved != null) {
				this.mechEntity = resolved;
				this.mechUuid = resolved.m_20148_();
				this.missingMechTicks = 0;
				this.cleanupDuplicateMechs(resolved);
				// Within 5 blocks (25 squared) the boss calls m_20329_ on the mech. Farther away,
				// it paths to the mech at speed 1.2 only when it has no target or the target is
				// more than 16 blocks away (256).
				if (this.m_20280_(resolved) <= 25.0D) {
					this.m_20329_(resolved);
				} else if (this.m_5448_() == null || this.m_20280_(this.m_5448_()) > 256.0D) {
					this.m_21573_().m_5624_(resolved, 1.2D);
				}
			}
			return resolved;
		}

		@Nullable
		private EntityMechWalker.EntityCustom resolveTrackedMech() {
			// The cached reference counts only while the mech is alive, still owned, and in the
			// same dimension as the boss.
			if (this.mechEntity != null && this.mechEntity.m_6084_() && this.mechEntity.isSummoner(this) && this.mechEntity.m_9236_().m_46472_() == this.m_9236_().m_46472_()) {
				return this.mechEntity;
			}
			this.mechEntity = null;
			if (this.mechUuid == null) {
				return null;
			}
			Entity resolved = this.m_9236_() instanceof ServerLevel serverLevel ? serverLevel.m_8791_(this.mechUuid) : null;
			if (resolved instanceof EntityMechWalker.EntityCustom mech && mech.m_6084_() && mech.isSummoner(this)) {
				this.missingMechTicks = 0;
				return mech;
			}
			// A null lookup is tolerated for up to 120 calls, covering a mech that is not
			// currently loaded. A found entity that is dead or owned by someone else is dropped at
			// once.
			if (resolved == null && ++this.missingMechTicks <= 120) {
				return null;
			}
			this.mechUuid = null;
			this.missingMechTicks = 0;
			// Giving up imposes at least 60 ticks before a respawn, and a longer remaining
			// cooldown is kept.
			this.mechRespawnCooldown = Math.max(this.mechRespawnCooldown, 60);
			return null;
		}

		@Nullable
		private EntityMechWalker.EntityCustom findBestOwnedMech() {
			List<EntityMechWalker.EntityCustom> owned = this.m_9236_().m_6443_(EntityMechWalker.EntityCustom.class, this.m_20191_().m_82400_(MECH_SEARCH_RADIUS), mech -> mech.m_6084_() && mech.isSummoner(this));
			// Ordering: the mech currently ridden comes first, then the nearest one, then the
			// lowest m_19879_ value, so ties resolve the same way each time.
			return owned.stream().min(Comparator.comparing((EntityMechWalker.EntityCustom mech) -> this.m_20202_() == mech ? 0 : 1).thenComparingDouble(mech -> this.m_20280_(mech)).thenComparingInt(Entity::m_19879_)).orElse(null);
		}

		private void cleanupDuplicateMechs(@Nullable EntityMechWalker.EntityCustom keep) {
			if (keep == null) {
				return;
			}
			// Every other live mech owned by this boss inside the search box is discarded, leaving
			// keep as the only one.
			for (EntityMechWalker.EntityCustom mech : this.m_9236_().m_6443_(EntityMechWalker.EntityCustom.class, this.m_20191_().m_82400_(MECH_SEARCH_RADIUS), other -> other != keep && other.m_6084_() && other.isSummoner(this))) {
				mech.m_146870_();
			}
		}

		@Nullable
		private EntityMechWalker.EntityCustom spawnMech(@Nullable LivingEntity target) {
			if (this.mechRespawnCooldown > 0) {
				return null;
			}
			EntityMechWalker.EntityCustom mech = new EntityMechWalker.EntityCustom(this);
			// Placement is sought between 1.75 and 4.75 blocks out; when none fits, a short
			// 60-tick retry delay is set.
			Vec3 spawn = NYDOAISummonPlacement.findGroundPlacement(mech, this, target, 1.75D, 4.75D);
			if (spawn == null) {
				this.mechRespawnCooldown = 60;
				return null;
			}
			mech.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, this.m_146908_(), this.m_146909_());
			if (target != null && target.m_6084_()) {
				mech.setCommandedTarget(target);
			}
			if (this.m_9236_().m_7967_(mech)) {
				this.mechEntity = mech;
				this.mechUuid = mech.m_20148_();
				this.missingMechTicks = 0;
				this.mechRespawnCooldown = MECH_RESPAWN_COOLDOWN;
				if (this.m_20280_(mech) <= 25.0D) {
					this.m_20329_(mech);
				}
				return mech;
			}
			// A failed add also starts the full 120-tick cooldown, so spawning is not retried
			// every tick.
			this.mechRespawnCooldown = MECH_RESPAWN_COOLDOWN;
			return null;
		}

		public void m_7380_(CompoundTag compound) {
			super.m_7380_(compound);
			// A live referenced mech's own UUID takes priority over the stored one; when neither
			// exists, the key is omitted.
			UUID uuid = this.mechEntity != null && this.mechEntity.m_6084_() ? this.mechEntity.m_20148_() : this.mechUuid;
			if (uuid != null) {
				compound.m_128362_(MECH_UUID_KEY, uuid);
			}
			compound.m_128405_("NagatoShinraCooldown", this.shinraCooldown);
			compound.m_128405_("NagatoBanshoCooldown", this.banshoCooldown);
			compound.m_128405_("NagatoMechRespawnCooldown", this.mechRespawnCooldown);
		}

		public void m_7378_(CompoundTag compound) {
			super.m_7378_(compound);
			// The entity reference is cleared so that ensureMech re-resolves the mech by UUID
			// after loading.
			this.mechUuid = compound.m_128403_(MECH_UUID_KEY) ? compound.m_128342_(MECH_UUID_KEY) : null;
			this.mechEntity = null;
			this.missingMechTicks = 0;
			this.shinraCooldown = compound.m_128451_("NagatoShinraCooldown");
			this.banshoCooldown = compound.m_128451_("NagatoBanshoCooldown");
			this.mechRespawnCooldown = compound.m_128451_("NagatoMechRespawnCooldown");
		}

		public void m_8119_() {
			super.m_8119_();
			if (!this.m_9236_().m_5776_()) {
				NYDONpcBossBarLifecycle.combatTick(this, this.bossInfo);
			}
		}

		public void m_6452_(ServerPlayer player) {
			super.m_6452_(player);
			NYDONpcBossBarLifecycle.stopTracking(this.bossInfo, player);
		}

		public void m_142687_(Entity.RemovalReason removalReason) {
			// Owned mechs are discarded only on the server, and only when the removal reason's
			// m_146965_ holds. They are cleared before the superclass removal runs.
			if (!this.m_9236_().m_5776_() && removalReason.m_146965_()) {
				this.discardOwnedMechs();
			}
			super.m_142687_(removalReason);
		}

		private void discardOwnedMechs() {
			// The tracked mech is discarded directly because it may sit outside the search box.
			if (this.mechEntity != null && this.mechEntity.m_6084_() && this.mechEntity.isSummoner(this)) {
				this.mechEntity.m_146870_();
			}
			for (EntityMechWalker.EntityCustom mech : this.m_9236_().m_6443_(EntityMechWalker.EntityCustom.class, this.m_20191_().m_82400_(MECH_SEARCH_RADIUS), other -> other.m_6084_() && other.isSummoner(this))) {
				mech.m_146870_();
			}
			this.mechEntity = null;
			this.mechUuid = null;
		}
	}
}
