/*
 * Declares every Taijutsu skill as an enum constant that carries its style id, string id, required
 * level, point cost, prerequisite skill id and a set of flat stat bonuses. Prerequisites are
 * stored as string ids, not references, so they are resolved through byId. Root skills such as
 * FOUNDATION and HYUGA_STYLE have an empty prerequisite. Lookups by id and by style scan values()
 * in declaration order, which is also the order that ordered and orderedForStyle return. Display
 * text comes from translation keys built from the id.
 */
package net.quavivel.combat.progression;

import java.util.Arrays;
import java.util.List;

import net.minecraft.network.chat.Component;

public enum TaijutsuSkill {
    /**
     * Argument order: style, id, required level, cost, prerequisite id, then the float damage,
     * cooldown and speed bonuses, the double precision bonus, and the integer stamina, regen and
     * dash-charge bonuses. For example, FOOTWORK needs level 5, costs 1, follows foundation, and
     * has cooldown -0.03, speed +0.03 and precision +0.05.
     */
    FOUNDATION(TaijutsuStyleTree.BASIC, "foundation", 1, 0, "", 0.02f, 0f, 0f, 0.00d, 4, 0, 0),
    FOOTWORK(TaijutsuStyleTree.BASIC, "footwork", 5, 1, "foundation", 0f, -0.03f, 0.03f, 0.05d, 2, 1, 0),
    COMBO_FLOW(TaijutsuStyleTree.BASIC, "combo_flow", 9, 1, "footwork", 0.03f, -0.04f, 0.02f, 0.07d, 0, 1, 0),
    /**
     * ROCK_LEE_STYLE and NARUTO_STYLE carry no stat bonus; their ids are the unlockSkill values of
     * the ROCK_LEE and NARUTO definitions, so TaijutsuStyleTree.byUnlockSkill maps each back to
     * its style.
     */
    ROCK_LEE_STYLE(TaijutsuStyleTree.BASIC, "rock_lee_style", 12, 2, "footwork", 0f, 0f, 0f, 0.00d, 0, 0, 0),
    NARUTO_STYLE(TaijutsuStyleTree.BASIC, "naruto_style", 12, 2, "footwork", 0f, 0f, 0f, 0.00d, 0, 0, 0),
    THREE_DODGES(TaijutsuStyleTree.BASIC, "three_dodges", 18, 2, "footwork", 0f, -0.02f, 0.02f, 0.08d, 0, 1, 1),
    IRON_BODY(TaijutsuStyleTree.BASIC, "iron_body", 16, 2, "foundation", 0f, 0f, 0f, 0.00d, 10, 0, 0),
    POWER_STRIKES(TaijutsuStyleTree.BASIC, "power_strikes", 22, 3, "combo_flow", 0.08f, 0.02f, 0f, 0.04d, 2, 0, 0),
    PRECISION_STANCE(TaijutsuStyleTree.BASIC, "precision_stance", 28, 3, "combo_flow", 0.02f, -0.02f, 0.01f, 0.14d, 2, 1, 0),
    /**
     * LEE_FOUNDATION's prerequisite is rock_lee_style, a BASIC skill, so a prerequisite may sit in
     * another style's list.
     */
    LEE_FOUNDATION(TaijutsuStyleTree.ROCK_LEE, "lee_foundation", 12, 1, "rock_lee_style", 0.02f, -0.03f, 0.04f, 0.08d, 4, 1, 0),
    LEE_LEAF_HURRICANE(TaijutsuStyleTree.ROCK_LEE, "lee_leaf_hurricane", 16, 2, "lee_foundation", 0.04f, -0.03f, 0.05f, 0.08d, 2, 1, 0),
    LEE_DYNAMIC_ENTRY(TaijutsuStyleTree.ROCK_LEE, "lee_dynamic_entry", 20, 2, "lee_foundation", 0.05f, -0.04f, 0.06f, 0.10d, 2, 1, 0),
    LEE_THREE_DODGES(TaijutsuStyleTree.ROCK_LEE, "lee_three_dodges", 24, 2, "lee_leaf_hurricane", 0f, -0.03f, 0.04f, 0.10d, 0, 1, 1),
    LEE_RELENTLESS_COMBO(TaijutsuStyleTree.ROCK_LEE, "lee_relentless_combo", 32, 3, "lee_dynamic_entry", 0.07f, -0.02f, 0.05f, 0.12d, 2, 1, 0),
    NARUTO_FOUNDATION(TaijutsuStyleTree.NARUTO, "naruto_foundation", 12, 1, "naruto_style", 0.02f, -0.02f, 0.03f, 0.06d, 5, 1, 0),
    NARUTO_CENTERLINE(TaijutsuStyleTree.NARUTO, "naruto_centerline", 16, 2, "naruto_foundation", 0.03f, -0.03f, 0.02f, 0.12d, 2, 1, 0),
    NARUTO_BARRAGE(TaijutsuStyleTree.NARUTO, "naruto_barrage", 22, 2, "naruto_centerline", 0.05f, -0.03f, 0.03f, 0.08d, 2, 1, 0),
    NARUTO_GUTS(TaijutsuStyleTree.NARUTO, "naruto_guts", 26, 2, "naruto_foundation", 0.01f, -0.01f, 0.02f, 0.04d, 8, 1, 0),
    NARUTO_UNPREDICTABLE_RUSH(TaijutsuStyleTree.NARUTO, "naruto_unpredictable_rush", 32, 3, "naruto_barrage", 0.04f, -0.04f, 0.05f, 0.08d, 2, 1, 1),
    NARUTO_OVERWHELM(TaijutsuStyleTree.NARUTO, "naruto_overwhelm", 40, 4, "naruto_unpredictable_rush", 0.07f, -0.02f, 0.03f, 0.10d, 4, 1, 0),
    /**
     * HYUGA_STYLE, MATATABI_INSTINCT and UCHIHA_INSIGHT have an empty prerequisite, like the blank
     * unlockSkill those styles get in TaijutsuStyleTree.
     */
    HYUGA_STYLE(TaijutsuStyleTree.HYUGA, "hyuga_style", 14, 2, "", 0f, 0f, 0f, 0.00d, 0, 0, 0),
    HYUGA_GENTLE_STEP(TaijutsuStyleTree.HYUGA, "hyuga_gentle_step", 14, 1, "hyuga_style", 0f, -0.03f, 0.04f, 0.08d, 2, 1, 0),
    HYUGA_TENKETSU_STRIKE(TaijutsuStyleTree.HYUGA, "hyuga_tenketsu_strike", 18, 2, "hyuga_gentle_step", 0f, -0.02f, 0.03f, 0.12d, 2, 1, 0),
    HYUGA_INTERNAL_DAMAGE(TaijutsuStyleTree.HYUGA, "hyuga_internal_damage", 24, 2, "hyuga_tenketsu_strike", 0.02f, -0.01f, 0.02f, 0.10d, 2, 0, 0),
    HYUGA_KAITEN_TIMING(TaijutsuStyleTree.HYUGA, "hyuga_kaiten_timing", 28, 3, "hyuga_gentle_step", 0f, -0.01f, 0.02f, 0.08d, 0, 1, 1),
    HYUGA_CHAKRA_SEAL(TaijutsuStyleTree.HYUGA, "hyuga_chakra_seal", 34, 3, "hyuga_internal_damage", 0.01f, -0.02f, 0.02f, 0.14d, 2, 1, 0),
    HYUGA_SIXTYFOUR(TaijutsuStyleTree.HYUGA, "hyuga_sixtyfour", 42, 4, "hyuga_chakra_seal", 0.03f, -0.03f, 0.04f, 0.16d, 4, 1, 0),
    MATATABI_INSTINCT(TaijutsuStyleTree.MATATABI, "matatabi_instinct", 10, 1, "", 0.02f, -0.02f, 0.03f, 0.08d, 4, 1, 0),
    MATATABI_CLAWS(TaijutsuStyleTree.MATATABI, "matatabi_claws", 14, 2, "matatabi_instinct", 0.04f, 0f, 0.02f, 0.08d, 2, 0, 0),
    MATATABI_POUNCE(TaijutsuStyleTree.MATATABI, "matatabi_pounce", 18, 2, "matatabi_instinct", 0.03f, -0.03f, 0.05f, 0.08d, 2, 1, 0),
    MATATABI_BLUE_FLAME(TaijutsuStyleTree.MATATABI, "matatabi_blue_flame", 24, 3, "matatabi_claws", 0.05f, 0.01f, 0f, 0.06d, 2, 0, 0),
    MATATABI_FERAL_AGILITY(TaijutsuStyleTree.MATATABI, "matatabi_feral_agility", 28, 3, "matatabi_pounce", 0f, -0.03f, 0.04f, 0.10d, 4, 1, 1),
    MATATABI_PREDATOR(TaijutsuStyleTree.MATATABI, "matatabi_predator", 36, 4, "matatabi_blue_flame", 0.05f, 0f, 0.02f, 0.12d, 2, 1, 0),
    UCHIHA_INSIGHT(TaijutsuStyleTree.UCHIHA, "uchiha_insight", 8, 1, "", 0.02f, -0.01f, 0.02f, 0.10d, 2, 0, 0),
    UCHIHA_PREDICTION(TaijutsuStyleTree.UCHIHA, "uchiha_prediction", 14, 2, "uchiha_insight", 0f, -0.02f, 0.01f, 0.16d, 0, 1, 0),
    UCHIHA_INTERCEPT(TaijutsuStyleTree.UCHIHA, "uchiha_intercept", 18, 2, "uchiha_insight", 0.03f, -0.02f, 0.03f, 0.08d, 2, 1, 0),
    UCHIHA_LION_COMBO(TaijutsuStyleTree.UCHIHA, "uchiha_lion_combo", 24, 3, "uchiha_prediction", 0.07f, 0.02f, 0f, 0.04d, 2, 0, 0),
    UCHIHA_COPY_FLOW(TaijutsuStyleTree.UCHIHA, "uchiha_copy_flow", 30, 3, "uchiha_intercept", 0.03f, -0.04f, 0.04f, 0.08d, 2, 1, 0),
    UCHIHA_SHARINGAN_PRESSURE(TaijutsuStyleTree.UCHIHA, "uchiha_sharingan_pressure", 38, 4, "uchiha_lion_combo", 0.05f, 0f, 0.02f, 0.12d, 2, 1, 0);

    /**
     * Compared with equals in orderedForStyle; every constant uses one of TaijutsuStyleTree's id
     * constants.
     */
    private final String styleId;
    /**
     * Lookup key for byId and the suffix of the translation keys; each constant's id is distinct.
     */
    private final String id;
    private final int requiredLevel;
    private final int cost;
    /**
     * Id of the skill that comes before this one, or an empty string; nothing here checks that it
     * names an existing constant.
     */
    private final String prerequisite;
    private final float damageBonus;
    /**
     * Negative on most constants; positive only on POWER_STRIKES, MATATABI_BLUE_FLAME and
     * UCHIHA_LION_COMBO.
     */
    private final float cooldownBonus;
    private final float speedBonus;
    private final double precisionBonus;
    private final int staminaBonus;
    /**
     * regenBonus and dashChargeBonus are each 0 or 1 on every constant. Dash is 1 on THREE_DODGES,
     * LEE_THREE_DODGES, NARUTO_UNPREDICTABLE_RUSH, HYUGA_KAITEN_TIMING and MATATABI_FERAL_AGILITY.
     */
    private final int regenBonus;
    private final int dashChargeBonus;

    TaijutsuSkill(String styleId, String id, int requiredLevel, int cost, String prerequisite,
            float damageBonus, float cooldownBonus, float speedBonus, double precisionBonus,
            int staminaBonus, int regenBonus, int dashChargeBonus) {
        this.styleId = styleId;
        this.id = id;
        this.requiredLevel = requiredLevel;
        this.cost = cost;
        this.prerequisite = prerequisite;
        this.damageBonus = damageBonus;
        this.cooldownBonus = cooldownBonus;
        this.speedBonus = speedBonus;
        this.precisionBonus = precisionBonus;
        this.staminaBonus = staminaBonus;
        this.regenBonus = regenBonus;
        this.dashChargeBonus = dashChargeBonus;
    }

    public String styleId() { return styleId; }
    public String id() { return id; }
    public int requiredLevel() { return requiredLevel; }
    public int cost() { return cost; }
    public String prerequisite() { return prerequisite; }
    public float damageBonus() { return damageBonus; }
    public float cooldownBonus() { return cooldownBonus; }
    public float speedBonus() { return speedBonus; }
    public double precisionBonus() { return precisionBonus; }
    public int staminaBonus() { return staminaBonus; }
    public int regenBonus() { return regenBonus; }
    public int dashChargeBonus() { return dashChargeBonus; }

    /**
     * Builds a component from key nycombat.skill.<id>.title, e.g. nycombat.skill.footwork.title
     * for FOOTWORK; description uses the .desc suffix instead.
     */
    public Component title() { return Component.m_237115_("nycombat.skill." + id + ".title"); }
    public Component description() { return Component.m_237115_("nycombat.skill." + id + ".desc"); }

    /**
     * Linear scan in declaration order. It returns null for an unknown id, for null (equals(null)
     * is false) and for the empty prerequisite string, so callers resolving prerequisites must
     * handle null.
     */
    public static TaijutsuSkill byId(String id) {
        return Arrays.stream(values()).filter(skill -> skill.id.equals(id)).findFirst().orElse(null);
    }

    /**
     * Immutable list of all constants in declaration order, with BASIC skills first, followed by
     * the ROCK_LEE, NARUTO, HYUGA, MATATABI and UCHIHA skills.
     */
    public static List<TaijutsuSkill> ordered() { return List.of(values()); }

    /**
     * Keeps declaration order within a style, e.g. NARUTO yields six skills from naruto_foundation
     * to naruto_overwhelm. A style id with no constants, or null, yields an empty unmodifiable
     * list.
     */
    public static List<TaijutsuSkill> orderedForStyle(String styleId) {
        return Arrays.stream(values())
                .filter(skill -> skill.styleId.equals(styleId))
                .toList();
    }
}
