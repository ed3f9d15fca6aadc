/*
 * Maps style ids to cooldown profiles and turns them into tick counts. Nine built-in styles are
 * registered at class load, and an unregistered, empty or null id falls back to DEFAULT. The
 * dash-attack cooldown takes the attack's own length, scales it by the style's numbers and a small
 * combat-level relief, then clamps it to the style's range.
 */
package net.quavivel.combat.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.style.CombatStyle;

public final class NYCombatCooldownProfiles {
    /**
     * Combat level at which dash relief reaches its 10% cap.
     */
    private static final double MAX_LEVEL_FOR_DASH_RELIEF = 120.0;
    private static final Map<String, NYCombatCooldownProfile> PROFILES = new LinkedHashMap<>();

    static {
        register("basic_taijutsu", NYCombatCooldownProfile.DEFAULT);
        register("rock_lee", new NYCombatCooldownProfile(0.88F, 13, 22, 42, 8, 10));
        register("naruto", new NYCombatCooldownProfile(0.90F, 12, 20, 40, 8, 10));
        register("weapon", new NYCombatCooldownProfile(1.12F, 18, 28, 54, 10, 14));
        register("matatabi", new NYCombatCooldownProfile(0.86F, 11, 18, 38, 7, 9));
        register("hyuga", new NYCombatCooldownProfile(0.92F, 14, 22, 42, 8, 11));
        register("uchiha", new NYCombatCooldownProfile(1.10F, 18, 27, 52, 10, 14));
        register("toad_sage", new NYCombatCooldownProfile(1.02F, 17, 25, 48, 9, 13));
        register("eight_gates", new NYCombatCooldownProfile(0.86F, 13, 21, 40, 7, 10));
    }

    /**
     * Null or blank ids and null profiles are ignored, but the profile is still returned. A
     * repeated id replaces the earlier entry.
     */
    public static NYCombatCooldownProfile register(String styleId, NYCombatCooldownProfile profile) {
        if (styleId != null && !styleId.isBlank() && profile != null) {
            PROFILES.put(styleId, profile);
        }
        return profile;
    }

    public static NYCombatCooldownProfile get(String styleId) {
        return PROFILES.getOrDefault(styleId, NYCombatCooldownProfile.DEFAULT);
    }

    /**
     * Example with the default profile and no attack: 14 + 16 = 30 base ticks. At level 60, relief
     * is 60/120 × 0.10 = 0.05, so ceil(30 × 1.0 × 0.95) = 29, which is inside 24..46.
     */
    public static int dashAttackCooldownTicks(ServerPlayer player, CombatStyle style, CombatAttack attack) {
        NYCombatCooldownProfile profile = get(style == null ? "" : style.id());
        int actionTicks = attack == null ? 14 : Math.max(attack.totalActionTicks(), attack.cooldownTicks());
        int base = actionTicks + profile.dashAttackBonusTicks();
        // Relief grows in proportion to combat level and stops at 0.10, so level 240 still gives
        // 0.10.
        double combatRelief = player == null
                ? 0.0
                : Math.min(0.10, (NYCombatProgression.getCombatLevel(player) / MAX_LEVEL_FOR_DASH_RELIEF) * 0.10);
        int scaled = (int) Math.ceil(base * profile.dashAttackMultiplier() * (1.0 - combatRelief));
        return clamp(scaled, profile.minDashAttackTicks(), profile.maxDashAttackTicks());
    }

    public static int movementDashCooldownTicks(CombatStyle style) {
        return get(style == null ? "" : style.id()).movementDashCooldownTicks();
    }

    public static int dashAttackMovementLockTicks(CombatStyle style) {
        return get(style == null ? "" : style.id()).dashAttackMovementLockTicks();
    }

    /**
     * Read-only view of the live map, so later registrations show through it.
     */
    public static Map<String, NYCombatCooldownProfile> all() {
        return Collections.unmodifiableMap(PROFILES);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private NYCombatCooldownProfiles() {
    }
}
