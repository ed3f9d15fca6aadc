package net.quavivel.combat.attack;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.quavivel.combat.action.CombatOutcome;
import net.quavivel.combat.guard.GuardResult;

/**
 * Classifies the outcome of a combat contact attempt.
 *
 * <p>Guard and defensive outcomes take precedence; otherwise the result tells
 * whether damage landed or why it was rejected (invulnerability, hurt
 * immunity, or cancellation elsewhere).</p>
 */
public final class CombatContactPolicy {

    /**
     * Checks run in a fixed order, so an earlier reason always wins over a later one.
     */
    public static CombatOutcome classify(boolean damaged,
                                         GuardResult guardResult,
                                         CombatOutcome defensiveOutcome,
                                         LivingEntity target,
                                         DamageSource source,
                                         float damageAmount,
                                         boolean counterHit) {
        // A guard result of NONE is treated the same as no guard result.
        if (guardResult != null && guardResult.outcome() != CombatOutcome.NONE) {
            return guardResult.outcome();
        }
        if (defensiveOutcome != null && defensiveOutcome != CombatOutcome.NONE) {
            return defensiveOutcome;
        }
        if (damaged) {
            return counterHit ? CombatOutcome.COUNTER_HIT : CombatOutcome.HIT;
        }
        // Checked before target validity, so a zero-damage attack on an invalid target reports
        // ZERO_DAMAGE.
        if (damageAmount <= 0.0F) {
            return CombatOutcome.ZERO_DAMAGE;
        }
        if (target == null || !target.m_6084_()) {
            return CombatOutcome.INVALID_TARGET;
        }
        if (target instanceof Player player && player.m_150110_().f_35934_) {
            return CombatOutcome.IMMUNE;
        }
        if (source != null && target.m_6673_(source)) {
            return CombatOutcome.IMMUNE;
        }
        // Positive invulnerability ticks mean the target was still in its hurt cooldown.
        if (target.f_19802_ > 0) {
            return CombatOutcome.HURT_IMMUNITY;
        }
        // No known reason remains, so the damage was cancelled elsewhere.
        return CombatOutcome.EXTERNAL_MOD_CANCELLED;
    }

    /**
     * Only landed hits drain body poise; guarded, immune or cancelled contacts do not.
     */
    public static boolean consumesBodyPoise(CombatOutcome outcome) {
        return outcome == CombatOutcome.HIT
                || outcome == CombatOutcome.COUNTER_HIT;
    }

    private CombatContactPolicy() {
    }
}
