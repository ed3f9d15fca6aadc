/*
 * Holds one combat style's attack and dash stamina costs and regeneration timing, with the values
 * normalised on construction.
 */
package net.quavivel.combat.core;

public record NYCombatStaminaProfile(int lightCost,
                                     int heavyCost,
                                     int dashAttackCost,
                                     int movementDashCost,
                                     int regenDelayTicks,
                                     int regenIntervalTicks) {
    public static final NYCombatStaminaProfile DEFAULT = new NYCombatStaminaProfile(5, 14, 19, 17, 16, 2);

    /**
     * Costs never go negative, heavy and dash attacks never cost less than a light attack, and the
     * regen interval is at least 1 tick; for example, a light cost of 5 with a heavy cost of 2
     * stores a heavy cost of 5.
     */
    public NYCombatStaminaProfile {
        lightCost = Math.max(0, lightCost);
        heavyCost = Math.max(lightCost, heavyCost);
        dashAttackCost = Math.max(lightCost, dashAttackCost);
        movementDashCost = Math.max(0, movementDashCost);
        regenDelayTicks = Math.max(0, regenDelayTicks);
        regenIntervalTicks = Math.max(1, regenIntervalTicks);
    }
}
