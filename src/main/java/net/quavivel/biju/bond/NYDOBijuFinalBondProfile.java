/*
 * Holds the per-tail tuning for the final bond: damage multipliers, effect levels, a chakra drain
 * factor and an aura colour, looked up by tail count.
 */
package net.quavivel.biju.bond;

public record NYDOBijuFinalBondProfile(float outgoingDamage, float incomingDamage, int strength, int speed,
                                       double chakraDrainMultiplier, int auraColor) {
    private static final NYDOBijuFinalBondProfile[] PROFILES = {
            new NYDOBijuFinalBondProfile(1.00F, 1.00F, 0, 0, 1.00, -420455902),
            new NYDOBijuFinalBondProfile(1.24F, 0.62F, 16, 2, 0.90, -422995371),
            new NYDOBijuFinalBondProfile(1.31F, 0.72F, 18, 4, 1.05, -584411649),
            new NYDOBijuFinalBondProfile(1.20F, 0.56F, 15, 2, 0.85, -430272088),
            new NYDOBijuFinalBondProfile(1.36F, 0.70F, 21, 3, 1.12, -420457438),
            new NYDOBijuFinalBondProfile(1.31F, 0.67F, 19, 4, 1.08, -420285710),
            new NYDOBijuFinalBondProfile(1.23F, 0.63F, 16, 2, 0.88, -424155137),
            new NYDOBijuFinalBondProfile(1.25F, 0.72F, 16, 5, 1.00, -427956828),
            new NYDOBijuFinalBondProfile(1.34F, 0.62F, 21, 2, 1.10, -424125321),
            new NYDOBijuFinalBondProfile(1.35F, 0.64F, 22, 4, 1.15, -420455902)
    };

    /**
     * Clamps the tail count into 1 to 9 before indexing: forTails(0) and forTails(-3) return entry
     * 1, and forTails(12) returns entry 9.
     */
    public static NYDOBijuFinalBondProfile forTails(int tails) {
        return PROFILES[Math.max(1, Math.min(9, tails))];
    }
}
