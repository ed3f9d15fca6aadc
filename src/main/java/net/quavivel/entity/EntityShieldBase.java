package net.quavivel.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A summoned construct that shelters its summoner: the summoner rides it and may steer it,
 * projectiles from others that enter its protection box are stopped, and it falls apart when the
 * summoner is gone (or, unless told otherwise, when its last rider has left). Of the harmful
 * potion effects, only those listed in effectivePotions touch it.
 */
public abstract class EntityShieldBase extends PathfinderMob {
	/**
	 * Written to and read from the save, so the summoner can be found again after a reload.
	 */
	@Nullable
	private UUID summonerId;
	/**
	 * Filled lazily by getSummoner; after a load it stays null until an entity with summonerId is
	 * found in a server level.
	 */
	@Nullable
	private LivingEntity summoner;
	/** Removed as soon as its last passenger has left it. */
	protected boolean dieOnNoPassengers = true;
	/**
	 * Stays true once the shield has carried anyone, so a shield that has never been ridden is not
	 * removed for having no passenger.
	 */
	private boolean hadPassenger;
	/** The only effects that can be applied to this shield. */
	protected final List<MobEffect> effectivePotions = new ArrayList<>();
	private boolean ownerCanSteer;
	private float steerSpeed;
	/**
	 * The age test in m_8119_ uses >, so Integer.MAX_VALUE never triggers it and means no limit.
	 */
	private int lifeSpan = Integer.MAX_VALUE;

	public EntityShieldBase(EntityType<? extends EntityShieldBase> type, Level level) {
		super(type, level);
		this.f_21364_ = 0;
	}

	/**
	 * Starts where the summoner stands, with its yaw and a level pitch.
	 */
	public EntityShieldBase(EntityType<? extends EntityShieldBase> type, LivingEntity summoner) {
		this(type, summoner.m_9236_());
		this.setSummoner(summoner);
		this.m_7678_(summoner.m_20185_(), summoner.m_20186_(), summoner.m_20189_(), summoner.m_146908_(), 0.0F);
	}

	/**
	 * Same start as above, then moved to (x, y, z); the summoner's yaw is kept.
	 */
	public EntityShieldBase(EntityType<? extends EntityShieldBase> type, LivingEntity summoner, double x, double y, double z) {
		this(type, summoner);
		this.m_6034_(x, y, z);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.m_21552_()
				.m_22268_(Attributes.f_22276_, 100.0D)
				.m_22268_(Attributes.f_22279_, 0.0D)
				.m_22268_(Attributes.f_22278_, 1.0D)
				.m_22268_(Attributes.f_22284_, 10.0D)
				.m_22268_(Attributes.f_22281_, 0.0D);
	}

	/**
	 * On the client, or while the summoner is not present in this level, this returns null even
	 * though summonerId is set.
	 */
	@Nullable
	public LivingEntity getSummoner() {
		if (this.summoner == null && this.summonerId != null && this.m_9236_() instanceof ServerLevel level
				&& level.m_8791_(this.summonerId) instanceof LivingEntity living) {
			this.summoner = living;
		}
		return this.summoner;
	}

	/**
	 * Keeps the cached entity and its id in step; null clears both.
	 */
	protected void setSummoner(@Nullable LivingEntity entity) {
		this.summoner = entity;
		this.summonerId = entity != null ? entity.m_20148_() : null;
	}

	/**
	 * Compares ids, so the summoner is recognised before it has been cached again. Null, or a
	 * shield with no summoner id, gives false.
	 */
	public boolean isSummoner(@Nullable Entity entity) {
		return entity != null && entity.m_20148_().equals(this.summonerId);
	}

	/** Lets the rider steer the shield at the given speed. */
	public void setOwnerCanSteer(boolean canSteer, float speed) {
		this.ownerCanSteer = canSteer;
		this.steerSpeed = speed;
	}

	public boolean canBeSteered() {
		return this.ownerCanSteer;
	}

	/** The shield falls apart once it has existed this many ticks. */
	public void setLifeSpan(int ticks) {
		this.lifeSpan = ticks;
	}

	/** While steered, the shield faces where its rider looks. */
	protected void turnBodyAndHead(Entity entity) {
		this.m_146922_(entity.m_146908_());
		// Half the rider's pitch, so the shield tilts less than the rider's view.
		this.m_146926_(entity.m_146909_() * 0.5F);
		// Body and head take the same yaw, so the whole shield turns at once.
		this.f_20883_ = this.m_146908_();
		this.f_20885_ = this.m_146908_();
	}

	/** The space in which foreign projectiles are stopped. */
	protected AABB getRiderProtectionBox() {
		// Defaults to the shield's own box; subclasses may return a larger one.
		return this.m_20191_();
	}

	/** Helpful effects take hold; harmful ones only when listed in effectivePotions. */
	@Override
	public boolean m_7301_(MobEffectInstance effect) {
		return effect.m_19544_().m_19486_() || this.effectivePotions.contains(effect.m_19544_());
	}

	@Override
	@Nullable
	public LivingEntity m_6688_() {
		// Only a living passenger from m_146895_ drives; anything else gives null.
		return this.m_146895_() instanceof LivingEntity living ? living : null;
	}

	/**
	 * Only a player rider steers, and only while steering is allowed. The rider's two input
	 * components replace x and z, and the vertical part of the travel vector is kept.
	 */
	@Override
	public void m_7023_(Vec3 travelVector) {
		LivingEntity rider = this.m_6688_();
		if (this.canBeSteered() && rider instanceof Player) {
			this.turnBodyAndHead(rider);
			this.f_19859_ = this.m_146908_();
			// Applied every tick before moving, so a new speed from setOwnerCanSteer holds from
			// the next tick.
			this.m_7910_(this.steerSpeed);
			super.m_7023_(new Vec3(rider.f_20900_, travelVector.f_82480_, rider.f_20902_));
		} else {
			super.m_7023_(travelVector);
		}
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// Removal and projectile stopping run on the server only.
		if (this.m_9236_().m_5776_()) {
			return;
		}
		LivingEntity owner = this.getSummoner();
		// |= keeps the flag set after the last rider has left.
		this.hadPassenger |= this.m_20160_();
		// The shield is removed when any one holds: it is older than lifeSpan; it has a summoner
		// id whose entity is not found (for example, not loaded) or is dead; or dieOnNoPassengers
		// is set and a shield that was ridden is now empty. With no summoner id the middle test is
		// skipped. A removed shield stops no projectiles that tick.
		if (this.f_19797_ > this.lifeSpan || this.summonerId != null && (owner == null || !owner.m_6084_())
				|| this.dieOnNoPassengers && this.hadPassenger && !this.m_20160_()) {
			this.m_146870_();
			return;
		}
		// Projectiles with no owner are always stopped. Those owned by the summoner or by the
		// shield itself pass through.
		for (Projectile projectile : this.m_9236_().m_6443_(Projectile.class, this.getRiderProtectionBox(),
				p -> p.m_19749_() == null || !this.isSummoner(p.m_19749_()) && p.m_19749_() != this)) {
			// Motion is zeroed before removal.
			projectile.m_20256_(Vec3.f_82478_);
			projectile.m_146870_();
		}
	}

	@Override
	public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) {
		// Hits from the summoner, or from any attacker for which m_20363_ holds, do nothing.
		// Damage that has no attacker still goes through.
		Entity attacker = source.m_7639_();
		if (attacker != null && (this.isSummoner(attacker) || this.m_20363_(attacker))) {
			return false;
		}
		return super.m_6469_(source, amount);
	}

	@Override
	public boolean m_6094_() {
		return false;
	}

	@Override
	public boolean m_6785_(double distanceToClosestPlayer) {
		return false;
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		// With no stored id the shield keeps no summoner, so the summoner test in m_8119_ never
		// removes it.
		if (tag.m_128403_("summonerUUID")) {
			this.summonerId = tag.m_128342_("summonerUUID");
		}
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		// Written only when there is a summoner, matching the check on load.
		if (this.summonerId != null) {
			tag.m_128362_("summonerUUID", this.summonerId);
		}
	}
}
