/*
 * Freezes the carrier: two modifiers zero two attributes, and each tick re-applies a short
 * MobEffects.f_19603_ at amplifier -10, damps motion on the server and draws lightning arcs on the
 * client.
 */
package net.quavivel.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.quavivel.entity.EntityLightningArc;

public class ParalysisEffect extends MobEffect {
    public ParalysisEffect() {
        super(MobEffectCategory.HARMFUL, 0xFF00cccc);
        // A value of -1.0 under MULTIPLY_TOTAL multiplies the final value by 0, so the attribute
        // ends at zero.
        m_19472_(Attributes.f_22279_, "87a90d7f-f9cb-4a73-9ef5-1a5e12b012cf", -1.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
        m_19472_(Attributes.f_22283_, "9368239b-7c0f-4ed8-8b57-44b7d1640cc2", -1.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 2, -10, false, false));
        if (!entity.m_9236_().m_5776_()) {
            // Only downward vertical motion survives: a y speed of 0.2 becomes 0, -0.5 stays, and
            // horizontal motion is dropped.
            entity.m_20256_(new Vec3(0, Math.min(entity.m_20184_().f_82480_, 0), 0));
            entity.f_19789_ = 0.0f;
            if (entity instanceof Mob)
                ((Mob) entity).m_21573_().m_26573_();
        }
        // About 35% of client ticks spawn an arc at a random spot over the body. Its fifth
        // argument, 0.3*min(max(amplifier-1,0),12), is 0 at levels 0 and 1, 0.6 at amplifier 3,
        // and at most 3.6.
        if (entity.m_9236_().m_5776_() && entity.m_217043_().m_188501_() < 0.35f)
            EntityLightningArc.spawnAsParticle(entity.m_9236_(),
                    entity.m_20185_() + (entity.m_217043_().m_188500_() - 0.5) * (Math.max(entity.m_20205_(), 0.4f)),
                    entity.m_20186_() + entity.m_217043_().m_188500_() * (Math.max(entity.m_20206_(), 0.4f)),
                    entity.m_20189_() + (entity.m_217043_().m_188500_() - 0.5) * (Math.max(entity.m_20205_(), 0.4f)),
                    0.3 * Math.min(Math.max(amplifier - 1, 0), 12), 0, 0.15, 0);
    }

    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
