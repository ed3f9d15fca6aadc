/*
 * Immutable holder of a style's attacks, grouped as lights, heavies and dashes.
 */
package net.quavivel.combat.style;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.quavivel.combat.attack.CombatAttack;

public record CombatStyleActions(List<CombatAttack> lights, List<CombatAttack> heavies, List<CombatAttack> dashes) {
    public static final CombatStyleActions EMPTY = new CombatStyleActions(List.of(), List.of(), List.of());

    /**
     * Null lists become empty and every list is copied, so later changes to the caller's list have
     * no effect; ids must be unique across all three roles, so listing one attack as both a light
     * and a dash throws IllegalArgumentException.
     */
    public CombatStyleActions {
        lights = lights == null ? List.of() : List.copyOf(lights);
        heavies = heavies == null ? List.of() : List.copyOf(heavies);
        dashes = dashes == null ? List.of() : List.copyOf(dashes);
        Set<String> ids = new HashSet<>();
        for (CombatAttack attack : all(lights, heavies, dashes)) {
            if (attack == null || !ids.add(attack.id())) {
                throw new IllegalArgumentException("style action roles must contain unique non-null attacks");
            }
        }
    }

    public static CombatStyleActions of(CombatAttack[] lights, CombatAttack[] heavies, CombatAttack[] dashes) {
        return new CombatStyleActions(copy(lights), copy(heavies), copy(dashes));
    }

    /**
     * Concatenates in light, heavy, dash order.
     */
    public List<CombatAttack> all() {
        return all(lights, heavies, dashes);
    }

    /**
     * Goes through Arrays.asList so a null array maps to an empty list and the copy no longer
     * tracks the array.
     */
    private static List<CombatAttack> copy(CombatAttack[] values) {
        return values == null ? List.of() : List.copyOf(Arrays.asList(values));
    }

    private static List<CombatAttack> all(List<CombatAttack> lights, List<CombatAttack> heavies, List<CombatAttack> dashes) {
        return Stream.of(lights, heavies, dashes).flatMap(Collection::stream).toList();
    }
}
