/*
 * Maps combat style ids to stamina profiles and turns a style, an input type and a weapon into a
 * stamina cost. The built-in profiles go into an insertion-ordered map in the static block.
 * register can add or replace entries later, and get falls back to DEFAULT for a null style or an
 * unknown id. attackCost takes the base cost for the input and scales it by a fixed per-weapon
 * multiplier.
 */
package net.quavivel.combat.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.quavivel.combat.style.CombatStyle;
import net.quavivel.combat.weapon.WeaponProfile;

public final class NYCombatStaminaProfiles {
    private static final Map<String, NYCombatStaminaProfile> PROFILES = new LinkedHashMap<>();

    static {
        register("basic_taijutsu", NYCombatStaminaProfile.DEFAULT);
        register("rock_lee", new NYCombatStaminaProfile(4, 12, 17, 14, 12, 1));
        register("naruto", new NYCombatStaminaProfile(4, 13, 18, 13, 11, 1));
        register("weapon", new NYCombatStaminaProfile(6, 18, 22, 19, 19, 2));
        register("matatabi", new NYCombatStaminaProfile(4, 13, 17, 12, 10, 1));
        register("hyuga", new NYCombatStaminaProfile(4, 11, 16, 15, 13, 2));
        register("uchiha", new NYCombatStaminaProfile(6, 16, 21, 17, 17, 2));
        register("toad_sage", new NYCombatStaminaProfile(6, 15, 20, 16, 14, 2));
        register("eight_gates", new NYCombatStaminaProfile(4, 12, 16, 13, 10, 1));
    }

    public static NYCombatStaminaProfile register(String styleId, NYCombatStaminaProfile profile) {
        // Null or blank ids and null profiles are ignored, but the profile is still returned; a
        // repeated id replaces the earlier entry.
        if (styleId == null || styleId.isBlank() || profile == null) return profile;
        PROFILES.put(styleId, profile);
        return profile;
    }

    public static NYCombatStaminaProfile get(CombatStyle style) {
        return PROFILES.getOrDefault(style == null ? "" : style.id(), NYCombatStaminaProfile.DEFAULT);
    }

    /**
     * For example, a heavy attack in the weapon style with a greatsword costs round(18 × 1.60) =
     * round(28.8) = 29. A null input makes the switch throw NullPointerException.
     */
    public static int attackCost(CombatStyle style, NYCombatInputType input, WeaponProfile weaponProfile) {
        NYCombatStaminaProfile profile = get(style);
        int base = switch (input) {
            case HEAVY -> profile.heavyCost();
            case DASH -> profile.dashAttackCost();
            case LIGHT -> profile.lightCost();
        };
        return Math.max(0, Math.round(base * weaponCostMultiplier(weaponProfile)));
    }

    public static int movementDashCost(CombatStyle style) {
        return get(style).movementDashCost();
    }

    /**
     * The view is backed by the live map, so later register calls show through it.
     */
    public static Map<String, NYCombatStaminaProfile> all() {
        return Collections.unmodifiableMap(PROFILES);
    }

    /**
     * The multiplier is chosen by the weapon profile id; a null profile or an unlisted id leaves
     * the base cost unchanged.
     */
    private static float weaponCostMultiplier(WeaponProfile profile) {
        if (profile == null) return 1.0F;
        return switch (profile.id()) {
            case "greatsword" -> 1.60F;
            case "axe" -> 1.32F;
            case "spear" -> 1.18F;
            case "sword" -> 1.12F;
            case "shield" -> 1.25F;
            case "kunai", "claw" -> 0.92F;
            default -> 1.0F;
        };
    }

    private NYCombatStaminaProfiles() {
    }
}
