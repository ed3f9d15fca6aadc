/*
 * Three combat input kinds: light, heavy and dash.
 */
package net.quavivel.combat.core;

public enum NYCombatInputType {
    LIGHT,
    HEAVY,
    DASH
}
