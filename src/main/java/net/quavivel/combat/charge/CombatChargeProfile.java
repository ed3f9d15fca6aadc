/*
 * Holds one style's charge tuning and clamps every field on construction, so any profile stays
 * within fixed bounds. It also maps charged ticks to a 0..1 ratio and maps a ratio to extra
 * stamina cost.
 */
package net.quavivel.combat.charge;

/**
 * Charging tuning; every value is clamped to a fixed range.
 */
public record CombatChargeProfile(
        int maxChargeTicks,
        int overchargeGraceTicks,
        float maxDamageBonus,
        int maxExtraStaminaCost,
        float movementDamping,
        float holdAnimationSpeed) {
    public static final int MIN_CHARGE_TICKS = 5;
    public static final float GUARD_BREAK_RATIO = 0.80f;
    public static final float MAXIMUM_RATIO = 1.00f;

    public CombatChargeProfile {
        // At least 6 ticks, one above MIN_CHARGE_TICKS, which also keeps ratio from dividing by
        // zero.
        maxChargeTicks = Math.max(MIN_CHARGE_TICKS + 1, maxChargeTicks);
        overchargeGraceTicks = Math.max(2, overchargeGraceTicks);
        maxDamageBonus = Math.max(0.25f, Math.min(1.50f, maxDamageBonus));
        maxExtraStaminaCost = Math.max(4, Math.min(40, maxExtraStaminaCost));
        movementDamping = Math.max(0.20f, Math.min(0.72f, movementDamping));
        holdAnimationSpeed = Math.max(0.45f, Math.min(1.45f, holdAnimationSpeed));
    }

    /**
     * Clamped, so 50 charged ticks of 40 max give 1.
     */
    public float ratio(int chargedTicks) {
        return Math.max(0f, Math.min(1f, chargedTicks / (float) maxChargeTicks));
    }

    public int extraStaminaCost(float ratio) {
        float safe = Math.max(0f, Math.min(1f, ratio));
        // Ratio 0 gives 2; with maxExtraStaminaCost 20, ratio 0.5 gives round(2 + 20 × 0.392) = 10
        // and ratio 1 gives 22.
        return Math.max(2, Math.round(2f + maxExtraStaminaCost * (float) Math.pow(safe, 1.35)));
    }
}
