/*
 * A harmful effect that, on each tick it is active, hurts the carrier with jutsu damage credited
 * to the carrier itself, wraps it in smoke particles and sometimes plays a sound; only the damage
 * grows with level.
 */
package net.quavivel.potion;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.quavivel.Particles;
import net.quavivel.item.ItemJutsu;

public class CorrosionEffect extends MobEffect {

    public CorrosionEffect() {
        super(MobEffectCategory.HARMFUL, 0xFFCCCCCC);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        Level world = entity.m_9236_();
        // The entity is passed as both source arguments, and the damage is amplifier + 1, so level
        // 0 deals 1 and level 2 deals 3.
        entity.m_6469_(ItemJutsu.causeJutsuDamage(entity, entity), (float) (amplifier + 1));
        Particles.spawnParticle(world, Particles.Types.SMOKE, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5D, entity.m_20189_(), 10, entity.m_20205_() * 0.3D, entity.m_20206_() * 0.3D, entity.m_20205_() * 0.3D, 0.0D, 0.0D, 0.0D, new int[]{0x20FFFFFF});
        // The sound plays only on the server and on about half of the calls, with pitch between
        // 0.6 and 1.2.
        if (!world.m_5776_() && Math.random() <= 0.5)
            world.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), SoundEvents.f_11937_, SoundSource.NEUTRAL, 0.8F, (float) (Math.random() * 0.6 + 0.6));
    }

    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
