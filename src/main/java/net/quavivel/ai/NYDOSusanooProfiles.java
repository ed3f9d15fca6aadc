package net.quavivel.ai;

import net.quavivel.susanoo.SusanooProfiles;

/**
 * Shared Susanoo profile constants used by the AI.
 */
public final class NYDOSusanooProfiles {
    /** Fixed flame colour of the Itachi Susanoo profile. */
    public static final int ITACHI_FLAME_COLOR = SusanooProfiles.ITACHI.fixedFlameColor();

    private NYDOSusanooProfiles() {
    }
}
