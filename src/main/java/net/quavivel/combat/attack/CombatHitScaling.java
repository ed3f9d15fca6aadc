/*
 * Per-hit multipliers for damage, knockback and stun; FULL leaves all three at 1.
 */
package net.quavivel.combat.attack;

public record CombatHitScaling(float damageMultiplier, float knockbackMultiplier, float stunMultiplier) {
    public static final CombatHitScaling FULL = new CombatHitScaling(1.0F, 1.0F, 1.0F);
}
