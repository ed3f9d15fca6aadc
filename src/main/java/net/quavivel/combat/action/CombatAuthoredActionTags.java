/*
 * Sorts action kinds and authored action ids into behavior families by checking membership in
 * fixed immutable sets. Each predicate is one set lookup. An id in no set gets false, or +1 from
 * the two direction helpers. One id can belong to several families: weapon_greatsword_light_2 is
 * in GREATSWORD, REVERSE_WEAPON_SWEEP and LEFT_FEEDBACK. The sets come from Set.of, whose contains
 * throws NullPointerException for a null id, so every id-based method here needs a non-null id.
 */
package net.quavivel.combat.action;

import java.util.Set;

/**
 * Maps authored action IDs to the execution families that need explicit
 * timing, projectile, or movement-specific behavior.
 */
public final class CombatAuthoredActionTags {
    private static final Set<String> FROG_KUMITE =
            Set.of("toad_sage_light_3_frog_kumite", "toad_sage_dash_frog_kumite_entry");
    private static final Set<String> ROCK_LEE_LEAF_HURRICANE =
            Set.of("rock_lee_light_5", "rock_lee_heavy_leaf_hurricane", "rock_lee_dash_leaf_hurricane");
    private static final Set<String> ROCK_LEE_DYNAMIC_ENTRY =
            Set.of("rock_lee_dash_dynamic_entry");
    private static final Set<String> ROCK_LEE_COMBO =
            Set.of("rock_lee_light_6", "rock_lee_heavy_lee_combo");
    private static final Set<String> ROCK_LEE_LAUNCHER =
            Set.of("rock_lee_heavy_uppercut");
    private static final Set<String> NARUTO_BARRAGE =
            Set.of("naruto_light_6", "naruto_heavy_barrage");
    private static final Set<String> MATATABI_BLUE_FLAME =
            Set.of("matatabi_heavy_blue_flame");
    private static final Set<String> MATATABI_REND =
            Set.of("matatabi_light_5", "matatabi_heavy_rend", "matatabi_dash_rend");
    private static final Set<String> UCHIHA_LION_COMBO =
            Set.of("uchiha_heavy_lion_combo");
    private static final Set<String> UCHIHA_LAUNCHER =
            Set.of("uchiha_heavy_rising_kick");
    /**
     * This holds the same id as SIXTY_FOUR_ID in CombatActionUseRules, so both must be changed
     * together.
     */
    private static final Set<String> HYUGA_SIXTY_FOUR =
            Set.of("hyuga_heavy_sixtyfour");
    private static final Set<String> GREATSWORD =
            Set.of("weapon_greatsword_light_1", "weapon_greatsword_light_2",
                    "weapon_greatsword_heavy", "weapon_greatsword_dash");
    /**
     * These ids sweep in the reverse direction. See weaponSweepDirection.
     */
    private static final Set<String> REVERSE_WEAPON_SWEEP =
            Set.of("weapon_greatsword_light_2", "weapon_sword_light_2",
                    "weapon_kunai_light_2");
    /**
     * Actions listed here play their feedback on the negative side. See feedbackSide.
     */
    private static final Set<String> LEFT_FEEDBACK = Set.of(
            "basic_taijutsu_light_2", "basic_taijutsu_light_4", "basic_taijutsu_light_6",
            "basic_taijutsu_light_7", "rock_lee_light_2", "rock_lee_light_3",
            "naruto_light_2", "naruto_light_4", "naruto_light_6",
            "hyuga_light_2", "hyuga_light_4", "hyuga_light_6",
            "uchiha_light_2", "uchiha_light_4", "matatabi_light_2",
            "matatabi_light_4", "toad_sage_light_2_palm_break",
            "toad_sage_light_4_powerhouse_finisher", "weapon_greatsword_light_2",
            "weapon_sword_light_2", "weapon_kunai_light_2");

    /**
     * Ground and air light attacks both count as light.
     */
    public static boolean isLight(CombatActionKind kind) {
        return kind == CombatActionKind.LIGHT || kind == CombatActionKind.AIR_LIGHT;
    }

    /**
     * AIR_CHASE counts as a dash along with DASH_ATTACK.
     */
    public static boolean isDash(CombatActionKind kind) {
        return kind == CombatActionKind.DASH_ATTACK || kind == CombatActionKind.AIR_CHASE;
    }

    public static boolean isFrogKumite(String id) {
        return FROG_KUMITE.contains(id);
    }

    public static boolean isRockLeeLeafHurricane(String id) {
        return ROCK_LEE_LEAF_HURRICANE.contains(id);
    }

    public static boolean isRockLeeDynamicEntry(String id) {
        return ROCK_LEE_DYNAMIC_ENTRY.contains(id);
    }

    public static boolean isRockLeeCombo(String id) {
        return ROCK_LEE_COMBO.contains(id);
    }

    public static boolean isRockLeeLauncher(String id) {
        return ROCK_LEE_LAUNCHER.contains(id);
    }

    public static boolean isNarutoBarrage(String id) {
        return NARUTO_BARRAGE.contains(id);
    }

    public static boolean isMatatabiBlueFlame(String id) {
        return MATATABI_BLUE_FLAME.contains(id);
    }

    public static boolean isMatatabiRend(String id) {
        return MATATABI_REND.contains(id);
    }

    public static boolean isUchihaLionCombo(String id) {
        return UCHIHA_LION_COMBO.contains(id);
    }

    public static boolean isUchihaLauncher(String id) {
        return UCHIHA_LAUNCHER.contains(id);
    }

    public static boolean isHyugaSixtyFour(String id) {
        return HYUGA_SIXTY_FOUR.contains(id);
    }

    public static boolean isGreatsword(String id) {
        return GREATSWORD.contains(id);
    }

    /**
     * Returns a sign to multiply by: -1.0 for reversed sweeps, and +1.0 for all other ids,
     * including unknown ones.
     */
    public static double weaponSweepDirection(String id) {
        return REVERSE_WEAPON_SWEEP.contains(id) ? -1.0 : 1.0;
    }

    /**
     * Same sign rule as weaponSweepDirection, but as a float for feedback placement.
     */
    public static float feedbackSide(String id) {
        return LEFT_FEEDBACK.contains(id) ? -1.0F : 1.0F;
    }

    private CombatAuthoredActionTags() {
    }
}
