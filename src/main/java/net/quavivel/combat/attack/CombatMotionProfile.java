/*
 * Picks the damping factor for whichever phase the elapsed tick count falls in, judged against the
 * attack's startup and active lengths.
 */
package net.quavivel.combat.attack;

/**
 * Movement damping factors for each attack phase.
 *
 * <p>Each factor is clamped to the range [0, 1], where 1 leaves movement
 * unchanged.</p>
 */
public record CombatMotionProfile(
        float startupDamping,
        float activeDamping,
        float recoveryDamping,
        boolean lockDirectionAtContact,
        boolean bladeTrail
) {

    public static final CombatMotionProfile FREE = new CombatMotionProfile(1.0F, 1.0F, 1.0F, false, false);

    /**
     * The values are clamped before the fields are set, so 1.4 becomes 1 and -0.2 becomes 0.
     */
    public CombatMotionProfile {
        startupDamping = clamp(startupDamping);
        activeDamping = clamp(activeDamping);
        recoveryDamping = clamp(recoveryDamping);
    }

    /**
     * For example, with startup 4 and active 3, ticks 0–3 use startup damping, 4–6 use active
     * damping and 7 onward use recovery. A null attack gives 1, which leaves movement unchanged.
     */
    public float damping(CombatAttack attack, long elapsedTicks) {
        if (attack == null) {
            return 1.0F;
        }
        if (elapsedTicks < attack.startupTicks()) {
            return startupDamping;
        }
        if (elapsedTicks < attack.startupTicks() + attack.activeTicks()) {
            return activeDamping;
        }
        return recoveryDamping;
    }

    private static float clamp(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }
}
