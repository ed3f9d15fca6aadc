/*
 * Lists the rules an action can set for weapon use.
 */
package net.quavivel.combat.action;

public enum CombatWeaponPolicy {
    UNARMED_ONLY,
    WEAPON_ALLOWED,
    WEAPON_REQUIRED,
    HEAVY_WEAPON_FORBIDDEN
}
