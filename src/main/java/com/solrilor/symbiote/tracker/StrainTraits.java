package com.solrilor.symbiote.tracker;

/** Per-strain traits; {@code damage_mult} scales the host's outgoing damage. */
public final class StrainTraits {
    private StrainTraits() {}

    public static double damageMult(SymbioteStrain strain) {
        // No strain leaves damage unscaled; with no default branch, a new strain cannot compile
        // without a case here.
        if (strain == null) return 1.0;
        return switch (strain) {
            case GUARDIAN -> 1.0;
            case HUNTER -> 1.25;
            case RAVAGER -> 1.5;
        };
    }
}
