/*
 * Holds one resolved guard's settings: damage reduction, stability, break duration, facing
 * threshold and knockback scale, plus a perfect flag that blocks all damage.
 */
package net.quavivel.combat.guard;

public record GuardProfile(
        String sourceId,
        float damageReduction,
        float stability,
        int breakTicks,
        double frontDot,
        float knockbackMultiplier,
        boolean perfect
) {
    public static final GuardProfile DEFAULT = new GuardProfile("fist", 0.28F, 0.72F, 55,
            Math.cos(Math.toRadians(45.0)), 0.68F, false);

    /**
     * Perfect gives 0. Otherwise the result is 1 − reduction, never below 0; for example DEFAULT
     * gives 0.72.
     */
    public float damageMultiplier() {
        return perfect ? 0.0F : Math.max(0.0F, 1.0F - damageReduction);
    }
}
