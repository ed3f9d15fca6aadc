/*
 * Seals a foe for DURATION ticks, storing the health it loses, and then strikes it once with that
 * store. On both sides, each tick moves the seal onto its target. Only the server counts damage,
 * and it discards the seal when the target is gone or dead, which releases nothing. Healing is
 * never subtracted, so only health drops add to the store.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureUtils;

/**
 * Big bang seal: a seal set on a foe that stores up every blow the foe takes while it burns, then
 * releases all of it at once.
 */
public class EntityBigbang extends Entity implements ItemJutsu.IJutsu {
	private static final EntityDataAccessor<Integer> TARGET = SynchedEntityData.m_135353_(EntityBigbang.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Float> POWER = SynchedEntityData.m_135353_(EntityBigbang.class, EntityDataSerializers.f_135029_);
	private static final int DURATION = 220;
	@Nullable
	private LivingEntity caster;
	/**
	 * -1 means no baseline yet. The first server tick only records health, so damage from before
	 * the seal is not counted.
	 */
	private float lastHealth = -1.0F;

	public EntityBigbang(EntityType<? extends EntityBigbang> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
		this.m_20242_(true);
	}

	public EntityBigbang(LivingEntity caster, LivingEntity target) {
		this(ModEntities.BIGBANG.get(), caster.m_9236_());
		this.caster = caster;
		this.f_19804_.m_135381_(TARGET, target.m_19879_());
		this.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
	}

	@Override
	protected void m_8097_() {
		this.f_19804_.m_135372_(TARGET, -1);
		this.f_19804_.m_135372_(POWER, 0.0F);
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.NINJUTSU;
	}

	@Nullable
	public LivingEntity getTargetEntity() {
		// Null when the synced id is still -1 or names no living entity.
		return this.m_9236_().m_6815_(this.f_19804_.m_135370_(TARGET)) instanceof LivingEntity living ? living : null;
	}

	/** Damage stored so far. */
	public float getAccumulatedPower() {
		return this.f_19804_.m_135370_(POWER);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		LivingEntity target = this.getTargetEntity();
		if (target != null) {
			this.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
		}
		// The client only follows the target; counting and release happen on the server.
		if (this.m_9236_().m_5776_()) {
			return;
		}
		if (target == null || !target.m_6084_()) {
			this.m_146870_();
			return;
		}
		float health = target.m_21223_();
		if (this.lastHealth >= 0.0F && health < this.lastHealth) {
			// Example: the target falls from 20 to 14, heals to 16, then falls to 12. The store
			// becomes 6 + 4 = 10, and the release deals 10 × 2 + 10 = 30.
			this.f_19804_.m_135381_(POWER, this.getAccumulatedPower() + (this.lastHealth - health));
		}
		this.lastHealth = health;
		if (this.f_19797_ >= DURATION) {
			// Clearing the hurt cooldown lets the release land even if the target was just hit.
			target.f_19802_ = 0;
			target.m_6469_(ItemJutsu.causeJutsuDamage(this, this.caster), this.getAccumulatedPower() * 2.0F + 10.0F);
			this.m_146870_();
		}
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		// Only the stored damage is written to and read from the tag; lastHealth starts over at -1
		// after a load.
		this.f_19804_.m_135381_(POWER, tag.m_128457_("power"));
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		tag.m_128350_("power", this.getAccumulatedPower());
	}

	/** Sets the seal on the foe the caster touches (within 4 blocks). */
	public static class Jutsu implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			HitResult hit = ProcedureUtils.objectEntityLookingAt(entity, 4.0D);
			// Fails, spawning nothing, unless the caster is looking at a living entity within 4
			// blocks.
			return hit instanceof EntityHitResult entityHit && entityHit.m_82443_() instanceof LivingEntity target
					&& entity.m_9236_().m_7967_(new EntityBigbang(entity, target));
		}
	}
}
