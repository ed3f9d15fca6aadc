/*
 * Holds the style id constants and a registry of TaijutsuStyleDefinition values keyed by id,
 * filled in order in the static block. get falls back to the BASIC definition for unknown ids,
 * exists tests membership, and byUnlockSkill maps a skill id back to the style it unlocks.
 */
package net.quavivel.combat.progression;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Registry of available Taijutsu child styles. */
public final class TaijutsuStyleTree {
    public static final String BASIC = "basic_taijutsu";
    public static final String ROCK_LEE = "rock_lee";
    public static final String NARUTO = "naruto";
    public static final String HYUGA = "hyuga";
    public static final String UCHIHA = "uchiha";
    public static final String MATATABI = "matatabi";
    public static final String TOAD_SAGE = "toad_sage";

    private static final Map<String, TaijutsuStyleDefinition> STYLES = new LinkedHashMap<>();

    static {
        // Reading TaijutsuSkill ids here initialises that enum, and the enum's style ids are
        // compile-time String constants, so that initialisation does not loop back into this
        // class.
        register(new TaijutsuStyleDefinition(BASIC, "", false, 0xFF6FD3A3));
        register(new TaijutsuStyleDefinition(ROCK_LEE, TaijutsuSkill.ROCK_LEE_STYLE.id(), false, 0xFF8AE645));
        register(new TaijutsuStyleDefinition(NARUTO, TaijutsuSkill.NARUTO_STYLE.id(), false, 0xFFFFA62B));
        register(new TaijutsuStyleDefinition(HYUGA, "", false, 0xFF8EEBFF));
        register(new TaijutsuStyleDefinition(UCHIHA, "", false, 0xFFFF3B42));
        // Requires a jinchuriki with at least two tails.
        register(new TaijutsuStyleDefinition(MATATABI, "", false, 0xFF4AD8FF, 2));
    }

    public static TaijutsuStyleDefinition register(TaijutsuStyleDefinition style) {
        // A null style, or a null or blank id, is skipped and returned unchanged; a repeated id
        // replaces the earlier definition but keeps its place in insertion order.
        if (style == null || style.id() == null || style.id().isBlank()) return style;
        STYLES.put(style.id(), style);
        return style;
    }

    public static TaijutsuStyleDefinition get(String id) {
        // get("unknown") and get(null) both yield the BASIC definition, so the result is non-null
        // while BASIC stays registered.
        return STYLES.getOrDefault(id, STYLES.get(BASIC));
    }

    public static boolean exists(String id) {
        return id != null && STYLES.containsKey(id);
    }

    /**
     * Scans in registration order and returns the first match, e.g. rock_lee_style yields
     * ROCK_LEE. A null or blank id returns null instead of matching the blank unlockSkill of the
     * default styles.
     */
    public static TaijutsuStyleDefinition byUnlockSkill(String skillId) {
        if (skillId == null || skillId.isBlank()) return null;
        for (TaijutsuStyleDefinition style : STYLES.values()) {
            if (skillId.equals(style.unlockSkill())) return style;
        }
        return null;
    }

    public static Collection<TaijutsuStyleDefinition> all() {
        return Collections.unmodifiableCollection(STYLES.values());
    }

    private TaijutsuStyleTree() {
    }
}
