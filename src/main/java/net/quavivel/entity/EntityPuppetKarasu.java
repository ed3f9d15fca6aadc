/*
 * Defines a puppet that fights for its owner, keeping a fixed offset from it through the base
 * class. Targets are chosen in three ways: a command, whatever living entity the owner is looking
 * at, or else the nearest hostile monster. Once it has a target, the puppet fires senbon bursts
 * from range and also runs a timed melee phase. Four counters are decremented in the server-side
 * update method and carry this behaviour between calls. Two synced flags, mouth open and knives
 * out, carry its visible state.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureUtils;

public class EntityPuppetKarasu extends EntityPuppet.Base {
	/**
	 * Set true by a senbon burst and cleared once mouthOpenTicks runs out.
	 */
	private static final EntityDataAccessor<Boolean> MOUTH_OPEN = SynchedEntityData.<Boolean>m_135353_(EntityPuppetKarasu.class, EntityDataSerializers.f_135035_);
	/**
	 * True while the puppet has a live target; commandTarget(null) and the idle branch reset it.
	 */
	private static final EntityDataAccessor<Boolean> KNIVES_OUT = SynchedEntityData.<Boolean>m_135353_(EntityPuppetKarasu.class, EntityDataSerializers.f_135035_);
	private static final Vec3 OFFSET_TO_OWNER = new Vec3(1.6D, 0.5D, 3.0D);

	/**
	 * meleeTime gates the melee goal, and every command, shot or attack renews it to 80. Only
	 * meleeTime is written to and read from the compound, so the other three counters restart at 0
	 * after a load.
	 */
	private int meleeTime, rangedCooldown, mouthOpenTicks, targetScanCooldown;

	public EntityPuppetKarasu(EntityType<? extends EntityPuppetKarasu> entity, Level world) {
		super(entity, world);
		this.m_20011_(this.m_20191_().m_82400_(0D));
	}

	/**
	 * A player who fails canPlayerUseJutsu gets an ownerless puppet. Its automatic targeting then
	 * finds nothing, and its bursts do nothing, because the look target, the hostile search and
	 * shootSenbonBurst all need an owner.
	 */
	public EntityPuppetKarasu(LivingEntity owner) {
		this(ModEntities.PUPPET_KARASU.get(), owner.m_9236_());

		// players only become owner if they are allowed to use jutsu
		if (!(owner instanceof Player player) || canPlayerUseJutsu(player))
			this.setOwner(owner);
		
		// spawn just in front of the owner
		Vec3 forward = owner.m_20252_(1F);
		// Places the puppet one block above the owner's feet, shifted by the horizontal part of
		// the owner's facing vector, with the owner's yaw and a pitch of 0.
		this.m_7678_(owner.m_20185_() + forward.f_82479_, owner.m_20186_() + 1D, owner.m_20189_() + forward.f_82481_, owner.m_146908_(), 0F);
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Follow range is also the reach limit in findNearestHostile, but that search box only
		// extends 16 horizontally and 8 vertically.
		return PathfinderMob.m_21552_()
			.m_22268_(Attributes.f_22276_, 100D) // max health
			.m_22268_(Attributes.f_22277_, 48D)  // follow range, target acquisition range
			.m_22268_(Attributes.f_22280_, 1D)   // flying speed
			.m_22268_(Attributes.f_22279_, 0.38D)// movement speed
			.m_22268_(Attributes.f_22281_, 10D); // attack damage
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();

		this.f_19804_.m_135372_(MOUTH_OPEN, false);
		this.f_19804_.m_135372_(KNIVES_OUT, false);
	}

	@Override
	protected void m_8099_() {
		super.m_8099_();
		
		// melee attacks only happen while the melee phase is active
		this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 2D, true) {
			@Override
			public boolean m_8036_() {
				return meleeTime > 0 && super.m_8036_();
			}

			@Override
			public boolean m_8045_() {
				return meleeTime > 0 && super.m_8045_();
			}
		});
	}

	@Override
	protected Vec3 getOffsetToOwner() {
		return OFFSET_TO_OWNER;
	}

	public boolean isMouthOpen() {
		return this.f_19804_.m_135370_(MOUTH_OPEN);
	}

	private void setMouthOpen(boolean state) {
		this.f_19804_.m_135381_(MOUTH_OPEN, state);
	}

	public boolean isKnivesOut() {
		return this.f_19804_.m_135370_(KNIVES_OUT);
	}

	private void setKnivesOut(boolean state) {
		this.f_19804_.m_135381_(KNIVES_OUT, state);
	}

	/**
	 * Clearing the target leaves meleeTime untouched, so any remaining melee phase simply runs
	 * down.
	 */
	public void commandTarget(@Nullable LivingEntity target) {
		// can't target your owner
		if (target == null || target == this.getOwner()) {
			this.m_6710_(null);
			this.setKnivesOut(false);
		} else {
			// set new attack target
			this.m_6710_(target);

			// show the knives while attacking
			this.setKnivesOut(true);

			// start the melee phase
			this.meleeTime = 80;
		}
	}
	
	@Override
	public boolean m_6779_(LivingEntity target) {
		return target != this.getOwner() && super.m_6779_(target);
	}

	@Override
	public void m_8107_() {
		super.m_8107_();

		LivingEntity target = this.m_5448_();

		// this is performed on the server
		if (!this.m_9236_().m_5776_()) {
			// target the same thing as the owner is looking at
			// or search for nearby mobs to target
			if (target == null) {
				// This returns non-null only on every tenth tick count. Because a found look
				// target skips the scan, the scan cooldown does not decrease on those updates.
				if ((target = this.getOwnerLookTarget()) != null) {
					this.commandTarget(target);
				} else if (--this.targetScanCooldown <= 0) {
					this.targetScanCooldown = 10;
		
					if ((target = this.findNearestHostile()) != null)
						this.commandTarget(target);
				}
			}

			// drop dead targets and the owner
			if (target != null && (!target.m_6084_() || target == this.getOwner())) {
				this.commandTarget(null);
				target = null;
			}

			// attack!
			if (target != null) {
				this.setKnivesOut(true);

				// looking at target
				this.m_21563_().m_24960_(target, 45F, 45F);

				// The cooldown is decremented before the distance checks, so it keeps dropping
				// below zero while the target stays within 3.5. A burst then fires as soon as the
				// target is between 3.5 and 18 away. After a shot sets the cooldown to 20, the
				// next burst comes 21 updates later at the earliest.
				if (this.rangedCooldown-- <= 0 && this.m_20270_(target) > 3.5F && this.m_20270_(target) <= 18.0F && this.m_142582_(target)) {
					this.shootSenbonBurst(target);

					this.rangedCooldown = 20;
					this.meleeTime = 80;
				}

			// not attacking
			} else {
				this.setKnivesOut(false);
				// This also lifts a negative cooldown back to 0. For example, -5 becomes max(0,
				// -6) = 0.
				this.rangedCooldown = Math.max(0, this.rangedCooldown - 1);
			}
			
			// melee phase runs out
			if (this.meleeTime > 0)
				--this.meleeTime;

			// mouth closes
			if (this.mouthOpenTicks > 0 && --this.mouthOpenTicks == 0)
				this.setMouthOpen(false);
		}
	}

	@Nullable
	private LivingEntity findNearestHostile() {
		LivingEntity owner = this.getOwner();
		if (owner == null)
			return null;
		// skip the owner, its allies and this puppet
		return this.m_9236_().m_45963_(Monster.class, TargetingConditions.m_148352_()
			.m_26883_(this.m_21133_(Attributes.f_22277_))
			.m_26888_(e -> e != owner && !e.m_7307_(owner) && !e.equals(this)),
				this, this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_20191_().m_82377_(16.0D, 8.0D, 16.0D));
	}
	
	@Nullable
	private LivingEntity getOwnerLookTarget() {
		LivingEntity owner = this.getOwner();
		// spotting target is done every 10 ticks
		if (owner != null && this.f_19797_ % 10 == 0) {
			// Casts from the owner out to 50, passing this puppet so it is excluded from the hit.
			HitResult result = ProcedureUtils.objectEntityLookingAt(owner, 50D, 3D, this);

			if (result instanceof EntityHitResult entityHit)
				if (entityHit.m_82443_() instanceof LivingEntity target && target != owner && target != this)
					return target;

			return null;
		}

		return null;
	}

	/**
	 * Without an owner this returns immediately, but the caller still resets rangedCooldown and
	 * meleeTime.
	 */
	private void shootSenbonBurst(LivingEntity target) {
		LivingEntity owner = this.getOwner();
		if (owner == null)
			return;

		// throwing senbon
		this.setMouthOpen(true);
		this.mouthOpenTicks = 8;

		// play throwing sound
		SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("quavivel:senbon"));
		if (sound != null)
			this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
					sound, SoundSource.HOSTILE, 1F, 1F / (this.m_217043_().m_188501_() * 0.5F + 1F) + 0.5F);

		// deal damage
		for (int i = 0; i < 8; i++) {
			// The target's f_19802_ is zeroed before each of the eight calls, each dealing 0.75
			// damage, for a total of 6 if every call is applied.
			target.f_19802_ = 0;
			target.m_6469_(ItemJutsu.causeJutsuDamage(this, owner), 0.75F);
		}
	}
	
	@Override
	public boolean m_6469_(DamageSource source, float damage) {
		boolean result = super.m_6469_(source, damage);

		// vanish in smoke on death
		if (result && !this.m_9236_().m_5776_() && this.m_21223_() <= 0F)
			ProcedureUtils.poofWithSmoke(this);

		return result;
	}

	@Override
	public void m_7380_(CompoundTag compound) {
		super.m_7380_(compound);
		// Saving meleeTime lets a reloaded puppet resume its melee phase.
		compound.m_128405_("meleeTime", this.meleeTime);
	}

	@Override
	public void m_7378_(CompoundTag compound) {
		super.m_7378_(compound);
		this.meleeTime = compound.m_128451_("meleeTime");
	}

	@Override
	public boolean m_7327_(Entity target) {
		// every attack resets the melee phase
		this.meleeTime = 80;
		return super.m_7327_(target);
	}
}
