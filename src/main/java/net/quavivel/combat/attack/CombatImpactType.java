package net.quavivel.combat.attack;

/**
 * Impact category of an attack.
 */
public enum CombatImpactType {
    /**
     * Category used to pick hit effects.
     */
    PUNCH,
    KICK,
    SLASH,
    PIERCE,
    BLUNT,
    CHAKRA,
    DASH,
    GROUND
}
