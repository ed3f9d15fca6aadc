/*
 * Slows the carrier with a fixed cut to one attribute and, on each tick, a fresh two-tick
 * MobEffects.f_19603_ whose amplifier drops lower as the level rises.
 */
package net.quavivel.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class HeavinessEffect extends MobEffect {

    public HeavinessEffect() {
        super(MobEffectCategory.HARMFUL, 0xFF666666);
        // MULTIPLY_TOTAL with -0.15 multiplies the final value by 0.85.
        m_19472_(Attributes.f_22279_, "fedf4303-bc45-4ad8-80e8-2237e9c90a18", -0.15, AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // The old instance is removed first so the new one replaces it rather than being merged
        // with the existing one.
        if (entity.m_21023_(MobEffects.f_19603_)) { //Remove vanilla effect
            entity.m_21195_(MobEffects.f_19603_);
        }
        // Amplifier 0 gives -2, amplifier 1 gives -3.
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 2, -2 - amplifier, false, false));
    }

    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
