/*
 * Fixed per-phase numbers for seating the rider, pulling back the camera, setting the combat
 * origin and placing weapon effects; none of them decreases from CAGE to WINGED. Each switch is an
 * exhaustive switch expression with no default, so adding a SusanooPhase constant will not compile
 * until every method here covers it.
 */
package net.quavivel.susanoo;

/**
 * Per-phase rider, camera and VFX placement values for the Susanoo body.
 */
public final class SusanooRiderPolicy {

    /** Rider's vertical offset within the body for each phase. */
    public static double riderOffset(SusanooPhase phase) {
        // CAGE and SKELETON share 0.35D; the larger offsets start at CLOTHED.
        return switch (phase) {
            case CAGE -> 0.35D;
            case SKELETON -> 0.35D;
            case CLOTHED -> 3.25D;
            case ARMORED -> 6.25D;
            case HUMANOID -> 11.25D;
            case WINGED -> 14.25D;
        };
    }

    public static boolean showsRider(SusanooPhase phase) {
        // True only for CAGE, SKELETON and CLOTHED; ARMORED and every later phase return false.
        return phase == SusanooPhase.CAGE || phase == SusanooPhase.SKELETON || phase == SusanooPhase.CLOTHED;
    }

    /**
     * Every phase except CAGE returns true.
     */
    public static boolean usesPartialShellInFirstPerson(SusanooPhase phase) {
        return phase == SusanooPhase.SKELETON || phase == SusanooPhase.CLOTHED
                || phase == SusanooPhase.ARMORED || phase == SusanooPhase.HUMANOID
                || phase == SusanooPhase.WINGED;
    }

    /** Camera pull-back distance, growing with the size of each phase. */
    public static double cameraBackDistance(SusanooPhase phase) {
        return switch (phase) {
            case CAGE -> 1.5D;
            case SKELETON -> 5.0D;
            case CLOTHED -> 8.0D;
            case ARMORED -> 13.0D;
            case HUMANOID -> 22.0D;
            case WINGED -> 30.0D;
        };
    }

    public static double combatOriginHeight(SusanooPhase phase) {
        return switch (phase) {
            case CAGE -> 0.90D;
            case SKELETON -> 1.80D;
            case CLOTHED -> 2.60D;
            case ARMORED -> 4.00D;
            case HUMANOID -> 6.00D;
            case WINGED -> 7.00D;
        };
    }

    public static double authoredAreaFloorOffset() { return -1.0D; }

    /**
     * The result is never lower than 2.0 above the combat origin. CLOTHED with 3.0 requested gives
     * max(3.0, 2.60 + 2.0) = 4.6, while a request of 10.0 is kept.
     */
    public static double authoredAreaHeight(SusanooPhase phase, double requestedHeight) {
        return Math.max(requestedHeight, combatOriginHeight(phase) + 2.0D);
    }

    public static double weaponVfxForwardOffset(SusanooPhase phase) {
        return switch (phase) {
            case CAGE -> 0.45D;
            case SKELETON -> 0.85D;
            case CLOTHED -> 1.25D;
            case ARMORED -> 1.75D;
            case HUMANOID -> 2.5D;
            case WINGED -> 3.5D;
        };
    }

    public static double weaponVfxSideOffset(SusanooPhase phase) {
        return switch (phase) {
            case CAGE -> 0.4D;
            case SKELETON -> 0.7D;
            case CLOTHED -> 1.0D;
            case ARMORED -> 1.35D;
            case HUMANOID -> 1.9D;
            case WINGED -> 2.7D;
        };
    }

    public static double weaponVfxHeight(SusanooPhase phase) {
        return switch (phase) {
            case CAGE -> 1.0D;
            case SKELETON -> 1.8D;
            case CLOTHED -> 3.0D;
            case ARMORED -> 5.0D;
            case HUMANOID -> 8.5D;
            case WINGED -> 11.0D;
        };
    }

    private SusanooRiderPolicy() { }
}
