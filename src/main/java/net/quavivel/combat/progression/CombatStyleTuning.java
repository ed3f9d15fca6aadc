/*
 * Per-style numbers: eight multipliers, a stamina bonus, regen delay and interval multipliers, a
 * dash-speed multiplier and targetIFrameTicks. The compact constructor clamps each argument before
 * the fields are assigned, so every instance, DEFAULT included, lies within the stated ranges.
 */
package net.quavivel.combat.progression;

/**
 * Numeric tuning for a Taijutsu child style.
 *
 * <p>Multipliers are centered at 1.0; every component is clamped to a fixed
 * range when the record is constructed.</p>
 */
public record CombatStyleTuning(
        float damageMultiplier,
        float cooldownMultiplier,
        float actionSpeedMultiplier,
        double precisionMultiplier,
        double maxTargetsMultiplier,
        double trackingMultiplier,
        float repeatPressureMultiplier,
        float xpGainMultiplier,
        int maxStaminaBonus,
        float regenDelayMultiplier,
        float regenIntervalMultiplier,
        float dashSpeedMultiplier,
        int targetIFrameTicks
) {
    /**
     * Neutral tuning with no stamina bonus and targetIFrameTicks 5, inside its 1 to 10 range;
     * CombatStyleTuningRegistry.get also returns it for ids it does not know.
     */
    public static final CombatStyleTuning DEFAULT = new CombatStyleTuning(
            1.00f, 1.00f, 1.00f, 1.00d, 1.00d, 1.00d,
            1.00f, 1.00f, 0, 1.00f, 1.00f, 1.00f, 5);

    /**
     * Reassigning parameters inside a compact constructor changes what the record stores, e.g.
     * damageMultiplier 3.0f is kept as 2.00f and 0.1f as 0.35f.
     */
    public CombatStyleTuning {
        damageMultiplier = clamp(damageMultiplier, 0.35f, 2.00f);
        cooldownMultiplier = clamp(cooldownMultiplier, 0.45f, 1.80f);
        actionSpeedMultiplier = clamp(actionSpeedMultiplier, 0.70f, 1.35f);
        precisionMultiplier = clamp(precisionMultiplier, 0.55d, 1.80d);
        maxTargetsMultiplier = clamp(maxTargetsMultiplier, 0.25d, 2.00d);
        trackingMultiplier = clamp(trackingMultiplier, 0.45d, 1.90d);
        repeatPressureMultiplier = clamp(repeatPressureMultiplier, 0.40f, 1.80f);
        xpGainMultiplier = clamp(xpGainMultiplier, 0.25f, 2.00f);
        // Integers are clamped inline: a stamina bonus of 100 is stored as 80, and -50 as -40.
        maxStaminaBonus = Math.max(-40, Math.min(80, maxStaminaBonus));
        regenDelayMultiplier = clamp(regenDelayMultiplier, 0.55f, 1.60f);
        regenIntervalMultiplier = clamp(regenIntervalMultiplier, 0.55f, 1.60f);
        dashSpeedMultiplier = clamp(dashSpeedMultiplier, 0.70f, 1.30f);
        // A tick count of 0 is stored as 1, so the value is never below one.
        targetIFrameTicks = Math.max(1, Math.min(10, targetIFrameTicks));
    }

    /**
     * Math.min caps the value at max, then Math.max raises it to min; any value between min and
     * max comes back unchanged.
     */
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Separate double overload, so double components are not narrowed to float.
     */
    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
