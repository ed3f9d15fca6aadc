/*
 * Holds one fixed set of tuning values for a gravity impact: fragment counts and sizes, fragment
 * motion, damage and terrain carving, penetration, and post-impact sinking. Every field is public
 * and final and is set once by the constructor in parameter order. The constructor checks nothing.
 * The code that reads a profile applies its own limits, such as taking absolute values of downward
 * speeds and flooring some counts at 0 or 1.
 */
package net.quavivel.entity.gravity;

public final class GravityImpactProfile
{
    /**
     * Matched by GravityImpactProfiles.byId, which also accepts a short alias per preset.
     */
    public final String id;
    public final int minFracturePieces;
    public final int maxFracturePieces;
    public final int maxBlocksPerPiece;
    /**
     * Also the divisor for fallback launch angles in initialVelocity, where values below 1 count
     * as 1.
     */
    public final int maxLiveImpactPieces;
    public final int blocksPlacedPerTick;
    public final int maxSettlementTicks;
    /**
     * Age in ticks past which shouldForceSettlement settles a piece whatever its motion.
     */
    public final int maxPieceLifetime;
    /**
     * Base launch speed, to which the mass term is added before capping.
     */
    public final float horizontalSeparationSpeed;
    /**
     * Caps horizontal speed both at launch and on every stabilize call.
     */
    public final float maxHorizontalSpeed;
    /**
     * Used by magnitude only; the launch always points downward.
     */
    public final float initialDownwardSpeed;
    /**
     * Multiplies horizontal motion on every stabilize call, so 0.93 keeps 93% of it each time.
     */
    public final float slideFriction;
    public final float impactDamageRadius;
    public final float impactDamageAmount;
    public final float terrainDamageRadius;
    /**
     * When true, a pending sink queue is cleared if the mob griefing event denies the owner.
     */
    public final boolean respectMobGriefing;
    public final boolean allowFire;
    public final boolean allowBlockScatter;
    public final boolean settleToWorldBlocks;
    public final boolean usePerBlockParticles;
    public final int maxImpactParticles;
    public final int maxDustParticles;
    public final int soundRadius;
    public final int terrainCarveBlocksPerTick;
    public final float terrainCarveRadius;
    public final float terrainCarveRadiusPer1024Blocks;
    public final float terrainCarveMaxRadius;
    public final int terrainCarveDepth;
    public final int terrainCarveDepthPer1024Blocks;
    public final int terrainCarveMaxDepth;
    /**
     * Multiplies sqrt(mass / 512) in the launch speed.
     */
    public final float fragmentSeparationMassScale;
    public final boolean enablePenetrationImpact;
    public final int basePenetrationDepth;
    public final float penetrationDepthPer1024Blocks;
    public final int maxPenetrationDepth;
    public final float penetrationSpeed;
    public final int penetrationBlocksPerTick;
    public final float penetrationRadiusMultiplier;
    public final int maxPenetrationTicks;
    public final boolean carveBeforeFracture;
    public final float postCarveSinkRatio;
    public final int postCarveMaxSinkDepth;
    /**
     * Age window in ticks for forced sinking; negative values count as 0.
     */
    public final int postFractureSinkTicks;
    /**
     * Used by magnitude only; 0 disables forced sinking.
     */
    public final float postFractureSinkSpeed;
    /**
     * When false, sinkDepth returns 0 and no sink queue has any positions.
     */
    public final boolean enableImpactPieceShapeSinking;
    /**
     * Fraction of the piece's thickness to sink; negative values count as 0.
     */
    public final float impactPieceSinkRatio;
    /**
     * Upper bound on sink depth; 0 or less disables sinking.
     */
    public final int impactPieceMaxSinkDepth;
    public final float impactPieceSinkSpeed;
    /**
     * Blocks removed per processBatch call, raised to at least 1.
     */
    public final int impactPieceSinkBlocksPerTick;
    public final int impactPieceSinkMaxTicks;

    /**
     * Takes all 50 values positionally in field order. Many neighbouring parameters share a type,
     * so a swapped argument in a preset still compiles.
     */
    public GravityImpactProfile(
        String id,
        int minFracturePieces,
        int maxFracturePieces,
        int maxBlocksPerPiece,
        int maxLiveImpactPieces,
        int blocksPlacedPerTick,
        int maxSettlementTicks,
        int maxPieceLifetime,
        float horizontalSeparationSpeed,
        float maxHorizontalSpeed,
        float initialDownwardSpeed,
        float slideFriction,
        float impactDamageRadius,
        float impactDamageAmount,
        float terrainDamageRadius,
        boolean respectMobGriefing,
        boolean allowFire,
        boolean allowBlockScatter,
        boolean settleToWorldBlocks,
        boolean usePerBlockParticles,
        int maxImpactParticles,
        int maxDustParticles,
        int soundRadius,
        int terrainCarveBlocksPerTick,
        float terrainCarveRadius,
        float terrainCarveRadiusPer1024Blocks,
        float terrainCarveMaxRadius,
        int terrainCarveDepth,
        int terrainCarveDepthPer1024Blocks,
        int terrainCarveMaxDepth,
        float fragmentSeparationMassScale,
        boolean enablePenetrationImpact,
        int basePenetrationDepth,
        float penetrationDepthPer1024Blocks,
        int maxPenetrationDepth,
        float penetrationSpeed,
        int penetrationBlocksPerTick,
        float penetrationRadiusMultiplier,
        int maxPenetrationTicks,
        boolean carveBeforeFracture,
        float postCarveSinkRatio,
        int postCarveMaxSinkDepth,
        int postFractureSinkTicks,
        float postFractureSinkSpeed,
        boolean enableImpactPieceShapeSinking,
        float impactPieceSinkRatio,
        int impactPieceMaxSinkDepth,
        float impactPieceSinkSpeed,
        int impactPieceSinkBlocksPerTick,
        int impactPieceSinkMaxTicks)
    {
        this.id = id;
        this.minFracturePieces = minFracturePieces;
        this.maxFracturePieces = maxFracturePieces;
        this.maxBlocksPerPiece = maxBlocksPerPiece;
        this.maxLiveImpactPieces = maxLiveImpactPieces;
        this.blocksPlacedPerTick = blocksPlacedPerTick;
        this.maxSettlementTicks = maxSettlementTicks;
        this.maxPieceLifetime = maxPieceLifetime;
        this.horizontalSeparationSpeed = horizontalSeparationSpeed;
        this.maxHorizontalSpeed = maxHorizontalSpeed;
        this.initialDownwardSpeed = initialDownwardSpeed;
        this.slideFriction = slideFriction;
        this.impactDamageRadius = impactDamageRadius;
        this.impactDamageAmount = impactDamageAmount;
        this.terrainDamageRadius = terrainDamageRadius;
        this.respectMobGriefing = respectMobGriefing;
        this.allowFire = allowFire;
        this.allowBlockScatter = allowBlockScatter;
        this.settleToWorldBlocks = settleToWorldBlocks;
        this.usePerBlockParticles = usePerBlockParticles;
        this.maxImpactParticles = maxImpactParticles;
        this.maxDustParticles = maxDustParticles;
        this.soundRadius = soundRadius;
        this.terrainCarveBlocksPerTick = terrainCarveBlocksPerTick;
        this.terrainCarveRadius = terrainCarveRadius;
        this.terrainCarveRadiusPer1024Blocks = terrainCarveRadiusPer1024Blocks;
        this.terrainCarveMaxRadius = terrainCarveMaxRadius;
        this.terrainCarveDepth = terrainCarveDepth;
        this.terrainCarveDepthPer1024Blocks = terrainCarveDepthPer1024Blocks;
        this.terrainCarveMaxDepth = terrainCarveMaxDepth;
        this.fragmentSeparationMassScale = fragmentSeparationMassScale;
        this.enablePenetrationImpact = enablePenetrationImpact;
        this.basePenetrationDepth = basePenetrationDepth;
        this.penetrationDepthPer1024Blocks = penetrationDepthPer1024Blocks;
        this.maxPenetrationDepth = maxPenetrationDepth;
        this.penetrationSpeed = penetrationSpeed;
        this.penetrationBlocksPerTick = penetrationBlocksPerTick;
        this.penetrationRadiusMultiplier = penetrationRadiusMultiplier;
        this.maxPenetrationTicks = maxPenetrationTicks;
        this.carveBeforeFracture = carveBeforeFracture;
        this.postCarveSinkRatio = postCarveSinkRatio;
        this.postCarveMaxSinkDepth = postCarveMaxSinkDepth;
        this.postFractureSinkTicks = postFractureSinkTicks;
        this.postFractureSinkSpeed = postFractureSinkSpeed;
        this.enableImpactPieceShapeSinking = enableImpactPieceShapeSinking;
        this.impactPieceSinkRatio = impactPieceSinkRatio;
        this.impactPieceMaxSinkDepth = impactPieceMaxSinkDepth;
        this.impactPieceSinkSpeed = impactPieceSinkSpeed;
        this.impactPieceSinkBlocksPerTick = impactPieceSinkBlocksPerTick;
        this.impactPieceSinkMaxTicks = impactPieceSinkMaxTicks;
    }
}
