/*
 * Lets a player fly while the effect lasts and takes flight away when it ends. Each server tick
 * sets f_35936_ and calls m_6885_, but only when f_35936_ was false, so the call is not repeated
 * every tick. On removal the flags are cleared only if no FLIGHT effect remains and
 * hasOtherFlightSource finds nothing, and a follow-up vanilla effect is then applied.
 */
package net.quavivel.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.quavivel.entity.EntitySevenTails;
import net.quavivel.init.ModEffects;
import net.quavivel.world.WorldKamuiDimension;

public class FlightEffect extends MobEffect {

    public FlightEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFFFF9933);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (entity instanceof Player player) {
            if (!player.m_9236_().m_5776_()) { //Server only
                if (!player.m_150110_().f_35936_) {
                    player.m_150110_().f_35936_ = true;
                    player.m_6885_();
                }
            }
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap source, int amplifier) {
        super.m_6386_(entity, source, amplifier);
        if (entity instanceof Player player) {
            if (!player.m_9236_().m_5776_()) { //Server only
                // Flight survives if the player still holds FLIGHT or hasOtherFlightSource accepts
                // any source; otherwise both f_35936_ and f_35935_ are set false before m_6885_ is
                // called.
                if (!player.m_21023_(ModEffects.FLIGHT.get()) && !hasOtherFlightSource(player)) {
                    player.m_150110_().f_35936_ = false;
                    player.m_150110_().f_35935_ = false;
                    player.m_6885_();
                    // MobEffects.f_19591_ lasts 200 ticks at amplifier 4, and the two false
                    // arguments make it non-ambient and hide its particles.
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 200, 4, false, false));
                }
            }
        }
    }

    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }

    // Check if the player has some other means to keep flying
    private static boolean hasOtherFlightSource(Player player) {
        return player.m_150110_().f_35937_                                  // Creative mode
                || player.m_5833_()                                           // Spectator mode
                || EntitySevenTails.isSevenTailsJinchuriki(player)                // Seven Tails Jinchuriki
                || WorldKamuiDimension.isKamuiDimension(player.m_9236_());    // Kamui dimension
    }
}
