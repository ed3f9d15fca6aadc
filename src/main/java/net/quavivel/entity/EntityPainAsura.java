/*
 * Defines a Pain path mob that switches between a canon-armed loadout and a robe depending on
 * whether it has a live target, fires three-missile bursts, and can spawn a mech walker that it
 * commands and may ride. The AI asks nydoAICanUseJutsu and nydoAITryCastJutsu about one
 * weapon-assault jutsu, and the cast prefers deploying the mech and falls back to a missile burst.
 * m_8024_ then counts down both cooldowns, syncs the loadout, fires one pending missile per call
 * and passes the current target to the mech. The mech is cached by reference and by UUID, and only
 * the UUID and cooldowns are saved.
 */
package net.quavivel.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.ai.NYDOAIActionInstance;
import net.quavivel.ai.NYDOAIActionMarker;
import net.quavivel.ai.NYDOAIJutsuDescriptor;
import net.quavivel.ai.NYDOAINinjaPresets;
import net.quavivel.ai.NYDOAISummonPlacement;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemAsuraCanon;
import net.quavivel.procedure.ProcedureUtils;

public class EntityPainAsura {
	private EntityPainAsura() {
	}

	public static class EntityCustom extends EntityPainPathBase {
		/**
		 * True while the armor-and-canon loadout is equipped, so clients can render the
		 * transformed body.
		 */
		private static final EntityDataAccessor<Boolean> ARMED_STATE = SynchedEntityData.m_135353_(EntityCustom.class,
				EntityDataSerializers.f_135035_);
		/**
		 * Set when a burst starts and cleared after its last missile, when the target is lost, or
		 * in m_8024_ when nothing is pending.
		 */
		private static final EntityDataAccessor<Boolean> AIMING_STATE = SynchedEntityData.m_135353_(EntityCustom.class,
				EntityDataSerializers.f_135035_);
		private static final double MISSILE_BURST_COST = 30;
		private static final double MECH_DEPLOY_COST = 150;
		private static final int MISSILE_BURST_SIZE = 3;
		/**
		 * Counted down once per m_8024_ call from the moment a burst starts, so the 3 missiles use
		 * 3 of these 20 calls and the next burst can start 20 calls after the previous one.
		 */
		private static final int MISSILE_BURST_COOLDOWN = 20;
		/**
		 * Used after a successful spawn; failed attempts use a shorter back-off of 80 instead.
		 */
		private static final int MECH_DEPLOY_COOLDOWN = 360;
		/**
		 * Missiles still to fire; while above zero no new burst or mech deploy can start and
		 * taijutsu is suppressed.
		 */
		private int shootMissileTicks;
		private int missileCooldown;
		private int mechCooldown;
		@Nullable
		private EntityMechWalker.EntityCustom mechEntity;
		@Nullable
		private UUID mechUuid;

		public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
			super(type, level, 1, 160, 7000.0, NYDOAINinjaPresets.PAIN_ASURA);
			getPersistentData().m_128379_("BlackReceiverTolerance", true);
		}

		public EntityCustom(Level level) {
			this(ModEntities.PAIN_ASURA.get(), level);
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			this.f_19804_.m_135372_(ARMED_STATE, false);
			this.f_19804_.m_135372_(AIMING_STATE, false);
		}

		public boolean isArmed() {
			return this.f_19804_.m_135370_(ARMED_STATE);
		}

		public boolean isAimingWeapon() {
			return this.f_19804_.m_135370_(AIMING_STATE);
		}

		private void setArmed(boolean armed) {
			if (this.f_19804_.m_135370_(ARMED_STATE) != armed) {
				this.f_19804_.m_135381_(ARMED_STATE, armed);
			}
		}

		private void setAimingWeapon(boolean aiming) {
			if (this.f_19804_.m_135370_(AIMING_STATE) != aiming) {
				this.f_19804_.m_135381_(AIMING_STATE, aiming);
			}
		}

		public static AttributeSupplier.Builder createAttributes() {
			return EntityPainPathBase.createAttributes()
					.m_22268_(Attributes.f_22281_, 50)
					.m_22268_(Attributes.f_22279_, 0.5);
		}

		@Override
		protected void m_8099_() {
			super.m_8099_();
		}

		@Override
		public boolean nydoAICanUseJutsu(NYDOAIJutsuDescriptor jutsu, @Nullable LivingEntity target) {
			// Asura has a single combat action to manage: weapon assault.
			// Whether to shoot or deploy the mech is decided inside this entity.
			return NYDOAINinjaPresets.PAIN_ASURA_WEAPON_ASSAULT_ID.equals(jutsu.id())
					&& (canDeployMech(target) || canStartMissileBurst(target));
		}

		@Override
		public boolean nydoAITryCastJutsu(NYDOAIJutsuDescriptor jutsu, LivingEntity target) {
			// The cast path repeats the gate so it holds even if a caller skips nydoAICanUseJutsu.
			if (!nydoAICanUseJutsu(jutsu, target)) {
				return false;
			}
			// If canDeployMech passes but the spawn fails, the same call falls through to a
			// missile burst, which is still possible because a deploy needs no burst in progress.
			if (canDeployMech(target) && tryDeployMech(target)) {
				return true;
			}
			return tryStartMissileBurst(target);
		}

		@Override
		public boolean nydoAITryApplyJutsuHit(NYDOAIJutsuDescriptor jutsu, NYDOAIActionInstance action,
				NYDOAIActionMarker marker, LivingEntity victim) {
			// Asura applies damage through real missile entities, not through the taijutsu
			// hit marker contract.
			return false;
		}

		@Override
		public boolean nydoAIIsTaijutsuSuppressed() {
			// Melee logic is suppressed while a missile burst is in progress.
			return super.nydoAIIsTaijutsuSuppressed() || this.shootMissileTicks > 0;
		}

		@Override
		protected void m_8024_() {
			super.m_8024_();
			if (this.missileCooldown > 0)
				this.missileCooldown--;
			if (this.mechCooldown > 0)
				this.mechCooldown--;
			// Order matters: cooldowns drop before any check, and a burst started by a cast fires
			// its 3 missiles on the next 3 calls here.
			LivingEntity target = this.m_5448_();
			boolean targetAlive = target != null && target.m_6084_();
			this.updateCombatLoadout(targetAlive);
			this.tickMissileBurst(targetAlive ? target : null);
			this.commandExistingMech(targetAlive ? target : null);
			if (!targetAlive && this.shootMissileTicks <= 0) {
				this.setAimingWeapon(false);
			}
		}

		/**
		 * Equipment is replaced only on a transition, not every call: armed gives the Asura chest
		 * piece and the canon in hand, unarmed gives the robe and an empty main hand.
		 */
		private void updateCombatLoadout(boolean targetAlive) {
			// The armored/armed body is a cosmetic state backed by SynchedEntityData. It
			// runs on the server so every tracking client sees the same transformation.
			if (targetAlive != this.isArmed()) {
				this.setArmed(targetAlive);
				this.m_8061_(EquipmentSlot.CHEST, new ItemStack(targetAlive ? ModItems.ASURAPATHARMORBODY.get()
						: ModItems.AKATSUKI_ROBE_BODY.get()));
				this.m_8061_(EquipmentSlot.MAINHAND,
						targetAlive ? new ItemStack(ModItems.ASURA_CANON.get()) : ItemStack.f_41583_);
			}
		}

		private void tickMissileBurst(@Nullable LivingEntity target) {
			if (this.shootMissileTicks <= 0)
				return;
			// Before each shot the mob is turned toward the target; a lost target cancels every
			// remaining missile at once.
			if (target != null && target.m_6084_()) {
				this.setAimingWeapon(true);
				this.m_21563_().m_24960_(target, 40, 40);
				this.m_21391_(target, 40, 40);
				ItemAsuraCanon.EntityMissile.shoot(this, target);
				this.shootMissileTicks--;
				if (this.shootMissileTicks <= 0) {
					this.setAimingWeapon(false);
				}
			} else {
				this.shootMissileTicks = 0;
				this.setAimingWeapon(false);
			}
		}

		private boolean canStartMissileBurst(@Nullable LivingEntity target) {
			return target != null && target.m_6084_() && this.shootMissileTicks <= 0 && this.missileCooldown <= 0
					&& this.getChakra() >= MISSILE_BURST_COST;
		}

		private boolean tryStartMissileBurst(LivingEntity target) {
			if (!this.canStartMissileBurst(target)) {
				return false;
			}
			// The chakra check in canStartMissileBurst is repeated by the actual payment; if
			// payment fails no burst state changes.
			if (!this.consumeChakra(MISSILE_BURST_COST)) {
				return false;
			}
			this.shootMissileTicks = MISSILE_BURST_SIZE;
			this.missileCooldown = MISSILE_BURST_COOLDOWN;
			this.setAimingWeapon(true);
			return true;
		}

		/**
		 * A null target is passed on as is, so the mech's command is cleared once Asura has no
		 * live target.
		 */
		private void commandExistingMech(@Nullable LivingEntity target) {
			EntityMechWalker.EntityCustom mech = this.resolveMech();
			if (mech != null) {
				mech.setCommandedTarget(target);
			}
		}

		/**
		 * Accepts a mech only if it passes m_6084_ and getSummoner returns this exact instance;
		 * when the UUID lookup also fails the UUID is cleared, so later calls skip the lookup and
		 * canDeployMech may spawn a new mech.
		 */
		@Nullable
		private EntityMechWalker.EntityCustom resolveMech() {
			// Fall back to resolving by UUID when the cached reference is missing or
			// stale, e.g. after the entity was reloaded.
			if (this.mechEntity != null && this.mechEntity.m_6084_() && this.mechEntity.getSummoner() == this) {
				return this.mechEntity;
			}
			this.mechEntity = null;
			if (this.mechUuid != null) {
				Entity resolved = ProcedureUtils.getEntityFromUUID(this.m_9236_(), this.mechUuid);
				if (resolved instanceof EntityMechWalker.EntityCustom mech && mech.m_6084_()
						&& mech.getSummoner() == this) {
					this.mechEntity = mech;
					return mech;
				}
			}
			this.mechUuid = null;
			return null;
		}

		private boolean shouldDeployMech(LivingEntity target) {
			if (target == null || !target.m_6084_())
				return false;
			// m_20280_ is compared with squared thresholds: a target 15 blocks away gives 225 >
			// 196 and triggers a deploy, while one 10 blocks away but 6 blocks higher triggers it
			// through the height test.
			double distance = this.m_20280_(target);
			// Deploy the mech for three battlefield reasons: the target is far enough that
			// missiles are less effective, the target is meaningfully above Asura, or his
			// own body is too damaged to spend the whole fight as the main attacker. Close
			// mobile enemies still prefer the canon.
			return distance > 14 * 14 || target.m_20186_() - this.m_20186_() > 5
					|| this.m_21223_() < this.m_21233_() * 0.45F;
		}

		/**
		 * resolveMech is called here for its side effect too, dropping stale references before the
		 * no-mech check.
		 */
		private boolean canDeployMech(@Nullable LivingEntity target) {
			return target != null && target.m_6084_() && this.shootMissileTicks <= 0 && this.mechCooldown <= 0
					&& this.resolveMech() == null && this.getChakra() >= MECH_DEPLOY_COST && this.shouldDeployMech(target);
		}

		/**
		 * Each of the three failure paths sets an 80-call back-off, and chakra is refunded only on
		 * the two paths that fail after payment.
		 */
		private boolean tryDeployMech(LivingEntity target) {
			if (!this.canDeployMech(target))
				return false;
			if (!this.consumeChakra(MECH_DEPLOY_COST)) {
				this.mechCooldown = 80;
				return false;
			}
			EntityMechWalker.EntityCustom mech = new EntityMechWalker.EntityCustom(this);
			Vec3 safeSpawn = NYDOAISummonPlacement.findGroundPlacement(mech, this, target, 1.5, 3.5);
			if (safeSpawn == null) {
				this.nydoAITryRestoreChakra(MECH_DEPLOY_COST);
				this.mechCooldown = 80;
				return false;
			}
			// The mech takes the found position and Asura's two rotation values before it is added
			// to the level.
			mech.m_7678_(safeSpawn.f_82479_, safeSpawn.f_82480_, safeSpawn.f_82481_, this.m_146908_(), this.m_146909_());
			mech.setCommandedTarget(target);
			// Only a mech that the level accepts is cached and given the long cooldown.
			if (!this.m_9236_().m_7967_(mech)) {
				this.nydoAITryRestoreChakra(MECH_DEPLOY_COST);
				this.mechCooldown = 80;
				return false;
			}
			// Both the reference and the UUID are kept, so the mech can be found again after a
			// reload.
			this.mechEntity = mech;
			this.mechUuid = mech.m_20148_();
			this.mechCooldown = MECH_DEPLOY_COOLDOWN;
			// When the target is far away or Asura is badly hurt, he rides the mech himself.
			if (this.m_20280_(target) > 16 * 16 || this.m_21223_() < this.m_21233_() * 0.45F) {
				this.m_20329_(mech);
			}
			return true;
		}

		@Override
		public void m_6504_(LivingEntity target, float distanceFactor) {
			// The vanilla ranged attack hook starts the same missile burst.
			if (!this.m_9236_().m_5776_()) {
				this.tryStartMissileBurst(target);
			}
		}

		@Override
		public boolean m_6469_(DamageSource source, float amount) {
			if (source.m_276093_(DamageTypes.f_268612_))
				return false;
			return super.m_6469_(source, amount);
		}

		@Override
		protected void m_6475_(DamageSource source, float amount) {
			if (!source.m_269533_(DamageTypeTags.f_268738_)) {
				// Armored body: incoming damage is scaled down to a random fraction,
				// 40-80% for one tagged kind of source and 10-20% for the rest.
				amount *= source.m_269533_(DamageTypeTags.f_268490_) ? 0.4F + this.f_19796_.m_188501_() * 0.4F : 0.1F + this.f_19796_.m_188501_() * 0.1F;
			}
			super.m_6475_(source, amount);
		}

		@Override
		public void m_142687_(Entity.RemovalReason reason) {
			if (!this.m_9236_().m_5776_()) {
				// The mech is resolved before super runs, and on other removal reasons it stays in
				// the world with no target.
				EntityMechWalker.EntityCustom mech = this.resolveMech();
				if (mech != null && reason.m_146965_()) {
					// Asura is the permanent summoner, so the mech is removed together with him.
					mech.m_146870_();
				} else if (mech != null) {
					mech.setCommandedTarget(null);
				}
			}
			super.m_142687_(reason);
		}

		@Override
		public void m_7380_(CompoundTag compound) {
			super.m_7380_(compound);
			// Only cooldowns and the mech UUID are saved; shootMissileTicks and the aiming flag
			// are not, so an unfinished burst is lost on reload.
			compound.m_128405_("AsuraMissileCooldown", this.missileCooldown);
			compound.m_128405_("AsuraMechCooldown", this.mechCooldown);
			if (this.mechUuid != null) {
				compound.m_128362_("AsuraMechUUID", this.mechUuid);
			}
		}

		@Override
		public void m_7378_(CompoundTag compound) {
			super.m_7378_(compound);
			this.missileCooldown = compound.m_128451_("AsuraMissileCooldown");
			this.mechCooldown = compound.m_128451_("AsuraMechCooldown");
			// mechUuid is left unchanged when the key is absent, so a save without a mech leaves
			// it null.
			if (compound.m_128403_("AsuraMechUUID")) {
				this.mechUuid = compound.m_128342_("AsuraMechUUID");
			}
		}
	}

}
