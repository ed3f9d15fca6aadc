/*
 * Base for the rideable chakra giant built on the shield: its owner is the summoner, it stays when
 * the owner dismounts, and it is steered at 0.4. Synced data carries what renderers need: profile
 * id, flame colour, animation and its serial, guard state and the ticks at which the last power
 * action and impact began. Held keys, cooldowns, charge and the held projectile are plain fields
 * that are not synced. Each server tick ends a finished animation, charges upkeep every 20 ticks,
 * checks held weapons every 10 and caps horizontal speed; removal cancels any projectile still
 * held.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Chakra;
import net.quavivel.PlayerTracker;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.susanoo.SusanooDurability;
import net.quavivel.susanoo.SusanooPhase;
import net.quavivel.susanoo.SusanooPower;
import net.quavivel.susanoo.SusanooProfile;
import net.quavivel.susanoo.SusanooProfiles;

/**
 * The chakra giant that surrounds its owner. It is a shield the owner rides and steers; it costs
 * its owner chakraUsage chakra every second, takes its look and flame colour from the sharingan
 * that summoned it, and keeps the runtime state of the susanoo powers (held keys, cooldowns,
 * charge, guard, impact pulse and the authored animation being played).
 */
public abstract class EntitySusanooBase extends EntityShieldBase implements RangedAttackMob {
	private static final EntityDataAccessor<Integer> FLAME_COLOR = SynchedEntityData.m_135353_(EntitySusanooBase.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<String> PROFILE = SynchedEntityData.m_135353_(EntitySusanooBase.class, EntityDataSerializers.f_135030_);
	private static final EntityDataAccessor<Integer> ANIMATION = SynchedEntityData.m_135353_(EntitySusanooBase.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> ANIMATION_SERIAL = SynchedEntityData.m_135353_(EntitySusanooBase.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Boolean> GUARDING = SynchedEntityData.m_135353_(EntitySusanooBase.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Float> GUARD_PRESSURE = SynchedEntityData.m_135353_(EntitySusanooBase.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Integer> ACTION_TICK = SynchedEntityData.m_135353_(EntitySusanooBase.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> IMPACT_TICK = SynchedEntityData.m_135353_(EntitySusanooBase.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> IMPACT_COLOR = SynchedEntityData.m_135353_(EntitySusanooBase.class, EntityDataSerializers.f_135028_);
	/**
	 * Lengths of the action pulse and of the impact flash, in ticks; the progress getters read 0
	 * once these have passed.
	 */
	private static final int ACTION_TICKS = 12;
	private static final int IMPACT_TICKS = 10;
	/** The owner's battle experience when summoned; it sets the damage. */
	protected double playerXp;
	/** Chakra the owner pays every second. */
	protected double chakraUsage = 10.0D;
	/**
	 * -1 when no dojutsu slot was active at summoning or none was saved.
	 */
	private int sourceEyeSlot = -1;
	private final boolean[] powerHeld = new boolean[4];
	/**
	 * Absolute ages at which each slot's cooldown ends, compared against the entity's current age.
	 */
	private final int[] powerCooldownEnd = new int[4];
	private boolean powerCharging;
	private int powerChargeTicks;
	/**
	 * The projectile being formed before the chest; createBullet reuses it while alive, and
	 * shooting or cancelling clears it.
	 */
	@Nullable
	private EntitySusanooClothed.EntityMagatama powerProjectile;
	private int animationEnd;
	/**
	 * The last animation serial this instance has seen; consumeSasukeAnimationReset compares the
	 * synced serial against it.
	 */
	private int seenAnimationSerial;

	public EntitySusanooBase(EntityType<? extends EntitySusanooBase> type, Level level) {
		super(type, level);
		// Unlike the base shield it does not end when its rider gets off; missed upkeep, a lost
		// owner or the lifespan end it instead.
		this.dieOnNoPassengers = false;
	}

	public EntitySusanooBase(EntityType<? extends EntitySusanooBase> type, LivingEntity owner) {
		super(type, owner);
		this.dieOnNoPassengers = false;
		if (owner instanceof Player player) {
			// Captured once at summoning and saved with the entity; later gains by the owner are
			// not picked up.
			this.playerXp = PlayerTracker.getBattleXp(player);
		}
		this.setOwnerCanSteer(true, 0.4F);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.m_21552_()
				.m_22268_(Attributes.f_22276_, 100.0D)
				.m_22268_(Attributes.f_22279_, 0.3D)
				.m_22268_(Attributes.f_22281_, 10.0D)
				.m_22268_(Attributes.f_22284_, 10.0D)
				.m_22268_(Attributes.f_22278_, 1.0D)
				.m_22268_(Attributes.f_22277_, 32.0D);
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(FLAME_COLOR, 0x20B83DBA);
		this.f_19804_.m_135372_(PROFILE, "legacy");
		this.f_19804_.m_135372_(ANIMATION, 0);
		this.f_19804_.m_135372_(ANIMATION_SERIAL, 0);
		this.f_19804_.m_135372_(GUARDING, false);
		this.f_19804_.m_135372_(GUARD_PRESSURE, 0.0F);
		// Starting far in the past keeps action and impact progress at 0 until a first pulse.
		this.f_19804_.m_135372_(ACTION_TICK, -1000);
		this.f_19804_.m_135372_(IMPACT_TICK, -1000);
		this.f_19804_.m_135372_(IMPACT_COLOR, 0);
	}

	public abstract SusanooPhase getSusanooPhase();

	public abstract boolean shouldShowSword();

	public abstract void setShowSword(boolean show);

	@Nullable
	public LivingEntity getOwnerPlayer() {
		return this.getSummoner();
	}

	protected void setOwnerPlayer(LivingEntity owner) {
		this.setSummoner(owner);
	}

	public SusanooProfile getSusanooProfile() {
		// The profile is looked up from the synced id string on each call, so client and server
		// agree once the id has synced.
		return SusanooProfiles.byId(this.f_19804_.m_135370_(PROFILE));
	}

	/** Authored profiles play their own animations and powers; the legacy one does not. */
	public boolean isAuthoredSusanoo() {
		return this.getSusanooProfile() != SusanooProfiles.LEGACY;
	}

	public boolean isSasukeSusanoo() {
		return this.getSusanooProfile() == SusanooProfiles.SASUKE;
	}

	/** ARGB flame colour: the profile's own, or the one given to this entity. */
	public int getFlameColor() {
		int fixed = this.getSusanooProfile().fixedFlameColor();
		// A profile with a fixed colour overrides whatever was set or loaded here.
		return fixed != SusanooProfile.USE_ENTITY_COLOR ? fixed : this.f_19804_.m_135370_(FLAME_COLOR);
	}

	public void setFlameColor(int color) {
		this.f_19804_.m_135381_(FLAME_COLOR, color);
	}

	public int getSourceEyeSlot() {
		return this.sourceEyeSlot;
	}

	/** Takes profile, colour source slot and durability from the sharingan that summoned it. */
	public void setSharinganSource(ItemStack eye, ServerPlayer player) {
		// Stores the profile id's path as the synced id, records the active dojutsu slot, then
		// sets durability with ratio 1, so the susanoo starts at full health.
		this.f_19804_.m_135381_(PROFILE, SusanooProfiles.fromEye(eye).id().m_135815_());
		DojutsuSlotInventory.StackRef ref = DojutsuSlotInventory.getActiveRef(player);
		this.sourceEyeSlot = ref != null ? ref.slot() : -1;
		this.refreshSusanooDurability(eye, false);
	}

	/** Sets max health from the eye's mastery; keeps the health fraction when asked. */
	public void refreshSusanooDurability(ItemStack eye, boolean keepRatio) {
		AttributeInstance maxHealth = this.m_21051_(Attributes.f_22276_);
		if (maxHealth == null) {
			return;
		}
		// Clamping the divisor to 1 avoids dividing by zero; e.g. 50 of 100 health with a new max
		// of 200 keeps ratio 0.5 and sets 100, while keepRatio false sets the full 200.
		float ratio = keepRatio ? this.m_21223_() / Math.max(1.0F, this.m_21233_()) : 1.0F;
		maxHealth.m_22100_(SusanooDurability.maxHealth(eye, this.getSusanooPhase(), this.getSusanooProfile()));
		this.m_21153_(this.m_21233_() * ratio);
	}

	/** Fade of the hit flash at partialTick; 0 unless a subclass records impacts. */
	public float getSusanooImpactGlow(float partialTick) {
		return 0.0F;
	}

	protected double getMeleeReachDistance() {
		return 5.0D;
	}

	/** Largest horizontal speed per tick. */
	protected double getMotionClampLimit() {
		return 0.45D;
	}

	public float getSusanooProjectileScale() {
		return 1.0F;
	}

	public double getSusanooRangedChakraCost() {
		// Half the base upkeep: 5 at the default chakraUsage of 10.
		return this.chakraUsage * 0.5D;
	}

	public float getSusanooProjectileSpeed() {
		return 1.5F;
	}

	/** Mirrors what the owner holds; the base only hides the sword when the owner is empty-handed. */
	protected void showHeldWeapons() {
		LivingEntity owner = this.getOwnerPlayer();
		// Only hides the sword; nothing here shows it again.
		if (owner != null && owner.m_21205_().m_41619_() && this.shouldShowSword()) {
			this.setShowSword(false);
		}
	}

	/** Throws a magatama of the flame colour from the chest along (x, y, z). */
	public void attackEntityRanged(double x, double y, double z) {
		if (this.m_9236_().m_5776_()) {
			return;
		}
		this.createBullet(this.getSusanooProjectileScale());
		// createBullet may reuse a live held projectile; once shot it is forgotten, so the next
		// throw forms a new one.
		if (this.powerProjectile != null) {
			this.powerProjectile.shoot(x, y, z, this.getSusanooProjectileSpeed(), 0.0F, true);
			this.powerProjectile = null;
		}
	}

	public void createBullet(float size) {
		if (this.m_9236_().m_5776_()) {
			return;
		}
		// A missing or dead projectile is replaced by a new magatama in the current flame colour;
		// a live one is only rescaled.
		if (this.powerProjectile == null || !this.powerProjectile.m_6084_()) {
			this.powerProjectile = new EntitySusanooClothed.EntityMagatama(this, this.getFlameColor(), size);
			this.m_9236_().m_7967_(this.powerProjectile);
		} else {
			this.powerProjectile.setEntityScale(size);
		}
	}

	public void killBullet() {
		this.cancelPowerProjectile();
	}

	@Override
	public void m_6504_(LivingEntity target, float distanceFactor) {
		// Aims from this eye position to the target's; the vector is not normalised before shoot
		// receives it as a direction.
		Vec3 vec = target.m_20299_(1.0F).m_82546_(this.m_20299_(1.0F));
		this.attackEntityRanged(vec.f_82479_, vec.f_82480_, vec.f_82481_);
	}

	/** The upkeep: the owner pays chakraUsage, and the susanoo fades when they cannot. */
	protected void consumeChakra() {
		LivingEntity owner = this.getOwnerPlayer();
		// Creative owners and owners that are not players pay nothing; a failed payment discards
		// the susanoo at once.
		if (owner instanceof Player player && !player.m_7500_()
				&& !Chakra.pathway(player).consume(this.chakraUsage * this.getSusanooProfile().chakraUsageMultiplier())) {
			this.m_146870_();
		}
	}

	/** Pays for one power; false when the owner lacks the chakra. */
	public boolean consumeSusanooActionChakra(double cost) {
		LivingEntity owner = this.getOwnerPlayer();
		// Same exemptions as the upkeep, so owners that are not players, and creative owners,
		// always succeed.
		return !(owner instanceof Player player) || player.m_7500_()
				|| Chakra.pathway(player).consume(cost * this.getSusanooProfile().chakraUsageMultiplier());
	}

	public boolean isPowerHeld(int slot) {
		// Out-of-range slots read as not held, and the setters ignore them.
		return slot >= 0 && slot < this.powerHeld.length && this.powerHeld[slot];
	}

	public void setPowerHeld(int slot, boolean held) {
		if (slot >= 0 && slot < this.powerHeld.length) {
			this.powerHeld[slot] = held;
		}
	}

	public void beginPowerCooldown(int slot, int ticks) {
		if (slot >= 0 && slot < this.powerCooldownEnd.length) {
			// E.g. at age 100 with 40 ticks the end is 140, and getPowerCooldownTicks reads 40,
			// then counts down and stops at 0.
			this.powerCooldownEnd[slot] = this.f_19797_ + ticks;
		}
	}

	public int getPowerCooldownTicks(int slot) {
		return slot >= 0 && slot < this.powerCooldownEnd.length ? Math.max(0, this.powerCooldownEnd[slot] - this.f_19797_) : 0;
	}

	public boolean isPowerCoolingDown(int slot) {
		return this.getPowerCooldownTicks(slot) > 0;
	}

	/** Starts the short action pulse the renderer shows when a power is used. */
	public void startPowerAction() {
		this.f_19804_.m_135381_(ACTION_TICK, this.f_19797_);
	}

	public float getPowerActionProgress(float partialTick) {
		float age = this.f_19797_ + partialTick - this.f_19804_.m_135370_(ACTION_TICK);
		// Falls from 1 to 0 over 12 ticks: started at age 100 and read at 106 with partialTick 0,
		// it gives 1 - 6/12 = 0.5.
		return age < 0.0F || age > ACTION_TICKS ? 0.0F : 1.0F - age / ACTION_TICKS;
	}

	public boolean isPowerCharging() {
		return this.powerCharging;
	}

	public void setPowerCharging(boolean charging) {
		this.powerCharging = charging;
	}

	public void tickPowerCharge() {
		if (this.powerCharging) {
			// Counts only while charging; the count stays after charging stops until reset, launch
			// or cancel clears it.
			++this.powerChargeTicks;
		}
	}

	public int getPowerChargeTicks() {
		return this.powerChargeTicks;
	}

	public void resetPowerCharge() {
		this.powerChargeTicks = 0;
	}

	/** Forms (or rescales) the power projectile held before the chest. */
	public void createPowerProjectile(float scale, SusanooPower.Kind kind) {
		this.createBullet(scale);
	}

	public void launchPowerProjectile(Vec3 direction, float speed) {
		if (this.powerProjectile != null && this.powerProjectile.m_6084_()) {
			this.powerProjectile.shoot(direction.f_82479_, direction.f_82480_, direction.f_82481_, speed, 0.0F, true);
		}
		// Cleared even when no live projectile was held, together with the charge, so a launch
		// always ends the charging state.
		this.powerProjectile = null;
		this.powerCharging = false;
		this.powerChargeTicks = 0;
	}

	public void cancelPowerProjectile() {
		if (this.powerProjectile != null) {
			// The held projectile is discarded, not fired.
			this.powerProjectile.m_146870_();
			this.powerProjectile = null;
		}
		this.powerCharging = false;
		this.powerChargeTicks = 0;
	}

	public boolean isPowerGuarding() {
		return this.f_19804_.m_135370_(GUARDING);
	}

	public void setPowerGuarding(boolean guarding) {
		this.f_19804_.m_135381_(GUARDING, guarding);
	}

	public float getPowerGuardPressure() {
		return this.f_19804_.m_135370_(GUARD_PRESSURE);
	}

	public void setPowerGuardPressure(float pressure) {
		this.f_19804_.m_135381_(GUARD_PRESSURE, pressure);
	}

	/** A guard hit: the flame flashes, tinted by the adaptation colour. */
	public void pulsePowerImpact(int color) {
		this.f_19804_.m_135381_(IMPACT_COLOR, color);
		this.f_19804_.m_135381_(IMPACT_TICK, this.f_19797_);
	}

	public void pulsePowerImpact() {
		// Without an explicit tint the flash uses the current flame colour.
		this.pulsePowerImpact(this.getFlameColor());
	}

	public float getPowerImpactGlow(float partialTick) {
		float age = this.f_19797_ + partialTick - this.f_19804_.m_135370_(IMPACT_TICK);
		// Same shape as the action progress but over 10 ticks: 5 ticks after a pulse it reads 0.5.
		return age < 0.0F || age > IMPACT_TICKS ? 0.0F : Mth.m_14036_(1.0F - age / IMPACT_TICKS, 0.0F, 1.0F);
	}

	public int getPowerGuardAdaptationColor() {
		return this.f_19804_.m_135370_(IMPACT_COLOR);
	}

	/** Drops every held key, charge, projectile and guard. */
	public void clearPowerRuntime() {
		// Cooldowns and the playing animation are left as they are.
		java.util.Arrays.fill(this.powerHeld, false);
		this.cancelPowerProjectile();
		this.setPowerGuarding(false);
		this.setPowerGuardPressure(0.0F);
	}

	/** Plays authored animation action for the given ticks; the renderer restarts it once. */
	public void triggerSasukeAnimation(int action, int durationTicks) {
		this.f_19804_.m_135381_(ANIMATION, action);
		// The serial grows on every trigger, so even the same action replayed is seen as new.
		this.f_19804_.m_135381_(ANIMATION_SERIAL, this.f_19804_.m_135370_(ANIMATION_SERIAL) + 1);
		// At least one tick; the server tick resets the action to 0 once the age reaches this end.
		this.animationEnd = this.f_19797_ + Math.max(1, durationTicks);
	}

	public int getSasukeAnimationAction() {
		return this.f_19804_.m_135370_(ANIMATION);
	}

	/** True once for each new animation, so the controller restarts it. */
	public boolean consumeSasukeAnimationReset() {
		int serial = this.f_19804_.m_135370_(ANIMATION_SERIAL);
		// Each instance tracks its own last serial, so the first call after a change returns true
		// and later calls return false.
		boolean reset = serial != this.seenAnimationSerial;
		this.seenAnimationSerial = serial;
		return reset;
	}

	/** The owner's plain attack swings the susanoo's weapon at what the owner looks at. */
	public boolean tryStartSasukeBasicAttack(Player player) {
		// Refused while any authored animation is still playing, so swings cannot overlap.
		if (this.getSasukeAnimationAction() != 0) {
			return false;
		}
		this.triggerSasukeAnimation(1, 10);
		Vec3 start = player.m_20299_(1.0F);
		// The swing follows the player's line of sight from the eyes for the melee reach, 5 by
		// default.
		Vec3 end = start.m_82549_(player.m_20154_().m_82490_(this.getMeleeReachDistance()));
		// Candidates are gathered in the susanoo's box widened by the reach, then kept only if
		// alive and if their box grown by 0.5 meets that sight segment; the susanoo and the player
		// are left out.
		for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(this.getMeleeReachDistance()),
				e -> e != this && e != player && e.m_6084_() && e.m_20191_().m_82400_(0.5D).m_82371_(start, end).isPresent())) {
			// Each target is struck through the susanoo's own melee attack, so its attack damage
			// applies.
			this.m_7327_(target);
		}
		// True means the swing started, even when nothing was hit.
		return true;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (this.m_9236_().m_5776_()) {
			return;
		}
		// Resetting to action 0 lets tryStartSasukeBasicAttack start another swing.
		if (this.getSasukeAnimationAction() != 0 && this.f_19797_ >= this.animationEnd) {
			this.f_19804_.m_135381_(ANIMATION, 0);
		}
		if (this.f_19797_ % 20 == 0) {
			this.consumeChakra();
		}
		if (this.f_19797_ % 10 == 0) {
			this.showHeldWeapons();
		}
		Vec3 motion = this.m_20184_();
		double limit = this.getMotionClampLimit();
		double horizontal = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
		if (horizontal > limit) {
			// Scales x and z together so the direction is kept: motion (0.6, y, 0.8) has speed 1.0
			// and becomes (0.27, y, 0.36); vertical speed is untouched.
			this.m_20334_(motion.f_82479_ * limit / horizontal, motion.f_82480_, motion.f_82481_ * limit / horizontal);
		}
	}

	@Override
	public void m_142687_(net.minecraft.world.entity.Entity.RemovalReason reason) {
		// Cancelling first discards a held magatama together with the susanoo.
		this.cancelPowerProjectile();
		super.m_142687_(reason);
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		this.playerXp = tag.m_128459_("playerXp");
		// A missing slot reads as -1, matching the unset default.
		this.sourceEyeSlot = tag.m_128441_("sourceEyeSlot") ? tag.m_128451_("sourceEyeSlot") : -1;
		this.f_19804_.m_135381_(PROFILE, tag.m_128461_("susanooProfile"));
		// A colour is applied only when stored; otherwise the synced default stays.
		if (tag.m_128441_("flameColor")) {
			this.setFlameColor(tag.m_128451_("flameColor"));
		}
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		tag.m_128347_("playerXp", this.playerXp);
		tag.m_128405_("sourceEyeSlot", this.sourceEyeSlot);
		tag.m_128359_("susanooProfile", this.f_19804_.m_135370_(PROFILE));
		tag.m_128405_("flameColor", this.f_19804_.m_135370_(FLAME_COLOR));
	}
}
