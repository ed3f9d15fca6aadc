package com.solrilor.symbiote.event;

import com.solrilor.symbiote.ability.WildHostBrain;
import com.solrilor.symbiote.entity.TendrilFxEntity;
import com.solrilor.symbiote.entity.WildHost;
import com.solrilor.symbiote.registry.ModSounds;
import com.solrilor.symbiote.tracker.SymbioteStrain;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Combat wiring for the {@link WildHost} parasitism.
 *
 * <p>Two responsibilities, both gated on {@link WildHost} attachment:
 *
 * <ul>
 *   <li><b>Tendril whip on attack:</b> when an infected mob damages anything
 *       on a {@link ServerLevel}, spawn a {@link TendrilFxEntity#spawnWhip}
 *       arc with the host's strain palette (falling back to
 *       {@link SymbioteStrain#GUARDIAN}).</li>
 *
 *   <li><b>Host hurt:</b> a player hitting an infected host provokes it via
 *       {@link WildHostBrain#provoke}, and some of the hits play
 *       {@link ModSounds#TENDRIL_RETRACT}.</li>
 * </ul>
 *
 * <p>We never call {@code setAmount} here — the damage itself is left
 * untouched.</p>
 */
@Mod.EventBusSubscriber(modid = "symbiote")
public final class WildHostCombatListener {
    private WildHostCombatListener() {}

    /** Whip arc on every outgoing attack from an infected mob. */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Indirect damage counts too, so an infected mob's projectile also triggers a whip.
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker)) return;
        if (!WildHost.isInfected(attacker)) return;
        if (!(attacker.m_9236_() instanceof ServerLevel sl)) return;
        SymbioteStrain s = WildHost.strainOf(attacker);
        // A host without a recorded strain still gets a whip, in the GUARDIAN palette.
        if (s == null) s = SymbioteStrain.GUARDIAN;
        // The amount is never changed here; the whip is visual only.
        TendrilFxEntity.spawnWhip(sl, attacker, event.getEntity(), 14, s);
    }

    /** Provocation and subtle retract sound when an infected host is hurt. */
    @SubscribeEvent
    public static void onHostHurt(LivingHurtEvent event) {
        LivingEntity e = event.getEntity();
        if (!WildHost.isInfected(e)) return;
        if (!(e.m_9236_() instanceof ServerLevel sl)) return;
        // Only player attackers provoke; mob-on-host damage still may play the sound.
        if (event.getSource().m_7639_() instanceof ServerPlayer attackerPlayer) {
            WildHostBrain.provoke(e, attackerPlayer, sl.m_46467_());
        }
        // Roughly 40% of hurt events return here, so the sound plays on about 60%.
        if (sl.f_46441_.m_188501_() > 0.6f) return; // not every hurt event
        // Pitch lies in 0.75 to 0.95 so repeated retracts sound varied.
        sl.m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(),
                ModSounds.TENDRIL_RETRACT.get(), SoundSource.HOSTILE, 0.8f,
                0.75f + sl.f_46441_.m_188501_() * 0.2f);
    }
}
