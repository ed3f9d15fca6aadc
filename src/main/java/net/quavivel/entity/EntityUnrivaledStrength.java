/*
 * A toggled buff entity: a cast spawns it at the caster and stores its entity id in the caster's
 * persistent data under ID_KEY, and a cast while that id still resolves to a live instance removes
 * it instead. While alive, tickServer keeps it on its owner, draws chakraPerSecond from the
 * owner's pathway on every 20th f_19797_ value, and reapplies three effects at amplifiers 3, 2 and
 * 1. A failed draw removes the entity. Removal clears the stored id only when it still points at
 * this instance.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.quavivel.Chakra;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Boil release, unrivaled strength: the caster heats its body until it steams, gaining great
 * strength, speed and toughness, paid in chakra each second until it is called off or the chakra
 * runs out.
 */
public class EntityUnrivaledStrength extends ItemJutsu.SizedJutsuEntity implements ItemJutsu.IJutsu {
	/**
	 * Key on the caster's persistent data holding the id of its current instance; read and written
	 * by createJutsu, active, deactivate and m_142687_.
	 */
	private static final String ID_KEY = "UnrivaledStrengthEntityIdKey";
	private double chakraPerSecond;

	public EntityUnrivaledStrength(EntityType<? extends EntityUnrivaledStrength> type, Level level) {
		super(type, level);
	}

	public EntityUnrivaledStrength(LivingEntity caster, double chakraPerSecond) {
		this(ModEntities.UNRIVALED_STRENGTH.get(), caster.m_9236_());
		this.owner = caster;
		this.chakraPerSecond = chakraPerSecond;
		this.m_6034_(caster.m_20185_(), caster.m_20186_(), caster.m_20189_());
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.FUTTON;
	}

	@Override
	protected void tickServer(LivingEntity owner) {
		this.m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
		// The draw runs before the effects are applied, so a failed consume ends the entity
		// without another refresh; with the 10.0 from createJutsu this costs 10 chakra per 20
		// steps.
		if (this.f_19797_ % 20 == 0 && !Chakra.pathway(owner).consume(this.chakraPerSecond)) {
			this.m_146870_();
			return;
		}
		// Reapplied on every call with a 22-step duration, so the effects stay continuous while
		// the entity lives and lapse soon after it is gone.
		owner.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 22, 3, false, false));
		owner.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 22, 2, false, false));
		owner.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 22, 1, false, false));
		if (this.f_19797_ % 4 == 0 && this.m_9236_() instanceof ServerLevel level)
			level.m_8767_(ParticleTypes.f_123796_, owner.m_20185_(), owner.m_20186_() + 1.0D, owner.m_20189_(), 3, 0.3D,
					0.6D, 0.3D, 0.02D);
	}

	@Override
	public void m_142687_(Entity.RemovalReason reason) {
		// The id check keeps an older instance being removed from erasing the key of a newer one.
		if (this.owner != null && this.owner.getPersistentData().m_128451_(ID_KEY) == this.m_19879_())
			this.owner.getPersistentData().m_128473_(ID_KEY);
		super.m_142687_(reason);
	}

	/** Casting turns it on; casting again while it runs turns it off. */
	public static class Jutsu implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			if (entity.m_9236_().m_5776_())
				return false;
			// A cast while active turns the buff off and returns false, so nothing new is spawned.
			if (this.isActivated(entity)) {
				this.deactivate(entity);
				return false;
			}
			EntityUnrivaledStrength strength = new EntityUnrivaledStrength(entity, 10.0D);
			entity.m_9236_().m_7967_(strength);
			entity.getPersistentData().m_128405_(ID_KEY, strength.m_19879_());
			return true;
		}

		@Nullable
		private static EntityUnrivaledStrength active(LivingEntity entity) {
			if (!entity.getPersistentData().m_128441_(ID_KEY))
				return null;
			// Null when the key is absent, when the id resolves to a different entity type, or
			// when the instance fails m_6084_, so a stale key reads as inactive.
			return entity.m_9236_().m_6815_(entity.getPersistentData().m_128451_(ID_KEY)) instanceof EntityUnrivaledStrength s
					&& s.m_6084_() ? s : null;
		}

		@Override
		public boolean isActivated(LivingEntity entity) {
			return active(entity) != null;
		}

		@Override
		public void deactivate(LivingEntity entity) {
			EntityUnrivaledStrength strength = active(entity);
			if (strength != null)
				strength.m_146870_();
			// The key is removed even when no live instance was found, which clears a stale id.
			entity.getPersistentData().m_128473_(ID_KEY);
		}

		@Override
		public boolean handlesChakraConsumption() {
			// Returns true because tickServer draws the chakra itself.
			return true;
		}
	}
}
