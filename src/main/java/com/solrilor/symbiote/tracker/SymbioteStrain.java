package com.solrilor.symbiote.tracker;

/** The strains a symbiote can carry; each has the colour its tendrils are drawn in. */
public enum SymbioteStrain {
    /**
     * Colours are 0xRRGGBB; profiles and hosts save strains by name and the whip syncs them by
     * ordinal, so renaming or reordering affects both.
     */
    GUARDIAN(0x1A1A2E),
    HUNTER(0x4B0F0F),
    RAVAGER(0x6B1E7A);

    public final int color;

    SymbioteStrain(int color) {
        this.color = color;
    }
}
