/*
 * Deals plain damage of amplifier + 1 on every tick the effect runs, with a rare quiet sound and
 * particles drawn on the server.
 */
package net.quavivel.potion;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class InstantDamageEffect extends MobEffect {
    public InstantDamageEffect() {
        super(MobEffectCategory.HARMFUL, 0x98FF33);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        entity.f_19802_ = 10;
        // The damage source comes from the entity's own damage sources via m_269425_; level 0
        // deals 1, level 3 deals 4.
        entity.m_6469_(entity.m_269291_().m_269425_(), (float) (amplifier + 1));
        // About one call in ten plays the sound at volume 0.1 and pitch 0.6 to 1.2; unlike the
        // particles below, this check is not limited to the server.
        if (entity.m_217043_().m_188501_() <= 0.1F)
            entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), SoundEvents.f_11913_, SoundSource.NEUTRAL, 0.1F, (float) (entity.m_217043_().m_188500_() * 0.6 + 0.6));
        // The ServerLevel cast relies on this branch running only when m_5776_ is false; 10
        // particles spread 0.3, 1.0, 0.3 with speed 0.1.
        if (!entity.m_9236_().m_5776_())
            ((ServerLevel) entity.m_9236_()).m_8767_(ParticleTypes.f_123762_, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), 10, 0.3, 1.0, 0.3, 0.1);
    }

}
