package net.quavivel.progression.nature;

import java.util.List;

import net.quavivel.progression.dna.DnaRegistry;

/** Eligibility and base unlock chance for compound natures, with optional DNA sample bonus. */
public final class NatureUnlock {
    public static final float MIN_ELIGIBLE_BASE = 0.10F;

    // Fallback cap passed to the DNA registry.
    private static final float FALLBACK_MAX = 0.58F;

    private NatureUnlock() {}

    /** Result of evaluating the unlock chance for one nature. */
    public record Chance(
            /** Whether the nature is compound and has parents. */
            boolean applicable,
            /** Whether every parent is owned. */
            boolean allParentsOwned,
            /** Whether every parent is fully mastered. */
            boolean allParentsMastered,
            /** Whether the compound requires DNA samples. */
            boolean needsDnaSample,
            /** Whether the player currently possesses every required DNA sample. */
            boolean hasDnaSample,
            /** Weakest parent development score. */
            float weakestParent,
            /** Current unlock probability in [MIN_ELIGIBLE_BASE, hiddenCap], 0 if not every parent is owned. */
            float probability,
            /** Hidden ceiling for this nature. */
            float hiddenCap) {
        /** Probability in units of 1/1000 (one decimal place), for integer math. */
        public int permille() {
            // Rounds to the nearest tenth of a percent, so 0.7344 gives 734 and 0.7346 gives 735.
            return Math.round(probability * 1000f);
        }

        /** Formatted percentage with one decimal place ("73.4%"). */
        public String percentText() {
            return percent(probability);
        }

        /** Probability after the perfect DNA bonus, capped. */
        public float withPerfectDna() {
            // Adds the full 0.25 sample bonus but never goes past 0.90, so 0.58 becomes 0.83 and
            // 0.70 becomes 0.90.
            return Math.min(0.90F, probability + 0.25F);
        }

        /** Current probability plus the actual sampled bonus of this unique DNA item. */
        public float withDna(float sampleChance) {
            // The sample chance is clamped to 0..0.25 before it is added, so a negative or
            // oversized sample cannot lower or inflate the result.
            return Math.min(0.90F, probability + DnaRegistry.clamp(sampleChance, 0.0F, 0.25F));
        }

        /** The same current-plus-sample result formatted for tooltips. */
        public String withDnaText(float sampleChance) {
            return percent(withDna(sampleChance));
        }

        /** Formatted post-DNA percentage ("90.0%") for tooltips. */
        public String withPerfectDnaText() {
            return percent(withPerfectDna());
        }

        private static String percent(float p) {
            // Works in permille so the text has exactly one decimal digit, so 0.7344 gives 734,
            // shown as "73.4%".
            int pm = Math.round(p * 1000f);
            return (pm / 10) + "." + (pm % 10) + "%";
        }
    }

    /** Development of one parent nature: 0 unowned, 0.04..0.35 owned, 0.15..1 mastered. */
    public static float parentScore(NatureProgress p) {
        // A missing or unowned parent scores 0, which pulls the weakest-parent value to 0.
        if (p == null || !p.owned()) return 0.0F;
        float training = p.trainingFraction();
        // Full training gives 0.35 for an owned parent and 1.0 for a mastered one, and zero
        // training gives 0.04 and 0.15.
        return p.mastered() ? 0.15F + 0.85F * training : 0.04F + 0.31F * training;
    }

    /** Evaluates eligibility and unlock chance for a compound nature under the given context. */
    public static Chance evaluate(NatureDefinition def, NatureContext ctx) {
        List<String> parents = def.parents();
        // Basic natures and compounds without parents return an all-false, all-zero result with
        // applicable false.
        if (def.isBasic() || parents.isEmpty()) {
            return new Chance(false, false, false, false, false, 0.0F, 0.0F, 0.0F);
        }
        boolean allOwned = true;
        boolean allMastered = true;
        float weakest = 1.0F;
        float sum = 0.0F;
        for (String pid : parents) {
            NatureProgress p = ctx.progress(pid);
            if (!ctx.ownedNatures().contains(pid)) allOwned = false;
            // Assumes ctx.progress never returns null here, while parentScore tolerates null.
            if (!p.mastered()) allMastered = false;
            float score = parentScore(p);
            weakest = Math.min(weakest, score);
            sum += score;
        }
        // Cannot divide by zero because an empty parent list has already returned.
        float avg = sum / parents.size();
        // The weakest parent dominates. With weakest 0.5 and average 0.75, linkQ is 0.5 * 0.9 =
        // 0.45.
        float linkQ = weakest * (0.60F + 0.40F * avg);
        List<String> requiredDna = def.requirement().requiredDna();
        boolean needsSample = !requiredDna.isEmpty();
        // False whenever no DNA is required, so hasDnaSample implies needsDnaSample.
        boolean hasSample = needsSample && ctx.dnaSamples().containsAll(requiredDna);
        float hiddenCap = DnaRegistry.baseCapForNature(def.id(), ctx.dnaPotentialSeed(), FALLBACK_MAX);
        float probability = 0.0F;
        // Only full ownership earns a probability, so it stays 0 and never takes the minimum floor
        // otherwise.
        if (allOwned) {
            float statFactor = DnaRegistry.statFactorForNature(def.id(), ctx);
            // Development blends parent link quality with current stats.
            float quality = DnaRegistry.clamp01(0.65F * linkQ + 0.35F * statFactor);
            // Any eligible nature gets at least MIN_ELIGIBLE_BASE, even with quality 0. With cap
            // 0.58 and quality 0.5 the result is 0.29.
            probability = DnaRegistry.clamp(hiddenCap * quality, MIN_ELIGIBLE_BASE, hiddenCap);
        }
        return new Chance(true, allOwned, allMastered, needsSample, hasSample, weakest, probability, hiddenCap);
    }
}
