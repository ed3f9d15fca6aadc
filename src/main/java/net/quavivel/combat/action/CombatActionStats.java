/*
 * Record holding a copy of every CombatAttack value. copyOf reads each accessor into a new record,
 * and runtimeAttack rebuilds a CombatAttack from the components. Both pass values positionally in
 * the same order, so a component added or moved must change both calls alike, or same-typed values
 * shift into the wrong parameters.
 */
package net.quavivel.combat.action;

import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.attack.CombatImpactType;
import net.quavivel.combat.attack.CombatTargetingMode;

/** Snapshot of a combat attack's stats taken when an action definition is built. */
public record CombatActionStats(
        String id, String animation, float animationSpeed,
        float damage, double range, double widthDegrees, double verticalRange,
        int cooldownTicks, int comboWindowTicks, int startupTicks,
        int activeTicks, int recoveryTicks, int durationTicks,
        float knockback, float verticalKnockback, int stunTicks, int guardDamage,
        boolean heavy, boolean blockable, double dashImpulse, int maxTargets,
        int comboSize, CombatImpactType impactType, int cancelStartTick,
        int inputBufferTicks, double sweepPadding, double trackingStrength,
        CombatTargetingMode targetingMode) {
    /**
     * Rejects a null attack with IllegalArgumentException rather than a NullPointerException.
     */
    public static CombatActionStats copyOf(CombatAttack attack) {
        if (attack == null) {
            throw new IllegalArgumentException("combat attack cannot be null");
        }
        return new CombatActionStats(
                attack.id(), attack.animation(), attack.animationSpeed(), attack.damage(),
                attack.range(), attack.widthDegrees(), attack.verticalRange(),
                attack.cooldownTicks(), attack.comboWindowTicks(), attack.startupTicks(), attack.activeTicks(),
                attack.recoveryTicks(), attack.durationTicks(), attack.knockback(),
                attack.verticalKnockback(), attack.stunTicks(), attack.guardDamage(), attack.heavy(),
                attack.blockable(), attack.dashImpulse(), attack.maxTargets(), attack.comboSize(),
                attack.impactType(), attack.cancelStartTick(), attack.inputBufferTicks(),
                attack.sweepPadding(), attack.trackingStrength(), attack.targetingMode());
    }

    /**
     * Creates a new CombatAttack on each call. Its timing is the attack's own, not the clamped
     * timeline of the owning CombatActionDefinition.
     */
    public CombatAttack runtimeAttack() {
        return new CombatAttack(id, animation, animationSpeed, damage, range, widthDegrees, verticalRange,
                cooldownTicks, comboWindowTicks, startupTicks, activeTicks, recoveryTicks, durationTicks,
                knockback, verticalKnockback, stunTicks, guardDamage, heavy, blockable, dashImpulse,
                maxTargets, comboSize, impactType, cancelStartTick, inputBufferTicks, sweepPadding,
                trackingStrength, targetingMode);
    }
}
