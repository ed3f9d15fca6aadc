package net.quavivel.combat.attack;

/** How many targets a single attack may strike. */
public enum CombatTargetingMode {
    /** Limited to a single target. */
    FOCUSED,
    /** Keeps at least two targets when the attack allows several. */
    CLEAVE,
    /**
     * No target limit beyond the scaled count.
     */
    AREA
}
