/*
 * Holds one style's dash timing numbers in ticks: a multiplier and a bonus that scale dash-attack
 * cooldowns, the min and max for those cooldowns, and fixed movement-dash cooldown and
 * movement-lock lengths.
 */
package net.quavivel.combat.core;

public record NYCombatCooldownProfile(
        float dashAttackMultiplier,
        int dashAttackBonusTicks,
        int minDashAttackTicks,
        int maxDashAttackTicks,
        int movementDashCooldownTicks,
        int dashAttackMovementLockTicks
) {
    public static final NYCombatCooldownProfile DEFAULT = new NYCombatCooldownProfile(
            1.0F,
            16,
            24,
            46,
            9,
            12
    );

    /**
     * Clamps every input. The multiplier is at least 0.55, the bonus at least 0 and the tick
     * counts at least 1. A max below the min is raised to the min, so min 30 with max 20 becomes
     * 30..30.
     */
    public NYCombatCooldownProfile {
        dashAttackMultiplier = Math.max(0.55F, dashAttackMultiplier);
        dashAttackBonusTicks = Math.max(0, dashAttackBonusTicks);
        minDashAttackTicks = Math.max(1, minDashAttackTicks);
        maxDashAttackTicks = Math.max(minDashAttackTicks, maxDashAttackTicks);
        movementDashCooldownTicks = Math.max(1, movementDashCooldownTicks);
        dashAttackMovementLockTicks = Math.max(1, dashAttackMovementLockTicks);
    }
}
