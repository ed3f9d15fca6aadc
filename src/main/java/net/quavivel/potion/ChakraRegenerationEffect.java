/*
 * A beneficial effect that, once per second on the server, passes a player's chakra pathway a
 * negative consume amount that grows with the effect level.
 */
package net.quavivel.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.quavivel.Chakra;

public class ChakraRegenerationEffect extends MobEffect {

    public ChakraRegenerationEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xAA88);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (!entity.m_9236_().m_5776_() && entity instanceof Player && entity.f_19797_ % 20 == 0) { //Once per second
            // Amplifier 0 passes -0.01, amplifier 2 passes -0.03.
            Chakra.pathway(entity).consume(-0.01 * (amplifier + 1), true);
        }
    }

    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
