/*
 * A bind entity is placed on its target. Each server tick it pulls the target back onto itself,
 * zeroes the target's motion and renews a short, strong slowness. It squeezes for 1 damage every
 * 20 ticks and puffs particles every 5. Once its tick count passes DURATION, it lands a crush hit
 * scaled by power and removes itself. user and target are not saved, so a bind loaded from disk
 * removes itself on its first server tick.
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
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureUtils;

/**
 * Sand binding coffin (magnet release): sand wraps the foe and holds it where it stands,
 * squeezing it each second; after three seconds the coffin is crushed shut (sand burial).
 */
public class EntitySandBind extends Entity implements ItemJutsu.IJutsu {
	private static final int DURATION = 60;
	private LivingEntity user;
	private LivingEntity target;
	private float crushDamage = 10.0F;

	public EntitySandBind(EntityType<? extends EntitySandBind> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
		this.m_20242_(true);
	}

	public EntitySandBind(LivingEntity user, LivingEntity target, float power) {
		this(ModEntities.SAND_BIND.get(), user.m_9236_());
		this.user = user;
		this.target = target;
		// Power 1 gives 10 crush damage, and the maximum power of 4 gives 25.
		this.crushDamage = 5.0F + power * 5.0F;
		// It starts exactly on the target, so the target is pinned where it stood.
		this.m_20359_(target);
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.JITON;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (this.m_9236_().m_5776_())
			return;
		if (this.user == null || this.target == null || !this.target.m_6084_()) {
			this.m_146870_();
			return;
		}
		// Teleporting the target onto the bind every tick undoes any movement from knockback or
		// its own input.
		this.target.m_6021_(this.m_20185_(), this.m_20186_(), this.m_20189_());
		this.target.m_20256_(Vec3.f_82478_);
		// The effect lasts only 5 ticks but is renewed every tick, so it wears off shortly after
		// the bind is gone.
		this.target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 10, false, false));
		if (this.f_19797_ % 20 == 0)
			this.target.m_6469_(ItemJutsu.causeJutsuDamage(this, this.user), 1.0F);
		if (this.m_9236_() instanceof ServerLevel level && this.f_19797_ % 5 == 0)
			level.m_8767_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(), 10, 0.4D, 0.8D, 0.4D, 0.0D);
		// On tick 61 the crush lands. The cooldown is reset first, because the squeeze on tick 60
		// would otherwise leave the target immune.
		if (this.f_19797_ > DURATION) {
			this.target.f_19802_ = 0;
			this.target.m_6469_(ItemJutsu.causeJutsuDamage(this, this.user), this.crushDamage);
			this.m_146870_();
		}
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

	/** Binds the foe the caster looks at within 20 blocks. */
	public static class Jutsu implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			// Evaluation stops at the first failure: nothing is spawned and false is returned when
			// the look trace misses, hits something not living, or finds a target that canTarget
			// rejects.
			return ProcedureUtils.objectEntityLookingAt(entity, 20.0D) instanceof EntityHitResult hit
					&& hit.m_82443_() instanceof LivingEntity target && ItemJutsu.canTarget(target)
					&& entity.m_9236_().m_7967_(new EntitySandBind(entity, target, power));
		}

		@Override
		public float getPowerupDelay() {
			return 20.0F;
		}

		@Override
		public float getMaxPower() {
			return 4.0F;
		}
	}
}
