package net.quavivel.biju;

/**
 * Names of the tailed beasts by tail count, as translation keys (the same keys name the speaker of
 * a Biju dialogue line).
 */
public final class NYDOBijuNames {
    private static final String PREFIX = "dialogue.quavivel.biju.name.";
    private static final String[] IDS = {
            "shukaku", "matatabi", "isobu", "songoku", "kokuo", "saiken", "chomei", "gyuki", "kurama", "ten_tails"};

    private NYDOBijuNames() {
    }

    /** Name id for 1..10 tails, "unknown" otherwise. */
    public static String id(int tails) {
        // 1 gives shukaku and 10 gives ten_tails. 0, negatives and 11 give unknown, so
        // translationKey never throws.
        return tails >= 1 && tails <= IDS.length ? IDS[tails - 1] : "unknown";
    }

    public static String translationKey(int tails) {
        return PREFIX + id(tails);
    }
}
