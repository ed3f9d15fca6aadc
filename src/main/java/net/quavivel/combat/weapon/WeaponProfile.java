/*
 * Immutable record of one weapon class's reach, swing arc, bonuses, animation prefix and guard
 * values.
 */
package net.quavivel.combat.weapon;

public record WeaponProfile(String id, double reach, double widthDegrees, float damageBonus,
        float knockbackBonus, int cooldownBonusTicks, String animationPrefix,
        float guardReduction, float guardStability, double guardArcDegrees,
        float guardKnockbackMultiplier) {
    /**
     * SWORD: 0.42 + 0.86 × 0.12 = 0.5232.
     */
    public float guardScore() {
        return guardReduction + guardStability * 0.12F;
    }
}
