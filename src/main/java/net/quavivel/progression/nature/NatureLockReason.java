/*
 * Pairs a lock kind with a subject string, so a locked nature can state why it is locked. Each
 * Kind carries a short id that builds its translation key. The factories turn numbers into decimal
 * strings, so missingLevel(20) gives subject "20".
 */
package net.quavivel.progression.nature;

/** Raison d'un verrouillage, sérialisée en ID court pour la localisation. */
public record NatureLockReason(NatureLockReason.Kind kind, String subject) {
    public enum Kind {
        MISSING_NATURE("missing_nature"),
        MISSING_LEVEL("missing_level"),
        MISSING_XP("missing_xp"),
        MISSING_DNA("missing_dna");
        private final String id;
        Kind(String id) { this.id = id; }
        public String id() { return id; }
        /**
         * For example, MISSING_DNA gives "gui.quavivel.ninja_card.nature_lock.missing_dna".
         */
        public String translationKey() { return "gui.quavivel.ninja_card.nature_lock." + id; }
    }

    public static NatureLockReason missingNature(String natureId) { return new NatureLockReason(Kind.MISSING_NATURE, natureId); }
    public static NatureLockReason missingLevel(int level) { return new NatureLockReason(Kind.MISSING_LEVEL, Integer.toString(level)); }
    public static NatureLockReason missingXp(long xp) { return new NatureLockReason(Kind.MISSING_XP, Long.toString(xp)); }
    public static NatureLockReason missingDna(String dnaId) { return new NatureLockReason(Kind.MISSING_DNA, dnaId); }
    public boolean isDna() { return kind == Kind.MISSING_DNA; }
    public boolean isNature() { return kind == Kind.MISSING_NATURE; }
}
