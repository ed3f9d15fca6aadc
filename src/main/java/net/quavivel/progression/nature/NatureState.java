package net.quavivel.progression.nature;

/**
 * High-level state of a nature for a given ninja, derived from ownership + requirements.
 *
 * @see NatureProgression#stateOf(NatureDefinition, NatureContext)
 */
public enum NatureState {
    /** The ninja owns the nature. */
    OWNED("owned"),
    /** Not owned, but requirements are met — the ninja can unlock it now. */
    AVAILABLE("available"),
    /** Requirements missing, but at least one parent is owned. */
    PARTIAL("partial"),
    /** Only DNA samples are missing. */
    DNA_GATED("dna_gated"),
    /** Visible, but no parent is owned yet. */
    LOCKED("locked"),
    /** Hidden from the tree. */
    HIDDEN("hidden");

    private final String id;

    NatureState(String id) {
        this.id = id;
    }

    /**
     * Stable lowercase id, also used to build the translation key.
     */
    public String id() {
        return id;
    }

    /** Translation key for the human-readable state name. */
    public String translationKey() {
        // Adding a state needs a matching key under this prefix.
        return "gui.quavivel.ninja_card.nature_state." + id;
    }

    /** Whether this state represents an owned nature. */
    public boolean isOwned() {
        return this == OWNED;
    }

    /** Whether this state is currently obtainable (unlock-ready). */
    public boolean isObtainable() {
        // Only AVAILABLE is obtainable; PARTIAL and DNA_GATED still have unmet requirements.
        return this == AVAILABLE;
    }

    /** Whether the node should be drawn at all. */
    public boolean isVisible() {
        // Every state except HIDDEN is drawn, including LOCKED.
        return this != HIDDEN;
    }
}
