/*
 * Punishes an entity that absorbs senjutsu from a toad sage, whether it absorbed that sage as an
 * entity or took senjutsu damage whose m_7639_ owner is a toad sage player. Both paths apply the
 * same four 160-tick effects and return true; otherwise nothing is applied and false is returned.
 */
package net.quavivel.system.sage;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.quavivel.item.ItemJutsu;

public final class ToadSageAbsorptionHandler {
	private static final int PETRIFICATION_TICKS = 160;

	private ToadSageAbsorptionHandler() {
	}

	public static boolean punishAbsorberFromEntity(LivingEntity absorber, Entity absorbed) {
		if (absorber == null || !SageModeCombatRules.isToadSageSenjutsuSource(absorbed))
			return false;
		applyPetrification(absorber);
		return true;
	}

	public static boolean punishAbsorberFromDamage(LivingEntity absorber, DamageSource source) {
		if (absorber == null || source == null || !ItemJutsu.isDamageSourceSenjutsu(source))
			return false;
		// The owner may be null, in which case the toad sage check fails its instanceof test and
		// returns false.
		Entity owner = source.m_7639_();
		if (!SageModeCombatRules.isToadSageSenjutsuSource(owner))
			return false;
		applyPetrification(absorber);
		return true;
	}

	private static void applyPetrification(LivingEntity absorber) {
		// Amplifiers are 5, 0, 1 and 2 respectively, all lasting PETRIFICATION_TICKS.
		absorber.m_7292_(new MobEffectInstance(MobEffects.f_19597_, PETRIFICATION_TICKS, 5, false, true));
		absorber.m_7292_(new MobEffectInstance(MobEffects.f_19604_, PETRIFICATION_TICKS, 0, false, true));
		absorber.m_7292_(new MobEffectInstance(MobEffects.f_19614_, PETRIFICATION_TICKS, 1, false, true));
		absorber.m_7292_(new MobEffectInstance(MobEffects.f_19613_, PETRIFICATION_TICKS, 2, false, true));
	}
}
