package net.quavivel.progression.nature;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The requirements that must be met for a nature to be <b>unlocked</b>.
 *
 * <p>Evaluation: the parents are satisfied by {@link #requiresAllParents()} semantics
 * ({@code all-of} when true, default; {@code any-of} when false). The extra gates (ninja
 * level, ninja XP, DNA) are <em>always</em> all-of: every non-empty gate must hold.
 *
 * <p>Parents are matched by their <b>card id</b> in {@link #parentNatures}.
 */
public final class NatureRequirement {

    /** No requirements: always satisfied. */
    public static final NatureRequirement NONE = NatureRequirement.builder().build();

    private final List<String> parentNatures;
    private final int minNinjaLevel;
    private final long minNinjaXp;
    private final List<String> requiredDna;
    private final boolean requiresAllParents;

    private NatureRequirement(Builder b) {
        // Copies freeze the builder's lists, so later builder calls do not change a built
        // requirement.
        this.parentNatures = List.copyOf(b.parents);
        this.minNinjaLevel = b.minLevel;
        this.minNinjaXp = b.minXp;
        this.requiredDna = List.copyOf(b.dna);
        this.requiresAllParents = b.requiresAll;
    }

    public List<String> parentNatures() { return parentNatures; }

    public int minNinjaLevel() { return minNinjaLevel; }

    public long minNinjaXp() { return minNinjaXp; }

    public List<String> requiredDna() { return requiredDna; }

    public boolean requiresAllParents() { return requiresAllParents; }

    /** Whether this requirement has any level, XP or DNA gate. */
    public boolean hasExtraGates() {
        return minNinjaLevel > 0 || minNinjaXp > 0 || !requiredDna.isEmpty();
    }

    /** True iff the parent predicate alone is satisfied. */
    public boolean parentsSatisfied(Set<String> owned) {
        // No parents always satisfies, in either all-of or any-of mode.
        if (parentNatures.isEmpty()) return true;
        return requiresAllParents
                ? owned.containsAll(parentNatures)
                : parentNatures.stream().anyMatch(owned::contains);
    }

    /**
     * Why this requirement is not met, given the owned set and the ninja context. The empty
     * list means every requirement is satisfied (the nature is obtainable). The parents are
     * evaluated as a whole (all-of or any-of), reporting each missing parent; the gates are
     * evaluated independently.
     */
    public List<NatureLockReason> unmet(Set<String> owned, NatureContext ctx) {
        List<NatureLockReason> reasons = new ArrayList<>();

        // Missing parents are only reported when the predicate fails, so in any-of mode owning one
        // parent reports none.
        if (!parentNatures.isEmpty() && !parentsSatisfied(owned)) {
            for (String parent : parentNatures) {
                // Every missing parent is listed, including under any-of where owning just one
                // would suffice.
                if (!owned.contains(parent)) reasons.add(NatureLockReason.missingNature(parent));
            }
        }

        // Gates at their zero defaults can never fail, assuming the context never reports negative
        // level or XP.
        if (ctx.ninjaLevel() < minNinjaLevel) {
            reasons.add(NatureLockReason.missingLevel(minNinjaLevel));
        }
        if (ctx.ninjaXp() < minNinjaXp) {
            reasons.add(NatureLockReason.missingXp(minNinjaXp));
        }
        for (String dna : requiredDna) {
            // Each missing DNA sample becomes its own reason, so several can appear together.
            if (!ctx.dnaSamples().contains(dna)) reasons.add(NatureLockReason.missingDna(dna));
        }
        return reasons;
    }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private final List<String> parents = new ArrayList<>();
        private int minLevel = 0;
        private long minXp = 0L;
        private final List<String> dna = new ArrayList<>();
        /**
         * Parents default to all-of until anyParent() is called.
         */
        private boolean requiresAll = true;

        /** Parent card ids used as the unlock predicate (all-of by default). */
        public Builder parents(String... ids) {
            // Repeated calls append, so parents accumulate rather than replace.
            for (String id : ids) parents.add(id);
            return this;
        }

        /** Switch the parent predicate to any-of. */
        public Builder anyParent() {
            this.requiresAll = false;
            return this;
        }

        /** Minimum ninja level. */
        public Builder minLevel(int level) {
            this.minLevel = level;
            return this;
        }

        /** Minimum ninja XP. */
        public Builder minXp(long xp) {
            this.minXp = xp;
            return this;
        }

        /** Required DNA samples. */
        public Builder dna(String... ids) {
            // Repeated calls append; duplicates are kept and would each be reported when missing.
            for (String id : ids) dna.add(id);
            return this;
        }

        public NatureRequirement build() { return new NatureRequirement(this); }
    }
}
