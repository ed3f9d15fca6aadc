/*
 * A harmful effect with colour 0 that hands each tick's work, with the entity and amplifier, to
 * ProcedureAmaterasuFlameOnPotionActiveTick.execute.
 */
package net.quavivel.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.quavivel.procedure.ProcedureAmaterasuFlameOnPotionActiveTick;

public class PotionAmaterasuFlame extends MobEffect {
    public PotionAmaterasuFlame() {
        super(MobEffectCategory.HARMFUL, 0);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // All per-tick behaviour lives in the procedure; this class adds none of its own.
        ProcedureAmaterasuFlameOnPotionActiveTick.execute(entity, amplifier);
    }

    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }

    @Override
    public boolean m_19486_() {
        return false;
    }
}
