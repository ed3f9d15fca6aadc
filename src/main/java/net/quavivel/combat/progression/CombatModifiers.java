/*
 * Immutable bundle of seven combat multipliers (damage, cooldown, animation speed, precision,
 * tracking, repeat pressure, XP gain); NEUTRAL sets every one to 1.0.
 */
package net.quavivel.combat.progression;

public record CombatModifiers(
        float damageMultiplier,
        float cooldownMultiplier,
        float animationSpeedMultiplier,
        double precisionMultiplier,
        double trackingMultiplier,
        float repeatPressureMultiplier,
        float xpGainMultiplier
) {
    public static final CombatModifiers NEUTRAL = new CombatModifiers(1.0f, 1.0f, 1.0f, 1.0d, 1.0d, 1.0f, 1.0f);
}
