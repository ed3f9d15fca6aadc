/*
 * Strikes a targeted creature after a short delay. The entity rides on the target, sending spark
 * particles above it each server tick. Once its age reaches CHARGE, it hurts everything within two
 * blocks of the target's box except the caster, draws a column of sparks, spawns an effect and
 * discards itself. It is discarded early if the caster is unset or the target is gone or dead. The
 * callback spawns it at any targetable creature the caster looks at within 30 blocks.
 */
package net.quavivel.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureUtils;

/**
 * Lightning dispatch (inton): yin lightning gathers over the foe for half a second, then falls on
 * it and everyone close by, hurting them and leaving them stunned for a moment.
 */
public class EntityIntonRaiha extends Entity implements ItemJutsu.IJutsu {
	/**
	 * Ticks before the strike: 10 ticks is half a second.
	 */
	private static final int CHARGE = 10;
	private LivingEntity user;
	private LivingEntity target;
	private float damage = 8.0F;

	public EntityIntonRaiha(EntityType<? extends EntityIntonRaiha> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
		this.m_20242_(true);
	}

	public EntityIntonRaiha(LivingEntity user, LivingEntity target, float power) {
		this(ModEntities.INTON_RAIHA.get(), user.m_9236_());
		this.user = user;
		this.target = target;
		// Power 0 gives 6 damage and power 5 gives 16.
		this.damage = 6.0F + power * 2.0F;
		this.m_20359_(target);
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.INTON;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// Logic and particles run only in a server level; clients just see the entity.
		if (!(this.m_9236_() instanceof ServerLevel level))
			return;
		if (this.user == null || this.target == null || !this.target.m_6084_()) {
			this.m_146870_();
			return;
		}
		// Follows the target, so the strike lands where it now stands.
		this.m_20359_(this.target);
		// Five sparks, three blocks over the target.
		level.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_() + 3.0D, this.m_20189_(), 5, 0.5D, 0.2D, 0.5D, 0.0D);
		if (this.f_19797_ < CHARGE)
			return;
		for (LivingEntity struck : level.m_6443_(LivingEntity.class, this.target.m_20191_().m_82400_(2.0D),
				e -> e != this.user && ItemJutsu.canTarget(e))) {
			// Resetting the hurt cooldown lets the strike land even on a creature that was just
			// hit.
			struck.f_19802_ = 0;
			struck.m_6469_(ItemJutsu.causeJutsuDamage(this, this.user), this.damage);
			struck.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 5, false, false));
		}
		// Spark bursts every half block over six blocks, 12 in all.
		for (double y = this.m_20186_(); y < this.m_20186_() + 6.0D; y += 0.5D)
			level.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), y, this.m_20189_(), 3, 0.1D, 0.1D, 0.1D, 0.0D);
		EntitySpecialEffect.spawn(level, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(), 3.0F);
		// It strikes once and is gone.
		this.m_146870_();
	}

	@Override
	protected void m_8097_() {
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
	}

	/** Strikes the foe the caster looks at within 30 blocks. */
	public static class Jutsu implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			// Success needs a targetable creature within 30 blocks of the look and the new entity
			// being accepted; the entity's tick then skips the client copy.
			return ProcedureUtils.objectEntityLookingAt(entity, 30.0D) instanceof EntityHitResult hit
					&& hit.m_82443_() instanceof LivingEntity target && ItemJutsu.canTarget(target)
					&& entity.m_9236_().m_7967_(new EntityIntonRaiha(entity, target, power));
		}

		@Override
		public float getPowerupDelay() {
			return 20.0F;
		}

		@Override
		public float getMaxPower() {
			return 5.0F;
		}
	}
}
