/*
 * Drains f_19789_ a little on every tick the effect is active, scaled by level.
 */
package net.quavivel.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class FeatherFallingEffect extends MobEffect {

    public FeatherFallingEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFFFFFF);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        float reduced = entity.f_19789_ - (float) (0.3 * (amplifier + 1));
        // Clamped at zero; with amplifier 1 the step is 0.6, so a value of 2.5 drops to 1.9.
        entity.f_19789_ = Math.max(0f, reduced);
    }

    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
