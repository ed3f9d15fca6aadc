/*
 * A companion entity that exists while its user's raiton chakra mode is active. Each update away
 * from the m_5776_() side, it removes itself if the user is gone, fails m_6084_(), or the mode is
 * off. Every 20 updates it charges chakraUsage, switching the mode off when payment fails.
 * Otherwise it re-applies three short effects to the user and emits particles every fifth update.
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
import net.minecraft.world.level.Level;
import net.quavivel.Chakra;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemRaiton;

/**
 * Lightning chakra mode (raiton): the lightning armour around the caster. While the mode is on
 * and the caster pays its chakra usage each second, it gives speed, strength and haste and
 * crackles; it ends when the mode is switched off or the chakra runs out.
 */
public class EntityRaitonChakraMode extends Entity implements ItemJutsu.IJutsu {
	/**
	 * Held only in this field and written to no tag, so an entity rebuilt from save has no user
	 * and removes itself on its first update.
	 */
	private LivingEntity user;

	public EntityRaitonChakraMode(EntityType<? extends EntityRaitonChakraMode> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
		this.m_20242_(true);
	}

	public EntityRaitonChakraMode(LivingEntity user) {
		this(ModEntities.RAITON_CHAKRA_MODE.get(), user.m_9236_());
		this.user = user;
		this.m_20359_(user);
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.RAITON;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (this.m_9236_().m_5776_())
			return;
		// Checks the mode state on the user, so switching the mode off anywhere ends this entity
		// on its next update.
		if (this.user == null || !this.user.m_6084_() || !ItemRaiton.CHAKRAMODE.jutsu.isActivated(this.user)) {
			this.m_146870_();
			return;
		}
		this.m_20359_(this.user);
		// Payment is taken before the effects, so an unpaid interval grants nothing: deactivation
		// and removal happen first.
		if (this.f_19797_ % 20 == 0 && !Chakra.pathway(this.user).consume(ItemRaiton.CHAKRAMODE.chakraUsage)) {
			ItemRaiton.CHAKRAMODE.jutsu.deactivate(this.user);
			this.m_146870_();
			return;
		}
		// The effects are refreshed every update at 22 ticks, so they run out within 22 ticks
		// after the entity stops.
		this.user.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 22, 3, false, false));
		this.user.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 22, 2, false, false));
		this.user.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 22, 1, false, false));
		// Particles every fifth update, 6 at a time, around the user's middle.
		if (this.f_19797_ % 5 == 0 && this.m_9236_() instanceof ServerLevel level)
			level.m_8767_(ParticleTypes.f_123810_, this.user.m_20185_(), this.user.m_20186_() + 1.0D, this.user.m_20189_(), 6,
					0.4D, 0.8D, 0.4D, 0.05D);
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
}
