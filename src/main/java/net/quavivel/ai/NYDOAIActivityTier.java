/*
 * Three activity levels, from FULL down to DORMANT.
 */
package net.quavivel.ai;

public enum NYDOAIActivityTier {
    FULL,
    REDUCED,
    DORMANT
}
