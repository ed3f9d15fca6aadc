/*
 * Holds a fixed table of DNA definitions, filled once in the static block through the validating
 * put(). Each definition is tied to a nature id and carries a personal base-cap range, three
 * progression weights and a list of favored clans. Every lookup runs the query through clean(),
 * and the nature-based helpers fall back to fixed defaults when no definition matches.
 * baseCapForNature turns a life seed into a repeatable cap inside a definition's range, statFactor
 * scores a NatureContext from 0 to 1, and compatibility maps that score to a 0.5–2.0 multiplier.
 * sampleChance and rejectionRisk blend affinity with stability.
 */
package net.quavivel.progression.dna;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.quavivel.ModConfig;
import net.quavivel.progression.nature.NatureContext;

/**
 * Static, deterministic DNA definitions for hidden natural abilities.
 */
public final class DnaRegistry {
    /**
     * Upper bound for sampleChance results; DnaSampleProfile also clamps its sample chance to this
     * value.
     */
    public static final float MAX_DNA_BONUS = 0.25F;
    public static final float HARD_CAP = 0.9F;
    /**
     * put() requires every definition's range to lie within
     * MIN_PERSONAL_BASE_CAP..MAX_PERSONAL_BASE_CAP, and baseCapForNature clamps its fallback to
     * the same bounds.
     */
    public static final float MAX_PERSONAL_BASE_CAP = 0.72F;
    public static final float MIN_PERSONAL_BASE_CAP = 0.10F;

    public record Definition(String id,
                             String natureId,
                             float minBaseCap,
                             float maxBaseCap,
                             float chakraWeight,
                             float ninjutsuWeight,
                             float taijutsuWeight,
                             List<String> favoredClans) {
    }

    /**
     * Insertion-ordered, so all() and the first-match scan in byNatureId follow the order of the
     * static block.
     */
    private static final Map<String, Definition> BY_ID = new LinkedHashMap<>();

    static {
        // An entry that fails put()'s checks throws while the class initialises, so lookups never
        // run against a partly filled table.
        put("mokuton", "mokuton", 0.56F, 0.70F, 0.38F, 0.42F, 0.08F, "senju", "uzumaki");
        put("hyoton", "hyoton", 0.62F, 0.72F, 0.28F, 0.42F, 0.06F, "yuki");
        put("yooton", "yooton", 0.58F, 0.72F, 0.25F, 0.38F, 0.12F);
        put("futton", "futton", 0.58F, 0.72F, 0.30F, 0.40F, 0.06F);
        put("shakuton", "shakuton", 0.58F, 0.72F, 0.22F, 0.40F, 0.14F);
        put("ranton", "ranton", 0.58F, 0.72F, 0.26F, 0.38F, 0.12F);
        put("bakuton", "bakuton", 0.56F, 0.70F, 0.18F, 0.30F, 0.24F);
        put("jiton", "jiton", 0.56F, 0.70F, 0.22F, 0.38F, 0.12F);
        put("koton", "koton", 0.56F, 0.70F, 0.14F, 0.28F, 0.34F);
        put("meiton", "meiton", 0.52F, 0.66F, 0.34F, 0.36F, 0.04F);
        put("swift_release", "swift_release", 0.56F, 0.70F, 0.12F, 0.22F, 0.42F);
        put("shoton", "shoton", 0.52F, 0.68F, 0.26F, 0.36F, 0.10F);
        put("jinton", "jinton", 0.46F, 0.60F, 0.36F, 0.46F, 0.04F);
    }

    private DnaRegistry() {
    }

    /**
     * Rejects caps that are non-finite, a minimum below MIN_PERSONAL_BASE_CAP, a minimum above the
     * maximum, or a maximum above MAX_PERSONAL_BASE_CAP. Also rejects weights that are negative,
     * non-finite or sum to zero; the zero-sum rule is what keeps statFactor's weighted average
     * defined.
     */
    private static void put(String id, String natureId, float minBaseCap, float maxBaseCap,
                            float chakraWeight, float ninjutsuWeight, float taijutsuWeight,
                            String... favoredClans) {
        if (!Float.isFinite(minBaseCap) || !Float.isFinite(maxBaseCap)
                || minBaseCap < MIN_PERSONAL_BASE_CAP
                || minBaseCap > maxBaseCap
                || maxBaseCap > MAX_PERSONAL_BASE_CAP) {
            throw new IllegalArgumentException("Invalid personal base cap range for " + id
                    + ": " + minBaseCap + ".." + maxBaseCap);
        }
        if (!Float.isFinite(chakraWeight) || !Float.isFinite(ninjutsuWeight)
                || !Float.isFinite(taijutsuWeight)
                || chakraWeight < 0.0F || ninjutsuWeight < 0.0F || taijutsuWeight < 0.0F
                || chakraWeight + ninjutsuWeight + taijutsuWeight <= 0.0F) {
            throw new IllegalArgumentException("Invalid progression weights for " + id);
        }
        if (BY_ID.containsKey(clean(id))) {
            throw new IllegalArgumentException("Duplicate DNA definition: " + id);
        }
        BY_ID.put(id, new Definition(id, natureId, minBaseCap, maxBaseCap,
                chakraWeight, ninjutsuWeight, taijutsuWeight, List.of(favoredClans)));
    }

    public static Definition byId(String id) {
        return BY_ID.get(clean(id));
    }

    public static List<Definition> all() {
        // Returns an unmodifiable snapshot in registration order.
        return List.copyOf(BY_ID.values());
    }

    /**
     * Returns the first definition whose natureId equals the cleaned argument, or null. Stored
     * nature ids are compared as given, so only lower-case, trimmed ones can match.
     */
    public static Definition byNatureId(String natureId) {
        String clean = clean(natureId);
        for (Definition def : BY_ID.values()) {
            if (def.natureId().equals(clean)) {
                return def;
            }
        }
        return null;
    }

    public static boolean exists(String id) {
        return byId(id) != null;
    }

    /**
     * An unknown id still yields a key, built from the cleaned input.
     */
    public static String nameKey(String id) {
        Definition def = byId(id);
        return "dna.quavivel." + (def == null ? clean(id) : def.id());
    }

    /**
     * Mixing lifeSeed with the id hash means the same life and definition always give the same
     * cap. The top 24 bits of the mixed value, divided by 16,777,215, give a unit value from 0 to
     * 1. For example, 0.5 for mokuton gives 0.56 + 0.14 × 0.5 = 0.63. An unknown nature returns
     * fallback clamped to 0.10..0.72.
     */
    public static float baseCapForNature(String natureId, long lifeSeed, float fallback) {
        Definition def = byNatureId(natureId);
        if (def == null) {
            return clamp(fallback, MIN_PERSONAL_BASE_CAP, MAX_PERSONAL_BASE_CAP);
        }
        long mixed = mix64(lifeSeed ^ ((long) def.id().hashCode() * 0x9E3779B97F4A7C15L));
        float unit = (mixed >>> 40) / 16_777_215.0F;
        return clamp(def.minBaseCap() + (def.maxBaseCap() - def.minBaseCap()) * unit,
                def.minBaseCap(), def.maxBaseCap());
    }

    /**
     * An unmatched nature gets a neutral 1.0 multiplier.
     */
    public static float compatibilityForNature(String natureId, NatureContext ctx) {
        Definition def = byNatureId(natureId);
        return def == null ? 1.0F : compatibility(def, ctx);
    }

    public static float statFactorForNature(String natureId, NatureContext ctx) {
        Definition def = byNatureId(natureId);
        return def == null ? 0.4F : statFactor(def, ctx);
    }

    /**
     * Builds chakra, ninjutsu and taijutsu sub-scores from 0 to 1, using 0–100 scores and
     * square-root ratios of XP and reserves against caps, then averages them by the definition's
     * weights. Overall ninja XP, attack/defense/speed versatility and a favored-clan bonus are
     * added on top. The four outer weights sum to 1.0, so with every input at zero a favored clan
     * alone yields 0.08.
     */
    public static float statFactor(Definition def, NatureContext ctx) {
        if (def == null || ctx == null) {
            return 0.0F;
        }
        float ninja = sqrtRatio(ctx.ninjaXp(), ModConfig.getMaxBattleXpFromChakraLimit());
        float chakraReserve = sqrtRatio(ctx.maxChakra(), ModConfig.getMaxPlayerChakra());
        float chakra = clamp01(0.70F * score(ctx.chakraScore())
                + 0.30F * chakraReserve);
        float ninjutsu = clamp01(0.70F * score(ctx.techniqueScore())
                + 0.20F * clamp01(ctx.masteredJutsus() / 12.0F)
                + 0.10F * sqrtRatio(ctx.totalJutsuXp(), 45_000.0D));
        float taijutsu = clamp01(0.60F * score(ctx.taijutsuScore())
                + 0.25F * sqrtRatio(ctx.taijutsuXp(), 1_000_000.0D)
                + 0.15F * score(ctx.speedScore()));
        // The floor only guards the division, since put() already forbids a zero weight sum.
        float weights = Math.max(0.001F, def.chakraWeight() + def.ninjutsuWeight() + def.taijutsuWeight());
        float weighted = (chakra * def.chakraWeight()
                + ninjutsu * def.ninjutsuWeight()
                + taijutsu * def.taijutsuWeight()) / weights;
        float versatility = clamp01((score(ctx.attackScore()) + score(ctx.defenseScore())
                + score(ctx.speedScore())) / 3.0F);
        float clan = hasFavoredClan(def, ctx.clanId()) ? 1.0F : 0.0F;
        return clamp01(0.18F * ninja + 0.64F * weighted + 0.10F * versatility + 0.08F * clan);
    }

    /**
     * Maps statFactor 0..1 onto 0.5..2.0; for example, 0.4 gives 0.5 + 0.6 = 1.1. Missing input
     * returns 1.0.
     */
    public static float compatibility(Definition def, NatureContext ctx) {
        if (def == null || ctx == null) return 1.0F;
        return clamp(0.50F + statFactor(def, ctx) * 1.50F, 0.50F, 2.00F);
    }

    /**
     * Affinity dominates the result: affinity 1 with stability 0 gives quality 0.82 and a chance
     * of 0.82 × 0.25 = 0.205.
     */
    public static float sampleChance(float affinity, float stability) {
        float quality = clamp01(0.82F * clamp01(affinity) + 0.18F * clamp01(stability));
        return clamp(quality * MAX_DNA_BONUS, 0.0F, MAX_DNA_BONUS);
    }

    /**
     * Risk is the inverse of a safety blend: affinity 0.5 with stability 1 gives safety 0.36 +
     * 0.28 = 0.64, so the risk is 0.36.
     */
    public static float rejectionRisk(float affinity, float stability) {
        float safety = clamp01(0.72F * clamp01(affinity) + 0.28F * clamp01(stability));
        return 1.0F - safety;
    }

    /**
     * An empty or null clan never matches, and both sides are cleaned before comparing.
     */
    private static boolean hasFavoredClan(Definition def, String clanId) {
        String cleanClan = clean(clanId);
        if (cleanClan.isEmpty()) return false;
        for (String favored : def.favoredClans()) {
            if (clean(favored).equals(cleanClan)) return true;
        }
        return false;
    }

    /**
     * Null becomes the empty string, so callers can compare results without null checks.
     */
    public static String clean(String value) {
        return value == null ? "" : value.toLowerCase(java.util.Locale.ROOT).trim();
    }

    public static float clamp01(float value) {
        return clamp(value, 0.0F, 1.0F);
    }

    public static float clamp(float value, float min, float max) {
        // NaN maps to min instead of passing through Math.max and Math.min.
        if (Float.isNaN(value)) return min;
        return Math.max(min, Math.min(max, value));
    }

    private static float score(int value) {
        return clamp01(value / 100.0F);
    }

    /**
     * Returns 0 for non-finite or non-positive input. The square root makes early progress count
     * more; for example, a quarter of the cap gives 0.5.
     */
    private static float sqrtRatio(double value, double cap) {
        if (!Double.isFinite(value) || !Double.isFinite(cap) || value <= 0.0 || cap <= 0.0) {
            return 0.0F;
        }
        return clamp01((float) Math.sqrt(value / cap));
    }

    /**
     * Spreads the seed's bits so that small seed differences change the high bits that
     * baseCapForNature reads.
     */
    private static long mix64(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}
