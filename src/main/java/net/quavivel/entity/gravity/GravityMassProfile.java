/*
 * Holds one fixed set of tuning values for a gravity mass effect: scales, fill radius,
 * absorbed-mass targets, harvest and fragment limits, tree and bamboo search limits, safety
 * switches, a release mode and an impact profile id. The constructor sets every value once, and
 * each is exposed as a public final field. The only derived value is the vertical step limit.
 * GravityMassProfiles builds the shared instances, and GravitySphereBuilder reads the fill radius,
 * the absorbed-mass target and the per-call absorb cap.
 */
package net.quavivel.entity.gravity;

public final class GravityMassProfile {
    /**
     * Chosen per preset. Of the four presets, TRUTH_SEEKING_PLANETARY uses HELD_MASS and the other
     * three use DOWNWARD_SATELLITE.
     */
    public enum ReleaseMode { DOWNWARD_SATELLITE, HELD_MASS, DIRECTED_LAUNCH }

    /**
     * GravityMassProfiles.byId matches against this string. The four preset ids are non-null
     * literals, so that lookup never calls equals on null.
     */
    public final String id;
    public final float originalMaxScale;
    public final float maxScale;
    /**
     * This is the radius, in blocks, of the ball GravitySphereBuilder fills around the core. The
     * base preset's 13 keeps every offset with x²+y²+z² ≤ 169.
     */
    public final int targetFilledRadius;
    public final float visualCoreMaxRadius;
    /**
     * GravitySphereBuilder stops placing once the buffer's absorbed mass reaches this value. The
     * amount still missing also caps a single absorb call.
     */
    public final int targetAbsorbedMass;
    public final int readyAbsorbedMass;
    public final int minSatelliteMass;
    /**
     * This caps each absorb call, alongside the remaining target. With a target of 9200, 9100
     * already absorbed and a cap of 176, a call places at most min(176, 100) = 100 blocks.
     */
    public final int maxAbsorbBlocksPerTick;

    public final double harvestMinRadius;
    public final double harvestMaxRadius;
    public final int[] harvestRings;
    public final int surfaceSearchBand;
    public final int maxSurfaceSearchBand;
    public final int fragmentMinSize;
    public final int fragmentMaxSize;
    public final int minBlocksPerFragment;
    public final int maxBlocksPerFragment;
    public final int fragmentsPerPulse;
    public final int harvestPulseInterval;
    public final int maxLiveFragments;
    public final int maxCandidateAttempts;
    public final int maxCandidateColumns;
    /**
     * harvestVerticalStepLimit adds this to harvestDownRange, so both must be set together.
     */
    public final int harvestUpRange;
    public final int harvestDownRange;
    public final boolean surfaceFirst;

    public final boolean allowTrees;
    public final boolean allowBamboo;
    public final int treeSearchRadius;
    public final int treeSearchUp;
    public final int treeSearchDown;
    public final int maxTreeLogBlocks;
    public final int maxTreeLeafBlocks;
    public final int bambooSearchRadius;
    public final int bambooSearchUp;
    public final int bambooSearchDown;
    public final int maxBambooBlocks;
    public final int maxFloatingDebrisBlocks;

    public final boolean protectAbsorbedMass;
    public final boolean reserveHarvestBlocks;
    public final boolean respectMobGriefing;
    public final boolean allowBlockEntities;
    public final boolean allowHardnessNegative;
    public final ReleaseMode releaseMode;
    /**
     * Only the id string is held here, and nothing in this class resolves it.
     */
    public final String impactProfileId;

    /**
     * All 45 arguments are positional and mostly adjacent ints, so the compiler won't catch two
     * swapped values. Every argument is stored as given, with no range or consistency checks.
     */
    public GravityMassProfile(
            String id,
            float originalMaxScale,
            float maxScale,
            int targetFilledRadius,
            float visualCoreMaxRadius,
            int targetAbsorbedMass,
            int readyAbsorbedMass,
            int minSatelliteMass,
            int maxAbsorbBlocksPerTick,
            double harvestMinRadius,
            double harvestMaxRadius,
            int[] harvestRings,
            int surfaceSearchBand,
            int maxSurfaceSearchBand,
            int fragmentMinSize,
            int fragmentMaxSize,
            int minBlocksPerFragment,
            int maxBlocksPerFragment,
            int fragmentsPerPulse,
            int harvestPulseInterval,
            int maxLiveFragments,
            int maxCandidateAttempts,
            int maxCandidateColumns,
            int harvestUpRange,
            int harvestDownRange,
            boolean surfaceFirst,
            boolean allowTrees,
            boolean allowBamboo,
            int treeSearchRadius,
            int treeSearchUp,
            int treeSearchDown,
            int maxTreeLogBlocks,
            int maxTreeLeafBlocks,
            int bambooSearchRadius,
            int bambooSearchUp,
            int bambooSearchDown,
            int maxBambooBlocks,
            int maxFloatingDebrisBlocks,
            boolean protectAbsorbedMass,
            boolean reserveHarvestBlocks,
            boolean respectMobGriefing,
            boolean allowBlockEntities,
            boolean allowHardnessNegative,
            ReleaseMode releaseMode,
            String impactProfileId
    ) {
        this.id = id;
        this.originalMaxScale = originalMaxScale;
        this.maxScale = maxScale;
        this.targetFilledRadius = targetFilledRadius;
        this.visualCoreMaxRadius = visualCoreMaxRadius;
        this.targetAbsorbedMass = targetAbsorbedMass;
        this.readyAbsorbedMass = readyAbsorbedMass;
        this.minSatelliteMass = minSatelliteMass;
        this.maxAbsorbBlocksPerTick = maxAbsorbBlocksPerTick;
        this.harvestMinRadius = harvestMinRadius;
        this.harvestMaxRadius = harvestMaxRadius;
        // The profile keeps its own copy of the array, so later writes to the caller's array don't
        // reach it. A null array throws NullPointerException here.
        this.harvestRings = harvestRings.clone();
        this.surfaceSearchBand = surfaceSearchBand;
        this.maxSurfaceSearchBand = maxSurfaceSearchBand;
        this.fragmentMinSize = fragmentMinSize;
        this.fragmentMaxSize = fragmentMaxSize;
        this.minBlocksPerFragment = minBlocksPerFragment;
        this.maxBlocksPerFragment = maxBlocksPerFragment;
        this.fragmentsPerPulse = fragmentsPerPulse;
        this.harvestPulseInterval = harvestPulseInterval;
        this.maxLiveFragments = maxLiveFragments;
        this.maxCandidateAttempts = maxCandidateAttempts;
        this.maxCandidateColumns = maxCandidateColumns;
        this.harvestUpRange = harvestUpRange;
        this.harvestDownRange = harvestDownRange;
        this.surfaceFirst = surfaceFirst;
        this.allowTrees = allowTrees;
        this.allowBamboo = allowBamboo;
        this.treeSearchRadius = treeSearchRadius;
        this.treeSearchUp = treeSearchUp;
        this.treeSearchDown = treeSearchDown;
        this.maxTreeLogBlocks = maxTreeLogBlocks;
        this.maxTreeLeafBlocks = maxTreeLeafBlocks;
        this.bambooSearchRadius = bambooSearchRadius;
        this.bambooSearchUp = bambooSearchUp;
        this.bambooSearchDown = bambooSearchDown;
        this.maxBambooBlocks = maxBambooBlocks;
        this.maxFloatingDebrisBlocks = maxFloatingDebrisBlocks;
        this.protectAbsorbedMass = protectAbsorbedMass;
        this.reserveHarvestBlocks = reserveHarvestBlocks;
        this.respectMobGriefing = respectMobGriefing;
        this.allowBlockEntities = allowBlockEntities;
        this.allowHardnessNegative = allowHardnessNegative;
        this.releaseMode = releaseMode;
        this.impactProfileId = impactProfileId;
    }

    /**
     * Returns the two vertical ranges added together. For example, the base preset gives 32 + 192
     * = 224, and the large preset gives 176 + 256 = 432.
     */
    public int harvestVerticalStepLimit() {
        return harvestUpRange + harvestDownRange;
    }
}
