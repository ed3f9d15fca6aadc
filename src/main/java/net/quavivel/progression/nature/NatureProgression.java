package net.quavivel.progression.nature;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stateless engine that computes the set of natures a ninja owns and, from that, the
 * {@link NatureState} of every nature for that ninja.
 *
 * <p>The engine has no Minecraft dependencies. It re-runs {@link NatureRequirement#unmet} against
 * the currently owned set: when a parent is learned, its children become
 * {@link NatureState#AVAILABLE} on the next evaluation.
 */
public final class NatureProgression {

    private NatureProgression() {}

    /**
     * Compute the owned set: a copy of {@code ctx.ownedNatures()}.
     */
    public static Set<String> computeOwned(NatureContext ctx) {
        // Returns a fresh mutable copy, so callers may modify it without affecting the context.
        return new HashSet<>(ctx.ownedNatures());
    }

    /** Evaluate one nature against a context. */
    public static NatureState stateOf(NatureDefinition def, NatureContext ctx) {
        return stateOf(def, ctx, computeOwned(ctx));
    }

    /**
     * Evaluate one nature against a context using a precomputed owned set (avoids recomputing
     * the owned set when evaluating every node — see {@link #stateMap}).
     */
    public static NatureState stateOf(NatureDefinition def, NatureContext ctx, Set<String> owned) {
        // Ownership wins over every requirement check, so an owned nature is OWNED even if its
        // parents or DNA are missing.
        if (owned.contains(def.id())) return NatureState.OWNED;

        List<NatureLockReason> reasons = def.requirement().unmet(owned, ctx);
        // No unmet reasons means every parent, level, XP and DNA gate holds.
        if (reasons.isEmpty()) return NatureState.AVAILABLE;

        // Only DNA missing -> DNA_GATED; otherwise PARTIAL if any parent is owned,
        // else LOCKED or HIDDEN depending on the definition's visibility.
        boolean onlyDna = reasons.stream().allMatch(NatureLockReason::isDna);
        // Checked before the parent test, so a nature lacking only DNA is DNA_GATED even when no
        // parent is owned.
        if (onlyDna) return NatureState.DNA_GATED;

        // Any owned parent gives PARTIAL, even under all-of semantics where the parents are still
        // unsatisfied.
        boolean anyParentOwned = def.parents().stream().anyMatch(owned::contains);
        if (anyParentOwned) {
            return NatureState.PARTIAL;
        }
        return def.visibleWhenLocked() ? NatureState.LOCKED : NatureState.HIDDEN;
    }

    /**
     * The unmet requirements for one nature against a ninja. Empty for an owned nature (nothing is
     * missing) and for a nature that is available right now.
     */
    public static List<NatureLockReason> lockReasons(NatureDefinition def, NatureContext ctx, Set<String> owned) {
        // Mirrors stateOf: owned natures report nothing missing regardless of their requirement.
        if (owned.contains(def.id())) return List.of();
        return def.requirement().unmet(owned, ctx);
    }

    /** Natures the ninja owns. */
    public static List<NatureDefinition> owned(NatureContext ctx) {
        Set<String> owned = computeOwned(ctx);
        List<NatureDefinition> out = new ArrayList<>();
        for (NatureDefinition def : NatureRegistry.all()) {
            if (owned.contains(def.id())) out.add(def);
        }
        return out;
    }

    /** Natures that are currently obtainable (unlock-ready) for this ninja. */
    public static List<NatureDefinition> available(NatureContext ctx) {
        Set<String> owned = computeOwned(ctx);
        List<NatureDefinition> out = new ArrayList<>();
        for (NatureDefinition def : NatureRegistry.all()) {
            // Each call recomputes the owned set once and reuses it for every definition.
            if (stateOf(def, ctx, owned) == NatureState.AVAILABLE) out.add(def);
        }
        return out;
    }

    /** Natures that are visible but not obtainable (locked / partial / DNA-gated). */
    public static List<NatureDefinition> locked(NatureContext ctx) {
        Set<String> owned = computeOwned(ctx);
        List<NatureDefinition> out = new ArrayList<>();
        for (NatureDefinition def : NatureRegistry.all()) {
            NatureState state = stateOf(def, ctx, owned);
            // HIDDEN natures are left out of this list even though they are also not obtainable.
            if (state == NatureState.LOCKED || state == NatureState.PARTIAL
                    || state == NatureState.DNA_GATED) {
                out.add(def);
            }
        }
        return out;
    }

    /** Whether the ninja can unlock this nature right now (requirements met, not owned). */
    public static boolean canUnlock(NatureDefinition def, NatureContext ctx) {
        // Recomputes the owned set for this single nature; use the three-argument stateOf when
        // evaluating many.
        return stateOf(def, ctx) == NatureState.AVAILABLE;
    }

    /**
     * The state of every nature in the registry for a ninja, preserving registry order. The owned
     * set is computed once and reused across all nodes.
     */
    public static Map<String, NatureState> stateMap(NatureContext ctx) {
        Set<String> owned = computeOwned(ctx);
        // LinkedHashMap keeps registry order for callers that lay out nodes in sequence.
        Map<String, NatureState> map = new LinkedHashMap<>();
        for (NatureDefinition def : NatureRegistry.all()) {
            map.put(def.id(), stateOf(def, ctx, owned));
        }
        return map;
    }
}
