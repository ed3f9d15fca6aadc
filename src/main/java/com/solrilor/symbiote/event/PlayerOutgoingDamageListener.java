package com.solrilor.symbiote.event;

import com.solrilor.symbiote.config.SymbioteConfig;
import com.solrilor.symbiote.tracker.StrainTraits;
import com.solrilor.symbiote.tracker.SymbioteProfile;
import com.solrilor.symbiote.tracker.SymbioteTracker;
import com.solrilor.symbiote.util.CombatSense;
import com.solrilor.symbiote.util.SymbioteLog;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Outgoing-damage scaling by strain intensity ({@code damage_mult} trait).
 *
 * <p>Gates:
 * <ul>
 *   <li>attacker source must be a {@link ServerPlayer} (self-damage skipped);</li>
 *   <li>profile must be bonded + non-dormant;</li>
 *   <li>{@link StrainTraits#damageMult} returns {@code 1.0} → early return.</li>
 * </ul>
 *
 * <p>Every outbound hit by a player other than on themselves is reported to
 * {@link CombatSense#note}, whether or not it gets scaled.</p>
 */
public class PlayerOutgoingDamageListener {

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public void onLivingHurt(LivingHurtEvent event) {
        // The source's causing entity is checked, so a player's projectile hits are scaled as well
        // as melee.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        if (player == event.getEntity()) return; // self-damage passes through unchanged
        // Noted before every profile gate, so unbonded or dormant players still register combat.
        CombatSense.note(player);

        ServerLevel level = player.m_284548_();
        SymbioteProfile p = SymbioteTracker.get(level).peek(player.m_20148_());
        if (p == null || !p.stage.isBonded()) return;
        // Dormancy is measured against the level's game time, so it is checked after the bond
        // gate.
        if (p.isDormant(level.m_46467_())) return;

        double mult = StrainTraits.damageMult(p.strain);
        // Exact comparison is enough: a neutral trait skips the write and the log line.
        if (mult == 1.0) return;

        float before = event.getAmount();
        // Example: 6.0 damage with mult 1.5 becomes 9.0; a mult below 1 weakens hits.
        float after = (float) (before * mult);
        event.setAmount(after);

        if (SymbioteConfig.VERBOSE_LOGGING.get()) {
            SymbioteLog.debug("STRAIN_DAMAGE_SCALE player={} strain={} before={} after={} target={}",
                    player.m_20148_(), p.strain, before, after,
                    event.getEntity().m_6095_());
        }
    }
}
