/*
 * Maps style ids to CombatStyleTuning values that are filled once in the static block. get falls
 * back to DEFAULT for unknown ids. Keys are plain strings: most come from TaijutsuStyleTree
 * constants, while weapon and eight_gates are literal ids.
 */
package net.quavivel.combat.progression;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CombatStyleTuningRegistry {
    /**
     * LinkedHashMap keeps registration order for all(); registering an id a second time replaces
     * its value but keeps its original position.
     */
    private static final Map<String, CombatStyleTuning> TUNING = new LinkedHashMap<>();

    static {
        register(TaijutsuStyleTree.BASIC, CombatStyleTuning.DEFAULT);

        register(TaijutsuStyleTree.ROCK_LEE, new CombatStyleTuning(
                0.78f, 0.68f, 1.14f, 1.38d, 0.56d, 1.42d,
                0.55f, 1.24f, 8, 0.82f, 0.78f, 1.14f, 3));

        register(TaijutsuStyleTree.NARUTO, new CombatStyleTuning(
                0.96f, 0.82f, 1.08f, 1.12d, 0.82d, 1.36d,
                0.70f, 1.16f, 12, 0.84f, 0.80f, 1.10f, 4));

        // Literal id with no matching TaijutsuStyleTree constant; get("weapon") still finds it
        // because lookup is by string alone.
        register("weapon", new CombatStyleTuning(
                1.04f, 1.08f, 0.96f, 1.02d, 0.96d, 0.96d,
                1.12f, 0.96f, 0, 1.08f, 1.08f, 0.94f, 6));

        register(TaijutsuStyleTree.HYUGA, new CombatStyleTuning(
                0.70f, 0.74f, 1.26f, 1.48d, 0.42d, 1.04d,
                0.68f, 1.02f, 0, 1.04f, 0.94f, 1.08f, 2));

        register(TaijutsuStyleTree.UCHIHA, new CombatStyleTuning(
                1.18f, 1.12f, 0.94f, 1.34d, 0.62d, 1.22d,
                1.16f, 1.04f, 0, 1.08f, 1.04f, 0.98f, 6));

        register(TaijutsuStyleTree.MATATABI, new CombatStyleTuning(
                1.03f, 0.82f, 1.08f, 1.10d, 0.94d, 1.52d,
                0.76f, 1.18f, 12, 0.80f, 0.80f, 1.18f, 4));

        register(TaijutsuStyleTree.TOAD_SAGE, new CombatStyleTuning(
                1.16f, 0.96f, 0.94f, 1.02d, 1.05d, 1.08d,
                1.04f, 1.05f, 16, 0.98f, 0.96f, 0.98f, 6));

        register("eight_gates", new CombatStyleTuning(
                1.10f, 0.70f, 1.18f, 1.10d, 0.74d, 1.24d,
                0.62f, 1.10f, 8, 0.78f, 0.74f, 1.16f, 3));
    }

    /**
     * A null or blank id, or a null tuning, is ignored and the argument is returned unchanged, so
     * no null key or null value is ever stored.
     */
    public static CombatStyleTuning register(String styleId, CombatStyleTuning tuning) {
        if (styleId == null || styleId.isBlank() || tuning == null) {
            return tuning;
        }
        TUNING.put(styleId, tuning);
        return tuning;
    }

    /**
     * Unknown ids and null both return DEFAULT, never null, because register never stores a null
     * key.
     */
    public static CombatStyleTuning get(String styleId) {
        return TUNING.getOrDefault(styleId, CombatStyleTuning.DEFAULT);
    }

    /**
     * Read-only view of the live map, so later register calls show through it.
     */
    public static Map<String, CombatStyleTuning> all() {
        return Collections.unmodifiableMap(TUNING);
    }

    private CombatStyleTuningRegistry() {
    }
}
