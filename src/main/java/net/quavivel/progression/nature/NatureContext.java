/*
 * Holds an immutable snapshot of one player's progression for nature checks: owned natures, ninja
 * level and XP, kekkei genkai, DNA samples and profiles, per-nature progress, clan id, and a set
 * of jutsu and combat scores. The from factory builds it from NinjaCardData. For each registered
 * nature, ownership comes from stored progress when an entry exists, and otherwise from matching
 * the card's chakra natures and kekkei genkai. The shorter constructors chain into the full one,
 * filling in empty maps, an empty clan id and zero scores. withDnaSample returns a new snapshot
 * and leaves this one unchanged.
 */
package net.quavivel.progression.nature;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.quavivel.ninjacard.NinjaCardData;
import net.quavivel.progression.dna.DnaRegistry;
import net.quavivel.progression.dna.DnaSampleProfile;

/** Snapshot immutable des données du joueur. */
public final class NatureContext {
    private final Set<String> ownedNatures;
    private final double ninjaLevel; private final double ninjaXp;
    /**
     * dnaProfile cleans the lookup id with DnaRegistry.clean, but keys are stored exactly as
     * given, so a lookup only finds an entry whose stored key already equals the cleaned form.
     */
    private final String kekkeiGenkai; private final Set<String> dnaSamples; private final Map<String, DnaSampleProfile> dnaProfiles;
    /**
     * Keyed by nature id; progress() turns a missing id into NatureProgress.EMPTY, so callers
     * never see null here.
     */
    private final Map<String, NatureProgress> progressById;
    private final String clanId;
    private final double maxChakra;
    private final double taijutsuLevel;
    private final int learnedJutsus;
    private final int masteredJutsus;
    private final int totalJutsuXp;
    private final int taijutsuScore;
    private final int techniqueScore;
    private final double taijutsuXp;
    private final int attackScore;
    private final int defenseScore;
    private final int speedScore;
    private final int chakraScore;
    /**
     * Stored exactly as given, with no clamping, unlike the int scores.
     */
    private final long dnaPotentialSeed;

    public NatureContext(Set<String> ownedNatures, double ninjaLevel, double ninjaXp, String kekkeiGenkai, Set<String> dnaSamples) {
        this(ownedNatures, ninjaLevel, ninjaXp, kekkeiGenkai, dnaSamples, Map.of());
    }

    public NatureContext(Set<String> ownedNatures, double ninjaLevel, double ninjaXp,
                         String kekkeiGenkai, Set<String> dnaSamples, Map<String, NatureProgress> progressById) {
        // Fills clan id with "" and the seven numeric values from maxChakra through techniqueScore
        // with zero.
        this(ownedNatures, ninjaLevel, ninjaXp, kekkeiGenkai, dnaSamples, progressById, "", 0, 0, 0, 0, 0, 0, 0);
    }

    public NatureContext(Set<String> ownedNatures, double ninjaLevel, double ninjaXp,
                         String kekkeiGenkai, Set<String> dnaSamples, Map<String, NatureProgress> progressById,
                         String clanId, double maxChakra, double taijutsuLevel, int learnedJutsus,
                         int masteredJutsus, int totalJutsuXp, int taijutsuScore, int techniqueScore) {
        // Passes an empty DNA profile map, 0.0 taijutsu XP, zero attack, defense, speed and chakra
        // scores, and a 0L potential seed.
        this(ownedNatures, ninjaLevel, ninjaXp, kekkeiGenkai, dnaSamples, progressById, clanId, maxChakra, taijutsuLevel, learnedJutsus, masteredJutsus, totalJutsuXp, taijutsuScore, techniqueScore, Map.of(), 0.0, 0, 0, 0, 0, 0L);
    }

    public NatureContext(Set<String> ownedNatures, double ninjaLevel, double ninjaXp,
                         String kekkeiGenkai, Set<String> dnaSamples, Map<String, NatureProgress> progressById,
                         String clanId, double maxChakra, double taijutsuLevel, int learnedJutsus,
                         int masteredJutsus, int totalJutsuXp, int taijutsuScore, int techniqueScore,
                         Map<String, DnaSampleProfile> dnaProfiles, double taijutsuXp, int attackScore,
                         int defenseScore, int speedScore, int chakraScore, long dnaPotentialSeed) {
        // A null collection becomes an empty one, and the others are copied into unmodifiable
        // collections; Set.copyOf and Map.copyOf throw NullPointerException on null elements, keys
        // or values.
        this.ownedNatures = ownedNatures == null ? Set.of() : Set.copyOf(ownedNatures);
        this.ninjaLevel = ninjaLevel; this.ninjaXp = ninjaXp;
        // Null strings become "", so clean-based comparisons and getters never deal with null.
        this.kekkeiGenkai = kekkeiGenkai == null ? "" : kekkeiGenkai;
        this.dnaSamples = dnaSamples == null ? Set.of() : Set.copyOf(dnaSamples);
        this.dnaProfiles = dnaProfiles == null ? Map.of() : Map.copyOf(dnaProfiles);
        this.progressById = progressById == null ? Map.of() : Map.copyOf(progressById);
        this.clanId = clanId == null ? "" : clanId;
        // maxChakra, taijutsuLevel, ninjaLevel and ninjaXp are stored unclamped and may be
        // negative.
        this.maxChakra = maxChakra;
        this.taijutsuLevel = taijutsuLevel;
        // Negative counts and scores are raised to zero, e.g. learnedJutsus -3 is stored as 0.
        this.learnedJutsus = Math.max(0, learnedJutsus);
        this.masteredJutsus = Math.max(0, masteredJutsus);
        this.totalJutsuXp = Math.max(0, totalJutsuXp);
        this.taijutsuScore = Math.max(0, taijutsuScore);
        this.techniqueScore = Math.max(0, techniqueScore);
        this.taijutsuXp = Math.max(0.0, taijutsuXp);
        this.attackScore = Math.max(0, attackScore);
        this.defenseScore = Math.max(0, defenseScore);
        this.speedScore = Math.max(0, speedScore);
        this.chakraScore = Math.max(0, chakraScore);
        this.dnaPotentialSeed = dnaPotentialSeed;
    }

    /** Construit un nouveau contexte avec un échantillon ADN ajouté (ou renvoie celui-ci s'il est déjà présent). */
    public NatureContext withDnaSample(String id) {
        // Null, empty or already present ids return this same instance, so a reference comparison
        // shows whether a sample was added.
        if (id == null || id.isEmpty() || dnaSamples.contains(id)) return this;
        // Copies into a mutable HashSet because dnaSamples is unmodifiable; the constructor then
        // copies it again into an immutable set.
        Set<String> dna = new HashSet<>(dnaSamples); dna.add(id);
        return new NatureContext(ownedNatures, ninjaLevel, ninjaXp, kekkeiGenkai, dna, progressById, clanId, maxChakra, taijutsuLevel,
                learnedJutsus, masteredJutsus, totalJutsuXp, taijutsuScore, techniqueScore,
                dnaProfiles, taijutsuXp, attackScore, defenseScore, speedScore, chakraScore, dnaPotentialSeed);
    }

    public NatureProgress progress(String id) { return progressById.getOrDefault(id, NatureProgress.EMPTY); }
    public boolean isMastered(String id) { return progress(id).mastered(); }
    public Set<String> ownedNatures() { return ownedNatures; }
    public double ninjaLevel() { return ninjaLevel; }
    public double ninjaXp() { return ninjaXp; }
    public String kekkeiGenkai() { return kekkeiGenkai; }
    public Set<String> dnaSamples() { return dnaSamples; }
    public DnaSampleProfile dnaProfile(String id) { return dnaProfiles.get(DnaRegistry.clean(id)); }
    /**
     * An id with no profile gives a chance of 0.
     */
    public float dnaSampleChance(String id) { DnaSampleProfile profile = dnaProfile(id); return profile == null ? 0.0f : profile.sampleChance(); }
    public String clanId() { return clanId; }
    public double maxChakra() { return maxChakra; }
    public double taijutsuLevel() { return taijutsuLevel; }
    public int learnedJutsus() { return learnedJutsus; }
    public int masteredJutsus() { return masteredJutsus; }
    public int totalJutsuXp() { return totalJutsuXp; }
    public int taijutsuScore() { return taijutsuScore; }
    public int techniqueScore() { return techniqueScore; }
    public double taijutsuXp() { return taijutsuXp; }
    public int attackScore() { return attackScore; }
    public int defenseScore() { return defenseScore; }
    public int speedScore() { return speedScore; }
    public int chakraScore() { return chakraScore; }
    public long dnaPotentialSeed() { return dnaPotentialSeed; }

    public static NatureContext from(NinjaCardData data) {
        Map<String, NatureProgress> progressById = new HashMap<>();
        // Skips null entries and entries with an empty id; when two entries share an id, the later
        // one overwrites the earlier.
        for (NatureProgress progress : data.natureProgress()) if (progress != null && !progress.id().isEmpty()) progressById.put(progress.id(), progress);
        Set<String> owned = new HashSet<>();
        for (NatureDefinition def : NatureRegistry.all()) {
            // A progress entry always decides ownership, even when its owned flag is false. For
            // example, a card listing "Katon" as a chakra nature is still not owning katon if
            // katon's progress says not owned. Only natures without any entry fall back to
            // possesses.
            boolean has = progressById.containsKey(def.id()) ? progressById.get(def.id()).owned() : possesses(def.id(), data);
            if (has) owned.add(def.id());
        }
        Map<String, DnaSampleProfile> dnaProfiles = new HashMap<>();
        // Profiles follow the same rule: null or empty-id entries are skipped and later duplicates
        // win.
        for (DnaSampleProfile profile : data.dnaProfiles()) if (profile != null && !profile.dnaId().isEmpty()) dnaProfiles.put(profile.dnaId(), profile);
        return new NatureContext(owned, data.ninjaLevel(), data.ninjaXp(), data.kekkeiGenkai(),
                new HashSet<>(data.dnaSamples()), progressById, data.clanId(), data.maxChakra(), data.taijutsuLevel(),
                data.learnedJutsus(), data.masteredJutsus(), data.totalJutsuXp(), data.taijutsuScore(), data.techniqueScore(),
                dnaProfiles, data.taijutsuXp(), data.attackScore(), data.defenseScore(), data.speedScore(),
                data.chakraScore(), data.dnaPotentialSeed());
    }

    private static boolean possesses(String id, NinjaCardData data) {
        // Matching ignores case and every character outside a-z and 0-9, so "Swift Release" and
        // "swift_release" both become "swiftrelease". A kekkei genkai matching the id also counts
        // as possession.
        String s = clean(id);
        for (String nature : data.chakraNatures()) if (clean(nature).equals(s)) return true;
        return clean(data.kekkeiGenkai()).equals(s);
    }
    /**
     * Locale.ROOT keeps lowercasing independent of the default locale; null gives "".
     */
    private static String clean(String value) { return value == null ? "" : value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", ""); }
}
