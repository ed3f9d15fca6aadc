/*
 * Holds the string identifiers of the combat animations as constants and groups some of them into
 * fixed lists. Each identifier is one of eleven private folder prefixes joined to a clip name, so
 * the same clip name, such as stance_ready, can sit under several prefixes and still give distinct
 * identifiers. The lists are built once when the class loads, keep the order written, and cannot
 * be changed at runtime. Every identifier here uses only lowercase letters, digits, underscores
 * and slashes and stays well under 96 characters, so it passes the check
 * PlayerAnimationCombatBridge applies before sending an animation.
 */
package net.quavivel.combat.animation;

import java.util.List;

/**
 * 战斗动画 ID 及其分组集合。
 */
public final class CombatAnimationCatalog {
    /**
     * Folder prefixes, each ending in a slash so that appending a clip name gives a path-shaped
     * identifier, for example BASIC + "straight_left" gives "combat/nydo/basic/straight_left".
     * They are private, so callers only ever see the finished identifiers.
     */
    private static final String CORE = "combat/nydo/core/";
    private static final String BASIC = "combat/nydo/basic/";
    private static final String ROCK_LEE = "combat/nydo/rock_lee/";
    private static final String NARUTO = "combat/nydo/naruto/";
    private static final String UCHIHA = "combat/nydo/uchiha/";
    private static final String HYUGA = "combat/nydo/hyuga/";
    /**
     * No named single-animation constants use this prefix; its identifiers are written out inline
     * in TOAD_SAGE and SPECIALISTS.
     */
    private static final String FROG_MODE_ANIM = "combat/nydo/frog_mode/";
    private static final String MATATABI = "combat/nydo/matatabi/";
    private static final String TRAINING = "combat/nydo/training/";
    private static final String WEAPON = "combat/weapon/";
    /**
     * Same folder text as LICENSED_BOUNDLESS_COMBAT in PlayerAnimationCombatBridge, but each class
     * declares its own copy, so changing one does not change the other.
     */
    private static final String LICENSED_BOUNDLESS = "combat/licensed_boundless/";

    /**
     * Prefix and clip name are both constant strings, so each identifier is a compile-time
     * constant whose value is inlined into the classes that use it; code that reads these
     * constants must be recompiled to see a changed value.
     */
    public static final String PUNCH_LEFT_1 = BASIC + "straight_left";
    public static final String PUNCH_LEFT_2 = BASIC + "cross_left";
    public static final String PUNCH_RIGHT_1 = BASIC + "straight_right";
    public static final String PUNCH_RIGHT_2 = BASIC + "cross_right";
    public static final String KICK_LEFT = BASIC + "side_kick_left";
    public static final String KICK_LEFT_1 = BASIC + "roundhouse_left";
    public static final String KICK_RIGHT_1 = BASIC + "roundhouse_right";
    public static final String UPPERCUT = BASIC + "rising_fist";
    public static final String STOMP = BASIC + "heel_stomp";
    public static final String SLAM = BASIC + "downward_slam";
    public static final String LEAF_HURRICANE = BASIC + "cyclone_kick";
    public static final String DYNAMIC_ENTRY = BASIC + "flying_entry";
    public static final String LEE_COMBO = ROCK_LEE + "combo_breaker";
    /**
     * stance_ready also appears under the matatabi, naruto, uchiha and hyuga prefixes; only the
     * prefix tells these idle stances apart.
     */
    public static final String ROCK_LEE_IDLE = ROCK_LEE + "stance_ready";
    public static final String ROCK_LEE_RAPID_STRIKE = ROCK_LEE + "rapid_strike";
    public static final String ROCK_LEE_HEAVY_CHAIN = ROCK_LEE + "heavy_chain";
    public static final String ROCK_LEE_AERIAL_BREAKER = ROCK_LEE + "aerial_breaker";
    public static final String MATATABI_IDLE = MATATABI + "stance_ready";
    public static final String MATATABI_CLAW_RIGHT = MATATABI + "claw_right";
    public static final String MATATABI_CLAW_LEFT = MATATABI + "claw_left";
    public static final String MATATABI_REND = MATATABI + "rending_chain";
    public static final String MATATABI_POUNCE = MATATABI + "pounce";
    public static final String MATATABI_BLUE_FLAME = MATATABI + "blue_flame_burst";
    public static final String NARUTO_IDLE = NARUTO + "stance_ready";
    public static final String NARUTO_GUARD = NARUTO + "guard_cross";
    public static final String NARUTO_CHAIN_1 = NARUTO + "chain_open";
    public static final String NARUTO_CHAIN_2 = NARUTO + "chain_cross";
    public static final String NARUTO_PALM_CHECK = NARUTO + "palm_check";
    public static final String NARUTO_ELBOW = NARUTO + "elbow_drive";
    public static final String NARUTO_KNEE = NARUTO + "knee_drive";
    public static final String NARUTO_BODY_CHECK = NARUTO + "shoulder_check";
    public static final String NARUTO_BARRAGE = NARUTO + "barrage_finish";
    public static final String NARUTO_RUSH = NARUTO + "rush_entry";
    public static final String NARUTO_FEINT_RUSH = NARUTO + "feint_entry";
    public static final String NARUTO_SCRAMBLE_DODGE = NARUTO + "scramble_dodge";
    public static final String NARUTO_SLIP_DODGE = NARUTO + "slip_dodge";
    public static final String NARUTO_PRESSURE_STRIKE = NARUTO + "pressure_strike";
    public static final String NARUTO_CENTERLINE_STRIKE = NARUTO + "centerline_strike";
    public static final String NARUTO_HEAVY_DRIVE = NARUTO + "heavy_drive";
    public static final String NARUTO_HEAVY_CHAIN = NARUTO + "heavy_chain";
    public static final String UCHIHA_IDLE = UCHIHA + "stance_ready";
    public static final String UCHIHA_GUARD = UCHIHA + "guard_cross";
    public static final String UCHIHA_JAB = UCHIHA + "lead_jab";
    public static final String UCHIHA_CROSS = UCHIHA + "rear_cross";
    public static final String UCHIHA_LOW_KICK = UCHIHA + "low_sweep";
    public static final String UCHIHA_ELBOW = UCHIHA + "elbow_cut";
    public static final String UCHIHA_RISING_KICK = UCHIHA + "rising_kick";
    public static final String UCHIHA_LION_COMBO = UCHIHA + "lion_chain";
    public static final String UCHIHA_INTERCEPT = UCHIHA + "intercept_step";
    public static final String UCHIHA_COUNTER_PALM = UCHIHA + "counter_palm";
    public static final String UCHIHA_SPIRAL_DODGE = UCHIHA + "spiral_evade";
    public static final String UCHIHA_AFTERIMAGE_FLIP = UCHIHA + "afterimage_flip";
    public static final String UCHIHA_HEAVY_RUSH = UCHIHA + "heavy_rush";
    public static final String HYUGA_IDLE = HYUGA + "stance_ready";
    public static final String HYUGA_GUARD = HYUGA + "guard_soft";
    public static final String HYUGA_PALM_LEFT = HYUGA + "palm_left";
    public static final String HYUGA_PALM_RIGHT = HYUGA + "palm_right";
    public static final String HYUGA_PALM_THRUST = HYUGA + "palm_thrust";
    public static final String HYUGA_SIXTYFOUR = HYUGA + "sixty_four_chain";
    public static final String HYUGA_KAITEN = HYUGA + "rotation_burst";
    public static final String HYUGA_STEP = HYUGA + "flow_step";
    public static final String HYUGA_CENTERLINE_PALM = HYUGA + "centerline_palm";
    public static final String HYUGA_HEAVY_PALM = HYUGA + "heavy_palm";
    public static final String HYUGA_HEAVY_FLOW = HYUGA + "heavy_flow";
    /**
     * Parry stagger and the two hit reactions below use the shared core folder rather than a style
     * folder, so every style resolves to the same clips for them.
     */
    public static final String PARRY_STAGGER = CORE + "parry_stagger";
    /**
     * Training identifiers come in rep and hold pairs for each exercise, for example pushup_rep
     * with pushup_hold.
     */
    public static final String THOUSAND_YEARS = TRAINING + "prank_thrust";
    public static final String EIGHT_GATES_CHARGE = TRAINING + "gates_charge";
    public static final String PUSHUP = TRAINING + "pushup_rep";
    public static final String PUSHUP_IDLE = TRAINING + "pushup_hold";
    public static final String SITUP = TRAINING + "situp_rep";
    public static final String SITUP_IDLE = TRAINING + "situp_hold";
    public static final String HANDSTAND_PUSHUP = TRAINING + "handstand_rep";
    public static final String HANDSTAND_PUSHUP_IDLE = TRAINING + "handstand_hold";
    public static final String DAMAGE_LEFT = CORE + "hit_react_left";
    public static final String DAMAGE_RIGHT = CORE + "hit_react_right";
    /**
     * Sword, kunai and greatsword all share the WEAPON folder; only the weapon word inside the
     * clip name keeps their identifiers apart.
     */
    public static final String SWORD_LIGHT_1 = WEAPON + "sword_light_1";
    public static final String SWORD_LIGHT_2 = WEAPON + "sword_light_2";
    public static final String SWORD_LIGHT_3 = WEAPON + "sword_light_3";
    public static final String SWORD_HEAVY = WEAPON + "sword_heavy";
    public static final String SWORD_DASH = WEAPON + "sword_dash";
    public static final String SWORD_GUARD = WEAPON + "sword_guard";
    public static final String SWORD_GUARD_HIT = WEAPON + "sword_guard_hit";
    public static final String KUNAI_IDLE = WEAPON + "kunai_idle";
    public static final String KUNAI_LIGHT_1 = WEAPON + "kunai_light_1";
    public static final String KUNAI_LIGHT_2 = WEAPON + "kunai_light_2";
    public static final String KUNAI_LIGHT_3 = WEAPON + "kunai_light_3";
    public static final String KUNAI_HEAVY = WEAPON + "kunai_heavy";
    public static final String KUNAI_DASH = WEAPON + "kunai_dash";
    public static final String KUNAI_GUARD = WEAPON + "kunai_guard";
    public static final String KUNAI_GUARD_HIT = WEAPON + "kunai_guard_hit";
    public static final String BOUNDLESS_QUICK_JAB = LICENSED_BOUNDLESS + "quick_jab";
    public static final String BOUNDLESS_TURNING_HOOK = LICENSED_BOUNDLESS + "turning_hook";
    public static final String BOUNDLESS_RISING_UPPERCUT = LICENSED_BOUNDLESS + "rising_uppercut";
    public static final String GREATSWORD_LIGHT_1 = WEAPON + "greatsword_light_1";
    public static final String GREATSWORD_LIGHT_2 = WEAPON + "greatsword_light_2";
    public static final String GREATSWORD_HEAVY = WEAPON + "greatsword_heavy";
    public static final String GREATSWORD_DASH = WEAPON + "greatsword_dash";
    public static final String GREATSWORD_IDLE = WEAPON + "greatsword_idle";
    public static final String GREATSWORD_WALK = WEAPON + "greatsword_walk";
    public static final String GREATSWORD_RUN = WEAPON + "greatsword_run";
    public static final String GREATSWORD_GUARD = WEAPON + "greatsword_guard";
    public static final String GREATSWORD_GUARD_HIT = WEAPON + "greatsword_guard_hit";

    /**
     * Order alternates right and left: right 1, left 1, right 2, left 2. List.of keeps this order,
     * allows no changes, and throws NullPointerException on a null element, which here would fail
     * class initialisation.
     */
    public static final List<String> BASIC_PUNCHES = List.of(PUNCH_RIGHT_1, PUNCH_LEFT_1, PUNCH_RIGHT_2, PUNCH_LEFT_2);
    /**
     * Two roundhouse kicks, right then left, followed by the left side kick.
     */
    public static final List<String> BASIC_KICKS = List.of(KICK_RIGHT_1, KICK_LEFT_1, KICK_LEFT);
    /**
     * Mixes the flow step in with the palm strikes, in the order right palm, left palm, step,
     * thrust.
     */
    public static final List<String> GENTLE_FIST = List.of(HYUGA_PALM_RIGHT, HYUGA_PALM_LEFT, HYUGA_STEP, HYUGA_PALM_THRUST);
    /**
     * These nine strings are repeated literally in SPECIALISTS instead of being taken from this
     * list, so renaming a frog clip means editing both places.
     */
    public static final List<String> TOAD_SAGE = List.of(
        FROG_MODE_ANIM + "frog_light_1_straight_right",
        FROG_MODE_ANIM + "frog_light_2_straight_left",
        FROG_MODE_ANIM + "frog_light_3_cross_right",
        FROG_MODE_ANIM + "frog_light_4_cross_left",
        FROG_MODE_ANIM + "frog_dash_1_roundhouse_right",
        FROG_MODE_ANIM + "frog_special_heavy_strike",
        FROG_MODE_ANIM + "frog_special_mountain_palm",
        FROG_MODE_ANIM + "frog_special_leaping_kick",
        FROG_MODE_ANIM + "frog_special_kumite_entry"
    );
    /**
     * Membership is listed by hand: several style constants above, such as ROCK_LEE_RAPID_STRIKE,
     * NARUTO_PRESSURE_STRIKE, UCHIHA_HEAVY_RUSH and HYUGA_HEAVY_PALM, are not in it, and a new
     * constant joins only when added here. It also holds one identifier with no named constant,
     * TRAINING + "drunken_stance". List.of does not reject duplicates, so a repeated entry would
     * go unnoticed.
     */
    public static final List<String> SPECIALISTS = List.of(
        LEAF_HURRICANE, DYNAMIC_ENTRY, LEE_COMBO, THOUSAND_YEARS, ROCK_LEE_IDLE,
        MATATABI_IDLE, MATATABI_CLAW_RIGHT, MATATABI_CLAW_LEFT, MATATABI_REND, MATATABI_POUNCE, MATATABI_BLUE_FLAME, PARRY_STAGGER,
        NARUTO_IDLE, NARUTO_GUARD, NARUTO_CHAIN_1, NARUTO_CHAIN_2, NARUTO_PALM_CHECK, NARUTO_ELBOW,
        NARUTO_KNEE, NARUTO_BODY_CHECK, NARUTO_BARRAGE, NARUTO_RUSH, NARUTO_FEINT_RUSH, NARUTO_SCRAMBLE_DODGE, NARUTO_SLIP_DODGE,
        UCHIHA_IDLE, UCHIHA_GUARD, UCHIHA_JAB, UCHIHA_CROSS, UCHIHA_LOW_KICK,
        UCHIHA_ELBOW, UCHIHA_RISING_KICK, UCHIHA_LION_COMBO, UCHIHA_INTERCEPT, UCHIHA_COUNTER_PALM,
        UCHIHA_SPIRAL_DODGE, UCHIHA_AFTERIMAGE_FLIP, HYUGA_IDLE, HYUGA_GUARD, HYUGA_PALM_LEFT,
        HYUGA_PALM_RIGHT, HYUGA_PALM_THRUST, HYUGA_SIXTYFOUR, HYUGA_KAITEN, HYUGA_STEP,
        FROG_MODE_ANIM + "frog_light_1_straight_right",
        FROG_MODE_ANIM + "frog_light_2_straight_left",
        FROG_MODE_ANIM + "frog_light_3_cross_right",
        FROG_MODE_ANIM + "frog_light_4_cross_left",
        FROG_MODE_ANIM + "frog_dash_1_roundhouse_right",
        FROG_MODE_ANIM + "frog_special_heavy_strike",
        FROG_MODE_ANIM + "frog_special_mountain_palm",
        FROG_MODE_ANIM + "frog_special_leaping_kick",
        FROG_MODE_ANIM + "frog_special_kumite_entry",
        TRAINING + "drunken_stance"
    );
    /**
     * Light-attack chains only, three hits for sword and kunai and two for greatsword; heavy, dash
     * and guard clips stay separate constants.
     */
    public static final List<String> SWORD_COMBO = List.of(SWORD_LIGHT_1, SWORD_LIGHT_2, SWORD_LIGHT_3);
    public static final List<String> KUNAI_COMBO = List.of(KUNAI_LIGHT_1, KUNAI_LIGHT_2, KUNAI_LIGHT_3);
    public static final List<String> GREATSWORD_COMBO = List.of(GREATSWORD_LIGHT_1, GREATSWORD_LIGHT_2);

    /**
     * Private constructor so the class is used only through its static members.
     */
    private CombatAnimationCatalog() {}
}
