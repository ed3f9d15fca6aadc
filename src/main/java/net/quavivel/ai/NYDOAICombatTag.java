/*
 * Fixed set of ten tag constants for describing combat actions.
 */
package net.quavivel.ai;

public enum NYDOAICombatTag {
    MELEE, RANGED, AREA, DEFENSIVE, MOBILITY, CONTROL, SUMMON, TRANSFORMATION,
    REQUIRES_LINE_OF_SIGHT, FRIENDLY_FIRE_RISK
}
