/*
 * Attaches an entity to a living target and keeps it at the target's mid-height each tick,
 * removing itself on the server once the target is gone or dead. Outside code arms it with
 * setExplosion: the target is then held at a fixed point while clients draw a smoke column, and 60
 * ticks in the server fires a spherical block explosion plus area damage and knockback, then
 * disarms. Only the explosion size is synced, so each client derives its own start tick and point
 * from that size. The nested Jutsu callback spawns one entity targeting the caster itself and
 * records its id in the caster's persistent data.
 */
package net.quavivel.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.quavivel.Particles;
import net.quavivel.event.EventSphericalExplosion;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureAoeCommand;
import net.quavivel.procedure.ProcedureUtils;

public class EntityFury extends Entity implements ItemJutsu.IJutsu {
	/**
	 * Synced explosion size: 0 means idle, and it is the only explosion state clients receive.
	 */
	private static final EntityDataAccessor<Float> EXPLOSION_SIZE = SynchedEntityData.m_135353_(EntityFury.class, EntityDataSerializers.f_135029_);
	private static final String TARGET_UUID = "TargetUUID";
	public static final float MIN_EXPLOSION = 20F;
	public static final float MAX_EXPLOSION = 100F;
	public static final ItemJutsu.JutsuEnum JUTSUENUM = new ItemJutsu.JutsuEnum(11, "fury", 'S', 30.0,
			new Jutsu());
	/**
	 * The reference is a per-session cache, while the UUID is what gets saved and lets getTarget
	 * find the target again after a reload.
	 */
	private UUID targetUuid;
	private LivingEntity target;
	/**
	 * Tick count at arming, with 0 meaning no explosion is running.
	 */
	private int explosionStart;
	private double explosionX, explosionY, explosionZ;

	public EntityFury(EntityType<? extends EntityFury> type, Level level) {
		super(type, level);
		this.m_20242_(true); // no gravity
		f_19794_ = true; // no physics
	}

	public EntityFury(Level level) {
		this(ModEntities.FURY.get(), level);
	}

	/**
	 * Starts at the target's feet; the first tick lifts it to mid-height.
	 */
	public EntityFury(LivingEntity targetIn) {
		this(targetIn.m_9236_());
		this.setTarget(targetIn);
		this.m_6034_(targetIn.m_20185_(), targetIn.m_20186_(), targetIn.m_20189_());
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.NINJUTSU;
	}

	protected void m_8097_() {
		this.f_19804_.m_135372_(EXPLOSION_SIZE, 0F);
	}

	private void setTarget(LivingEntity targetIn) {
		this.target = targetIn;
		this.targetUuid = targetIn.m_20148_();
	}

	/**
	 * The cached reference is used while it is alive and not removed; otherwise the UUID is
	 * resolved again. A target found by UUID is not checked for being alive here, but the tick
	 * discards the entity in that case.
	 */
	@Nullable
	public LivingEntity getTarget() {
		if (this.target != null && this.target.m_6084_() && !this.target.m_213877_())
			return this.target;
		if (this.targetUuid != null) {
			Entity e = ProcedureUtils.getEntityFromUUID(this.m_9236_(), this.targetUuid);
			if (e instanceof LivingEntity) {
				this.target = (LivingEntity) e;
				return this.target;
			}
		}
		return null;
	}

	/**
	 * Sizes below 20 disarm, which is how the tick ends an explosion with setExplosion(0). Larger
	 * sizes fix the target's current feet position as the blast point and clamp, so 150 becomes
	 * 100. With no target the call changes nothing.
	 */
	public void setExplosion(float size) {
		if (size < MIN_EXPLOSION) {
			this.explosionStart = 0;
			this.f_19804_.m_135381_(EXPLOSION_SIZE, 0F);
		} else {
			LivingEntity target = this.getTarget();
			if (target == null)
				return;
			this.explosionStart = this.f_19797_;
			this.explosionX = target.m_20185_();
			this.explosionY = target.m_20186_();
			this.explosionZ = target.m_20189_();
			this.f_19804_.m_135381_(EXPLOSION_SIZE, Math.min(size, MAX_EXPLOSION));
		}
	}

	public float getExplosionSize() {
		return this.f_19804_.m_135370_(EXPLOSION_SIZE);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		LivingEntity target = this.getTarget();
		// Only the server knows the target; a client follows the synced position.
		if (!this.m_9236_().m_5776_() && (target == null || !target.m_6084_())) {
			this.m_146870_();
			return;
		}
		if (target != null)
			this.m_6034_(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_());
		if (this.m_9236_().m_5776_()) {
			// Only the size is synced, so the client takes its own start tick from it, and the
			// point from its own position on the target.
			if (this.getExplosionSize() <= 0F) {
				this.explosionStart = 0;
			} else if (this.explosionStart == 0) {
				this.explosionStart = this.f_19797_;
				this.explosionX = this.m_20185_();
				this.explosionY = this.m_20186_();
				this.explosionZ = this.m_20189_();
			}
		}
		if (this.explosionStart > 0) {
			int explosionTicks = this.f_19797_ - this.explosionStart;
			float size = this.getExplosionSize();
			// Size 50 gives a duration of 140 ticks, so the server disarms once more than 200
			// ticks have passed since arming.
			int duration = (int) (size * 2) + 40;
			if (this.m_9236_().m_5776_()) {
				if (explosionTicks < 120) {
					for (int i = 0; i < 25; i++) {
						Particles.spawnParticle(this.m_9236_(), Particles.Types.SMOKE, this.explosionX + (this.f_19796_.m_188501_() - 0.5F) * 2F,
								this.explosionY, this.explosionZ + (this.f_19796_.m_188501_() - 0.5F) * 2F, 1, 0, 0, 0,
								0, 2 + this.f_19796_.m_188501_() * 30, 0, new int[]{0x60FFFFFF, 100 + this.f_19796_.m_188503_(101), 6, 240});
					}
				}
			} else {
				// Holding the target at the stored point for 120 ticks keeps it inside the blast
				// at tick 60.
				if (explosionTicks < 120)
					target.m_6021_(this.explosionX, this.explosionY, this.explosionZ);
				if (explosionTicks == 60) {
					// Size 50 gives radius 26 and size 51 gives ceil(25.5) + 1 = 27.
					int radius = (int) Math.ceil(size / 2) + 1;
					if (this.m_9236_() instanceof ServerLevel) {
						new EventSphericalExplosion(this.m_9236_(), null,
								(int) Math.floor(this.explosionX), (int) Math.floor(this.explosionY), (int) Math.floor(this.explosionZ),
								radius, 0);
					}
					// The fourth argument is 0 for sizes above 99 and 2 otherwise. Damage is six
					// times the size, so size 50 deals 300.
					ProcedureAoeCommand.set(this.m_9236_(), this.explosionX, this.explosionY, this.explosionZ,
							(size > MAX_EXPLOSION - 1 ? 0 : 2), radius).damageEntities(ItemJutsu.causeJutsuDamage(this, target), size * 6F).knockback(1.5F);
				} else if (explosionTicks > duration + 60) {
					// Disarming also syncs size 0, so clients reset too; the entity stays alive
					// while its target does.
					this.setExplosion(0);
				}
			}
		}
	}

	@Override
	protected void m_7378_(CompoundTag compound) {
		// The target reference is not restored here; getTarget resolves it from the UUID when it
		// is first needed.
		if (compound.m_128403_(TARGET_UUID))
			this.targetUuid = compound.m_128342_(TARGET_UUID);
		this.explosionStart = compound.m_128451_("ExplosionStart");
		this.explosionX = compound.m_128459_("ExplosionX");
		this.explosionY = compound.m_128459_("ExplosionY");
		this.explosionZ = compound.m_128459_("ExplosionZ");
		this.f_19804_.m_135381_(EXPLOSION_SIZE, compound.m_128457_("ExplosionSize"));
	}

	@Override
	protected void m_7380_(CompoundTag compound) {
		if (this.targetUuid != null)
			compound.m_128362_(TARGET_UUID, this.targetUuid);
		compound.m_128405_("ExplosionStart", this.explosionStart);
		compound.m_128347_("ExplosionX", this.explosionX);
		compound.m_128347_("ExplosionY", this.explosionY);
		compound.m_128347_("ExplosionZ", this.explosionZ);
		compound.m_128350_("ExplosionSize", this.getExplosionSize());
	}

	public static class Jutsu implements ItemJutsu.IJutsuCallback {
		private static final String ID_KEY = "FuryEntityIdKey";

		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			if (entity.m_9236_().m_5776_())
				return true;
			// Only one entity per caster: any live one is discarded before the new one spawns.
			EntityFury old = this.getJutsuEntity(entity);
			if (old != null)
				old.m_146870_();
			EntityFury ec = new EntityFury(entity);
			if (entity.m_9236_().m_7967_(ec)) {
				// The id is only stored when spawning succeeds. A missing key reads as 0, which
				// getJutsuEntity treats as no entity.
				entity.getPersistentData().m_128405_(ID_KEY, ec.m_19879_());
				return true;
			}
			return false;
		}

		@Override
		public boolean isActivated(LivingEntity entity) {
			return this.getJutsuEntity(entity) != null;
		}

		@Nullable
		public EntityFury getJutsuEntity(LivingEntity entity) {
			int id = entity.getPersistentData().m_128451_(ID_KEY);
			Entity e = id > 0 ? entity.m_9236_().m_6815_(id) : null;
			// Entity ids are only valid for the current session, so a stale or reused id counts
			// only if it names a live entity of this class.
			return e instanceof EntityFury && e.m_6084_() ? (EntityFury) e : null;
		}

		@Override
		public void deactivate(LivingEntity entity) {
			EntityFury fury = this.getJutsuEntity(entity);
			if (fury != null)
				fury.m_146870_();
			// The key is cleared even when no live entity was found, so a stale id does not
			// linger.
			entity.getPersistentData().m_128473_(ID_KEY);
		}
	}
}
