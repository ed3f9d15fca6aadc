/*
 * Shadow clone entity, with helpers that work on a summoner's clone list. The list is an int array
 * of entity ids under CLONE_IDS_KEY in the summoner's persistent data. getLiveClones resolves
 * those ids in the summoner's level, returns the living clones and writes back the shorter list
 * when any id failed, and the other static helpers go through it. Each clone carries a synced
 * mode, launch and punch animation states, and training and assist-combo data set from
 * KageBunshinModeManager. The manager gets first say over the clone's AI each server tick, and the
 * visual getters copy the summoner's sage and eye looks onto the clone.
 */
package net.quavivel.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.quavivel.Chakra;
import net.quavivel.SageModeVisuals;
import net.quavivel.init.ModEntities;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemSenjutsu;
import net.quavivel.system.KageBunshinModeManager;
import net.quavivel.system.KageBunshinModeManager.Mode;

/**
 * Shadow clone jutsu. Each clone is a solid copy of its summoner holding part of its chakra; the
 * summoner's persistent data lists the ids of its clones ("KageBunshinEntityId"), and the clone
 * obeys the mode its summoner commands (follow, guard, charge chakra, train a jutsu, assist,
 * launch).
 */
public class EntityKageBunshin {
	/**
	 * Key of the int array of clone entity ids kept in the summoner's persistent data.
	 */
	public static final String CLONE_IDS_KEY = "KageBunshinEntityId";

	private EntityKageBunshin() {
	}

	/** The summoner's clones that are still alive; dead or missing ids are dropped from the list. */
	public static List<EC> getLiveClones(LivingEntity owner) {
		List<EC> clones = new ArrayList<>();
		// A missing key reads as an empty array, so a summoner with no clones gets an empty list.
		int[] ids = owner.getPersistentData().m_128465_(CLONE_IDS_KEY);
		List<Integer> kept = new ArrayList<>();
		for (int id : ids) {
			// Ids are looked up in the summoner's level, so a clone in another dimension counts as
			// missing and is dropped.
			Entity entity = owner.m_9236_().m_6815_(id);
			if (entity instanceof EC clone && clone.m_6084_()) {
				clones.add(clone);
				kept.add(id);
			}
		}
		// Writes back only when something was dropped: ids [5, 9] with 9 dead become [5].
		if (kept.size() != ids.length) {
			owner.getPersistentData().m_128385_(CLONE_IDS_KEY, kept.stream().mapToInt(Integer::intValue).toArray());
		}
		return clones;
	}

	/** Prunes the summoner's clone list and returns how many clones it has, counting one more being added. */
	static int updateClones(LivingEntity owner, boolean addClone) {
		// With two live clones, adding gives 3 and not adding gives 2.
		return getLiveClones(owner).size() + (addClone ? 1 : 0);
	}

	/** A player counts as a clone while one of their clones holds their original body. */
	public static boolean isPlayerClone(Player player) {
		// Also prunes the player's clone list as it reads it.
		for (EC clone : getLiveClones(player)) {
			if (clone.isOriginalClone()) {
				return true;
			}
		}
		return false;
	}

	/** When the summoner lands a blow, following and assisting clones join in on that target. */
	public static void onOwnerCombatHit(ServerPlayer player, LivingEntity target) {
		for (EC clone : getLiveClones(player)) {
			Mode mode = clone.getCloneMode();
			// A clone never targets itself, and clones in other modes keep to their task.
			if (clone != target && (mode == Mode.FOLLOW || mode == Mode.GUARD || mode == Mode.ASSIST)) {
				clone.m_6710_(target);
			}
		}
	}

	public static class EC extends EntityClone.Base {
		/**
		 * Current mode as its id, synced so clients can render it.
		 */
		private static final EntityDataAccessor<Integer> MODE = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
		private static final EntityDataAccessor<Integer> LAUNCH_ANIM = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
		/**
		 * Punch number (0 for none, 1 to 3) and the tick it began, both synced so clients can play
		 * the swing.
		 */
		private static final EntityDataAccessor<Integer> COMBAT_ANIM = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
		private static final EntityDataAccessor<Integer> COMBAT_ANIM_TICK = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
		/**
		 * Saved with the clone and read by isPlayerClone.
		 */
		private boolean originalClone;
		private float stationaryChargeYaw;
		/**
		 * -1 means no assist-combo role; a value of 0 or more makes removal notify the manager.
		 */
		private int assistRole = -1;
		@Nullable
		private UUID assistSession;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
		}

		@SuppressWarnings("unchecked")
		public EC(LivingEntity summoner) {
			super((EntityType<? extends EC>) ModEntities.KAGE_BUNSHIN.get(), summoner);
			// The clone gets a quarter of its summoner's maximum chakra and starts full: a
			// summoner with a maximum of 400 gives a clone with 100 of 100.
			double max = Chakra.pathway(summoner).getMax() * 0.25D;
			Chakra.pathway(this).setMax(max);
			Chakra.pathway(this).add(max);
		}

		public static AttributeSupplier.Builder createAttributes() {
			return EntityClone._Base.createAttributes();
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			// New clones start following.
			this.f_19804_.m_135372_(MODE, Mode.FOLLOW.id());
			this.f_19804_.m_135372_(LAUNCH_ANIM, 0);
			this.f_19804_.m_135372_(COMBAT_ANIM, 0);
			this.f_19804_.m_135372_(COMBAT_ANIM_TICK, 0);
		}

		public Mode getCloneMode() {
			return Mode.fromId(this.f_19804_.m_135370_(MODE));
		}

		/** Stationary modes remember the facing the clone had when it sat down. */
		public void setCloneMode(Mode mode) {
			// The yaw is captured only on entering a stationary mode from a moving one, so
			// switching between two stationary modes keeps the first facing.
			if (KageBunshinModeManager.isStationaryMode(mode) && !KageBunshinModeManager.isStationaryMode(this.getCloneMode())) {
				this.stationaryChargeYaw = this.m_146908_();
			}
			this.f_19804_.m_135381_(MODE, mode.id());
			// Any mode but launch resets the launch animation to 0.
			if (mode != Mode.LAUNCH) {
				this.setLaunchAnimState(0);
			}
		}

		public boolean isGuardMode() {
			return this.getCloneMode() == Mode.GUARD;
		}

		public float getStationaryChargeYaw() {
			return this.stationaryChargeYaw;
		}

		/** Whether this clone holds its summoner's original body. */
		public boolean isOriginalClone() {
			return this.originalClone;
		}

		public int getLaunchAnimState() {
			return this.f_19804_.m_135370_(LAUNCH_ANIM);
		}

		public void setLaunchAnimState(int state) {
			this.f_19804_.m_135381_(LAUNCH_ANIM, state);
		}

		/** Which punch the clone throws (0 none). */
		public int getCombatAnimState() {
			return this.f_19804_.m_135370_(COMBAT_ANIM);
		}

		/** Ticks since the last punch began. */
		public int getCombatAnimAge() {
			// Tick count minus the stored start tick: stored 100 and now 112 gives 12.
			return this.f_19797_ - this.f_19804_.m_135370_(COMBAT_ANIM_TICK);
		}

		/** Takes up to the amount from the clone's own chakra and returns what it gave. */
		public double drainCloneChakraForTransfer(double amount) {
			Chakra.Pathway pathway = Chakra.pathway(this);
			// Clamps the request between 0 and what the clone holds: asking for 50 with 30 left
			// gives 30, and a negative request gives 0.
			double drained = Math.min(Math.max(0.0D, amount), pathway.getAmount());
			pathway.consume(drained);
			return drained;
		}

		public void setupJutsuTraining(UUID trainingId, ResourceLocation itemId, int jutsuIndex, ItemStack stack) {
			CompoundTag tag = this.getPersistentData();
			tag.m_128362_("QuavivelKageBunshinJutsuTrainId", trainingId);
			tag.m_128359_("QuavivelKageBunshinJutsuTrainItem", itemId.toString());
			tag.m_128405_("QuavivelKageBunshinJutsuTrainJutsuIndex", jutsuIndex);
			// Equips a copy, so the clone's item stays separate from the given stack.
			this.m_8061_(net.minecraft.world.entity.EquipmentSlot.MAINHAND, stack.m_41777_());
		}

		public void clearJutsuTraining() {
			CompoundTag tag = this.getPersistentData();
			tag.m_128473_("QuavivelKageBunshinJutsuTrainId");
			tag.m_128473_("QuavivelKageBunshinJutsuTrainItem");
			tag.m_128473_("QuavivelKageBunshinJutsuTrainJutsuIndex");
			// Also removes the next-xp tick key, which setup does not write.
			tag.m_128473_("QuavivelKageBunshinJutsuTrainNextXpTick");
			// A clone still training falls back to following; other modes are kept.
			if (this.getCloneMode() == Mode.JUTSU_TRAIN) {
				this.setCloneMode(Mode.FOLLOW);
			}
		}

		public void setupAssistComboRole(int role, long startTick, UUID sessionId) {
			this.assistRole = role;
			this.assistSession = sessionId;
		}

		@Nullable
		public UUID getAssistComboSessionId() {
			return this.assistSession;
		}

		public int getAssistComboRoleForRoster() {
			return this.assistRole;
		}

		public void clearAssistCombo() {
			this.assistRole = -1;
			this.assistSession = null;
		}

		/**
		 * Without a summoner, the clone shows no sage look.
		 */
		public ItemSenjutsu.Type getSageVisualType() {
			LivingEntity summoner = this.getSummoner();
			return summoner != null ? SageModeVisuals.getActiveType(summoner) : ItemSenjutsu.Type.NONE;
		}

		public SageModeVisuals.Calibration getSageVisualCalibration() {
			// Only player summoners have a calibration; others use the default.
			return this.getSummoner() instanceof Player player
					? SageModeVisuals.getCalibration(player, this.getSageVisualType())
					: SageModeVisuals.DEFAULT_CALIBRATION;
		}

		/** The dojutsu the summoner shows in that eye, copied onto the clone's face. */
		public ItemStack getCloneVisualDojutsu(DojutsuSlotInventory.Eye eye) {
			return this.getSummoner() instanceof Player player ? DojutsuSlotInventory.getVisualDojutsu(player, eye) : ItemStack.f_41583_;
		}

		public boolean hasCloneDojutsuVisual() {
			return !this.getCloneVisualDojutsu(DojutsuSlotInventory.Eye.RIGHT).m_41619_()
					|| !this.getCloneVisualDojutsu(DojutsuSlotInventory.Eye.LEFT).m_41619_();
		}

		@Override
		public boolean m_7327_(Entity target) {
			boolean hit = super.m_7327_(target);
			if (hit) {
				// Each landed hit picks a random punch from 1 to 3 and stamps the current tick for
				// getCombatAnimAge.
				this.f_19804_.m_135381_(COMBAT_ANIM, 1 + this.f_19796_.m_188503_(3));
				this.f_19804_.m_135381_(COMBAT_ANIM_TICK, this.f_19797_);
				if (target instanceof LivingEntity living) {
					KageBunshinModeManager.onJutsuTrainHit(this, living);
				}
			}
			return hit;
		}

		@Override
		protected void m_8024_() {
			LivingEntity owner = this.getSummoner();
			// When the manager handles the mode this tick, the default AI step is skipped.
			if (owner != null && KageBunshinModeManager.tickCloneMode(this, owner)) {
				return;
			}
			// A guarding clone with nothing to fight stops its navigation, so it holds its spot.
			if (this.isGuardMode() && owner != null && this.m_5448_() == null) {
				this.m_21573_().m_26573_();
			}
			super.m_8024_();
		}

		@Override
		public void m_142687_(Entity.RemovalReason reason) {
			LivingEntity owner = this.getSummoner();
			// Only the server tells the manager, and only for clones in an assist combo.
			if (!this.m_9236_().m_5776_() && owner != null && this.assistRole >= 0) {
				KageBunshinModeManager.onAssistCloneRemoved(owner, this);
			}
			super.m_142687_(reason);
		}

		@Override
		public void m_7380_(CompoundTag tag) {
			super.m_7380_(tag);
			// Mode, the original-body flag and the stationary yaw are saved; assist-combo fields
			// are not, so they read as none after a reload.
			tag.m_128405_("CloneMode", this.getCloneMode().id());
			tag.m_128379_("OriginalClone", this.originalClone);
			tag.m_128350_("StationaryYaw", this.stationaryChargeYaw);
		}

		@Override
		public void m_7378_(CompoundTag tag) {
			super.m_7378_(tag);
			// The stored id is passed through fromId before it is set, the same mapping the getter
			// uses.
			this.f_19804_.m_135381_(MODE, Mode.fromId(tag.m_128451_("CloneMode")).id());
			this.originalClone = tag.m_128471_("OriginalClone");
			this.stationaryChargeYaw = tag.m_128457_("StationaryYaw");
		}
	}
}
