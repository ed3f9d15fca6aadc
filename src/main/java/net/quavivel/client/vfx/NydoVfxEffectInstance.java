/*
 * Holds and advances the client-side state of one triggered visual effect, from the trigger
 * message until its emitters stop. The constructor seeds position, direction and scale from the
 * message and, when a source entity exists, snaps to it. Each tick, prepareTick stores the last
 * values in the previous fields, follows the source, recomputes world and entity collision, and
 * refreshes the target and viewer distance; emitAndAdvance then spawns particles through the
 * engine within the caller's budgets. During rendering, prepareRenderSourceAnchor and
 * applyCapturedHandPose write per-frame override fields that sit next to the per-tick ones.
 * Callers build the culling box by calling resetBounds, then includeParticle for each particle,
 * then finishBounds.
 */
package net.quavivel.client.vfx;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.client.vfx.geometry.NydoVfxBasis;
import net.quavivel.entity.EntityScalableProjectile;
import net.quavivel.vfx.NydoPersistentVfxSource;
import net.quavivel.vfx.NydoVfxAim;
import net.quavivel.vfx.NydoVfxTriggerMessage;

/**
 * Mutable state for one live effect. Most fields are package-private, so other classes in this
 * package read and write them directly. Fields named previous hold the value from the start of the
 * current tick, so a value can be interpolated between two ticks.
 */
final class NydoVfxEffectInstance {
    /**
     * Used only by shouldStopForSourceState: a source that has never reported the effect active is
     * stopped once the effect is at least this many ticks old.
     */
    private static final int SOURCE_STATE_SYNC_GRACE_TICKS = 4;
    /**
     * Weapon-local flow points used when the held stack supplies no custom start or end vector;
     * both pass through transformWeaponPoint.
     */
    private static final Vec3 DEFAULT_FLOW_START = new Vec3(0.0, -0.725, 0.10);
    private static final Vec3 DEFAULT_FLOW_END = new Vec3(0.0, -0.85, 0.90);
    /**
     * applyPose divides the measured flow length by this value, so a flow exactly this long keeps
     * baseScale; a flow of 1.2 gives 1.5 times baseScale.
     */
    private static final double DEFAULT_FLOW_SPAN = 0.8;

    private final NydoVfxEngine runtime;
    /**
     * Scratch basis overwritten by calculateBasis on each collision update and read only right
     * after it.
     */
    private final NydoVfxBasis basisScratch = new NydoVfxBasis();
    final NydoVfxDefinition definition;
    final boolean fireLibrary;
    final RandomSource random;
    final int sourceId;
    final int targetId;
    /**
     * Stays -1 until resolveHandAnchorOwner runs; it then holds the source id or the caster id,
     * which capturesMainHandOf compares against.
     */
    int handAnchorOwnerId = -1;
    /**
     * The message scale. scale starts equal to it and is later rederived from it by applyPose or
     * by the source scale mode, so these multipliers never compound.
     */
    final float baseScale;
    final int colorOverride;
    float scale;
    float previousScale;
    /**
     * Unit direction of the effect. It starts as the normalized message direction and can then be
     * replaced by the source direction or the projectile disc frame.
     */
    float forwardX;
    float forwardY;
    float forwardZ;
    /**
     * Changed only by updateProjectileDiscFrame, so it stays (1,0,0) for every other direction
     * mode.
     */
    float discRightX = 1.0F;
    float discRightY;
    float discRightZ;
    float previousDiscRightX = 1.0F;
    float previousDiscRightY;
    float previousDiscRightZ;
    /**
     * Both arrays are indexed like definition.emitters. accumulators keeps the fractional part of
     * each emitter's spawn rate from tick to tick, and emit subtracts activeByEmitter from each
     * emitter's particle cap.
     */
    final float[] accumulators;
    final int[] activeByEmitter;
    double originX;
    double originY;
    double originZ;
    double previousOriginX;
    double previousOriginY;
    double previousOriginZ;
    /**
     * Meaningful only while renderSourceOverride is true. It is the per-frame anchor position
     * minus the tick-interpolated origin.
     */
    double renderSourceDeltaX;
    double renderSourceDeltaY;
    double renderSourceDeltaZ;
    boolean renderSourceOverride;
    /**
     * Axis-angle rotation, stored as a unit axis plus cosine and sine, from the tick-interpolated
     * forward to the per-frame look. A cosine of 1 with zero sine is the identity.
     */
    float renderDirectionAxisX;
    float renderDirectionAxisY;
    float renderDirectionAxisZ;
    double renderDirectionCos = 1.0;
    double renderDirectionSin;
    boolean renderDirectionOverride;
    /**
     * Offset from the anchor point to the origin. It is nonzero only when preserveTriggerOffset
     * keeps the trigger position relative to the source.
     */
    double sourceOffsetX;
    double sourceOffsetY;
    double sourceOffsetZ;
    double targetX;
    double targetY;
    double targetZ;
    boolean hasTarget;
    /**
     * Squared distance from the viewer to the origin. prepareTick refreshes it when a viewer
     * position is available; otherwise it keeps its last value.
     */
    double distanceSqr;
    AABB bounds;
    /**
     * Running extents built by resetBounds and includeParticle; finishBounds copies them into
     * bounds.
     */
    double boundsMinX;
    double boundsMinY;
    double boundsMinZ;
    double boundsMaxX;
    double boundsMaxY;
    double boundsMaxZ;
    int ageTicks;
    int liveParticles;
    boolean visible = true;
    /**
     * Once set, emitAndAdvance no longer calls emit. It is never cleared in this class.
     */
    boolean stopEmitting;
    /**
     * Set once the source reports this effect active; after that a single inactive report stops
     * the effect at once.
     */
    boolean sourceStateConfirmed;
    boolean sourceAnchorInitialized;
    boolean hiddenInFirstPerson;
    /** True when the camera entity is the source or its owner and the view is first person. */
    boolean viewerIsSource;
    /** World position of the main-hand flow start. */
    double handAnchorX;
    double handAnchorY;
    double handAnchorZ;
    /** Unit direction from the flow start to the flow end. */
    float handBladeX;
    float handBladeY;
    float handBladeZ;
    boolean handPoseValid;
    /** True when the hand owner is the camera entity and the view is first person. */
    boolean firstPersonHandHidden;
    double renderHandAnchorX;
    double renderHandAnchorY;
    double renderHandAnchorZ;
    float renderHandBladeX;
    float renderHandBladeY;
    float renderHandBladeZ;
    boolean renderHandOverride;
    /**
     * Both are set in applyCapturedHandPose. Once hasCapturedHand is true, updateHandPose stops
     * computing the tick-time pose and keeps the captured one.
     */
    boolean handPoseCapturedThisFrame;
    boolean hasCapturedHand;
    /**
     * Forward at the start of the tick, used for the aim rotation and for per-frame direction
     * interpolation.
     */
    float previousForwardX;
    float previousForwardY;
    float previousForwardZ;
    /**
     * Rotation of forward over the last tick. It is recomputed only when the change is large
     * enough; otherwise the previous axis, cosine and sine remain and aimRotationActive is false.
     */
    float aimRotationAxisX;
    float aimRotationAxisY;
    float aimRotationAxisZ;
    double aimRotationCos = 1.0;
    double aimRotationSin;
    boolean aimRotationActive;
    /**
     * Smoothed distance along forward to the first block hit by the center ray, or reach when
     * nothing is hit. Infinity means no collision data yet.
     */
    double collisionDistance = Double.POSITIVE_INFINITY;
    float collisionNormalX;
    float collisionNormalY = 1.0F;
    float collisionNormalZ;
    /**
     * Smoothed distance to the nearest surface contact from any probe ray or entity. Infinity
     * means no current contact.
     */
    double surfaceCollisionDistance = Double.POSITIVE_INFINITY;
    float surfaceCollisionNormalX;
    float surfaceCollisionNormalY = 1.0F;
    float surfaceCollisionNormalZ;
    /**
     * The forward direction at the moment of contact, smoothed while the contact lasts; it starts
     * as +Z.
     */
    float surfaceIncomingX;
    float surfaceIncomingY;
    float surfaceIncomingZ = 1.0F;
    double collisionPointX;
    double collisionPointY;
    double collisionPointZ;
    /**
     * Contact confidence in 0..1. It rises by 0.28 for each update with contact and decays after
     * misses; impacts spawn only at 0.30 or more.
     */
    float collisionStrength;
    /**
     * Per-update scratch results. updateWorldCollision resets them before sampling, and each
     * sampler overwrites them only with a nearer hit.
     */
    double sampledCollisionDistance;
    float sampledCollisionNormalX;
    float sampledCollisionNormalY;
    float sampledCollisionNormalZ;
    double sampledSurfaceCollisionDistance;
    float sampledSurfaceCollisionNormalX;
    float sampledSurfaceCollisionNormalY;
    float sampledSurfaceCollisionNormalZ;
    double sampledCollisionPointX;
    double sampledCollisionPointY;
    double sampledCollisionPointZ;
    boolean sampledSurfaceCollision;
    boolean sampledSurfaceCollisionEntity;
    boolean surfaceCollisionEntity;
    /** Consecutive collision updates without surface contact. */
    int surfaceMissTicks;
    boolean surfaceCollisionFluid;
    boolean sampledSurfaceCollisionFluid;
    /**
     * Starts at MIN_VALUE so the interval check in spawnSurfaceImpact passes on the first contact.
     * The check subtracts in long arithmetic, so ageTicks minus MIN_VALUE stays positive instead
     * of overflowing.
     */
    int lastImpactSpawnTick = Integer.MIN_VALUE;
    /**
     * Set to ANY when a WORLD-collision emitter asks for fluid surfaces; otherwise rays pass
     * through fluids.
     */
    ClipContext.Fluid fluidClip = ClipContext.Fluid.NONE;
    /** The first emitter that defines a collision impact effect. */
    final NydoVfxDefinition.Emitter impactSource;

    /**
     * The order matters: the hand pose is computed before initializeSourceAnchor, because the
     * anchor uses handPoseValid. The previous fields are copied after updateSourceProperties, so
     * the first tick does not interpolate from the unscaled message values. Collision and target
     * are read only once the origin is final.
     */
    NydoVfxEffectInstance(NydoVfxEngine runtime, NydoVfxDefinition definition, NydoVfxTriggerMessage message, ClientLevel level, double distanceSqr) {
        this.runtime = runtime;
        this.definition = definition;
        // True only for effect ids in the "quavivel" namespace whose path starts with "nydofire/".
        this.fireLibrary = "quavivel".equals(definition.id.m_135827_()) && definition.id.m_135815_().startsWith("nydofire/");
        // Seeded from the message, so the same seed always produces the same sequence of random
        // draws for this effect.
        random = RandomSource.m_216335_(message.seed());
        sourceId = message.sourceEntityId();
        targetId = message.targetEntityId();
        baseScale = message.scale();
        scale = message.scale();
        colorOverride = message.colorOverride();
        // A direction with near-zero length falls back to +Z, which avoids dividing by zero when
        // normalizing.
        Vec3 direction = message.direction().m_82556_() < 1.0E-8 ? new Vec3(0.0, 0.0, 1.0) : message.direction().m_82541_();
        forwardX = (float) direction.f_82479_;
        forwardY = (float) direction.f_82480_;
        forwardZ = (float) direction.f_82481_;
        originX = previousOriginX = message.origin().f_82479_;
        originY = previousOriginY = message.origin().f_82480_;
        originZ = previousOriginZ = message.origin().f_82481_;
        // A negative id means there is no source entity; the target uses the same convention.
        Entity source = sourceId < 0 ? null : level.m_6815_(sourceId);
        if (source != null) {
            updateHandPose(source);
            initializeSourceAnchor(source);
            updateSourceProperties(source);
            if (source instanceof NydoPersistentVfxSource persistentEffect) {
                sourceStateConfirmed = persistentEffect.nydoVfxActive(definition.id);
            }
        }
        // scale and discRight may have just been changed by updateSourceProperties, so the
        // previous values are copied from them to start with no interpolation.
        previousScale = scale;
        previousDiscRightX = discRightX;
        previousDiscRightY = discRightY;
        previousDiscRightZ = discRightZ;
        updateWorldCollision(level, source);
        updateTarget(level);
        this.distanceSqr = distanceSqr;
        accumulators = new float[definition.emitters.size()];
        activeByEmitter = new int[definition.emitters.size()];
        NydoVfxDefinition.Emitter impact = null;
        // Picks the first emitter with either impact id, dry or water. Later emitters' impact
        // settings are never used.
        for (NydoVfxDefinition.Emitter emitter : definition.emitters) {
            if (emitter.collisionImpact != null || emitter.collisionImpactWater != null) {
                impact = emitter;
                break;
            }
        }
        this.impactSource = impact;
        // With no particles included yet, this gives a cube of half-size boundsRadius times scale
        // around the origin.
        resetBounds();
        finishBounds();
    }

    /**
     * Stores the previous values before anything changes, so the previous and current fields span
     * exactly this tick for render interpolation.
     */
    void prepareTick(ClientLevel level) {
        previousScale = scale;
        previousOriginX = originX;
        previousOriginY = originY;
        previousOriginZ = originZ;
        previousForwardX = forwardX;
        previousForwardY = forwardY;
        previousForwardZ = forwardZ;
        previousDiscRightX = discRightX;
        previousDiscRightY = discRightY;
        previousDiscRightZ = discRightZ;
        Entity source = sourceId < 0 ? null : level.m_6815_(sourceId);
        // Only followSource effects move with their source. The others keep their trigger origin,
        // but their collision and target still refresh below.
        if (definition.followSource && sourceId >= 0) {
            if (source == null) {
                // Stop once an anchored source disappears, or after a grace period if it was never seen.
                if (definition.stopWhenSourceMissing && (sourceAnchorInitialized || ageTicks >= 40)) {
                    stopEmitting = true;
                    // Raising age to at least the duration makes emitAndAdvance skip emit from now
                    // on, while particles already spawned can finish.
                    ageTicks = Math.max(ageTicks, definition.durationTicks);
                }
            } else {
                if (source instanceof NydoPersistentVfxSource persistentEffect) {
                    boolean sourceStateActive = persistentEffect.nydoVfxActive(definition.id);
                    if (sourceStateActive) {
                        sourceStateConfirmed = true;
                    } else if (shouldStopForSourceState(sourceStateConfirmed, ageTicks, sourceStateActive)) {
                        stopEmitting = true;
                        ageTicks = Math.max(ageTicks, definition.durationTicks);
                    }
                }
                updateHandPose(source);
                // The source may have been absent when the effect was built, so the anchor is
                // initialized the first time it is seen.
                if (!sourceAnchorInitialized) {
                    initializeSourceAnchor(source);
                }
                // Hand-anchored effects get the hand point from updateHandPose just above, so the
                // hand pose must be updated before this.
                originX = sourceAnchorX(source) + sourceOffsetX;
                originY = sourceAnchorY(source) + sourceOffsetY;
                originZ = sourceAnchorZ(source) + sourceOffsetZ;
                updateSourceProperties(source);
            }
        }
        // Runs even without a source; updateWorldCollision then uses the local player as the ray
        // context.
        updateWorldCollision(level, source);
        updateTarget(level);
        Minecraft minecraft = Minecraft.m_91087_();
        Entity cameraViewer = minecraft.m_91288_();
        // A persistent source can report an owner, so the viewer also counts as the source when
        // the viewer is that owner.
        int ownerId = source instanceof NydoPersistentVfxSource persistentEffect ? persistentEffect.nydoVfxOwnerEntityId() : -1;
        viewerIsSource = source != null && cameraViewer != null
                && (source == cameraViewer || ownerId == cameraViewer.m_19879_())
                && minecraft.f_91066_.m_92176_().m_90612_();
        // Only effects with hideInFirstPerson copy the flag; for the others hiddenInFirstPerson
        // keeps its previous value.
        if (definition.hideInFirstPerson) {
            hiddenInFirstPerson = viewerIsSource;
        }
        // For unit vectors the dot product is the cosine of the turn and the length of the cross
        // product is its sine. From (0,0,1) to (1,0,0), the dot is 0 and the cross is (0,1,0), so
        // the axis is +Y with sine 1.
        double aimDot = Mth.m_14008_(
                previousForwardX * forwardX
                        + previousForwardY * forwardY
                        + previousForwardZ * forwardZ,
                -1.0,
                1.0);
        double aimCrossX = previousForwardY * forwardZ - previousForwardZ * forwardY;
        double aimCrossY = previousForwardZ * forwardX - previousForwardX * forwardZ;
        double aimCrossZ = previousForwardX * forwardY - previousForwardY * forwardX;
        double aimCrossLength = Math.sqrt(aimCrossX * aimCrossX + aimCrossY * aimCrossY + aimCrossZ * aimCrossZ);
        // Unchanged or exactly reversed directions give a cross length near zero and no usable
        // axis, so no rotation is recorded.
        aimRotationActive = aimCrossLength > 1.0E-6;
        if (aimRotationActive) {
            aimRotationAxisX = (float) (aimCrossX / aimCrossLength);
            aimRotationAxisY = (float) (aimCrossY / aimCrossLength);
            aimRotationAxisZ = (float) (aimCrossZ / aimCrossLength);
            aimRotationCos = aimDot;
            aimRotationSin = aimCrossLength;
        }
        Vec3 viewer = NydoVfxEngine.viewerPosition();
        if (viewer != null) {
            distanceSqr = viewer.m_82531_(originX, originY, originZ);
        }
    }

    /** Derives the current interpolated anchor directly from the source entity. */
    void prepareRenderSourceAnchor(ClientLevel level, float partialTick) {
        // Both overrides are cleared first, so every early return below leaves the renderer on the
        // tick-interpolated values.
        renderSourceOverride = false;
        renderDirectionOverride = false;
        // MAIN_HAND effects get their per-frame position from applyCapturedHandPose instead.
        if (!definition.followSource || sourceId < 0 || definition.sourceAnchor == NydoVfxDefinition.SourceAnchor.MAIN_HAND) {
            return;
        }
        Entity source = level.m_6815_(sourceId);
        if (source == null || source.m_213877_()) {
            return;
        }
        Entity visualAnchor = definition.sourceAnchor == NydoVfxDefinition.SourceAnchor.OWNER_CENTER
                ? ownerAnchor(source) : source;
        // Interpolates the anchor entity's position for this frame, from its previous-tick
        // position to its current one.
        double sourceX = Mth.m_14139_(partialTick, visualAnchor.f_19790_, visualAnchor.m_20185_());
        double sourceY = Mth.m_14139_(partialTick, visualAnchor.f_19791_, visualAnchor.m_20186_());
        double sourceZ = Mth.m_14139_(partialTick, visualAnchor.f_19792_, visualAnchor.m_20189_());
        // The MAIN_HAND case is needed only because the switch must cover every constant; that
        // anchor has already returned above.
        double anchorY = switch (definition.sourceAnchor) {
            case ORIGIN -> sourceY;
            case CENTER, OWNER_CENTER -> sourceY + visualAnchor.m_20206_() * 0.5;
            case EYES -> sourceY + visualAnchor.m_20192_();
            case MAIN_HAND -> sourceY;
        };
        Vec3 visualDirection = NydoVfxAim.look(lookSource(source), partialTick);
        // A persistent source that follows its owner's pose can supply its own frame anchor and
        // direction. Missing or zero-length values keep the entity-derived ones.
        if (source instanceof NydoPersistentVfxSource persistentEffect && persistentEffect.nydoVfxUsesOwnerPose()) {
            Vec3 ownerAnchor = persistentEffect.nydoVfxRenderAnchor(partialTick);
            if (ownerAnchor != null) {
                sourceX = ownerAnchor.f_82479_;
                anchorY = ownerAnchor.f_82480_;
                sourceZ = ownerAnchor.f_82481_;
            }
            Vec3 ownerDirection = persistentEffect.nydoVfxRenderDirection(partialTick);
            if (ownerDirection != null && ownerDirection.m_82556_() > 1.0E-8) {
                visualDirection = ownerDirection;
            }
        }
        // The gap between where the anchor is this frame and where the tick-interpolated origin
        // lies; applying it snaps the effect to the frame-exact anchor.
        renderSourceDeltaX = sourceX + sourceOffsetX - Mth.m_14139_(partialTick, previousOriginX, originX);
        renderSourceDeltaY = anchorY + sourceOffsetY - Mth.m_14139_(partialTick, previousOriginY, originY);
        renderSourceDeltaZ = sourceZ + sourceOffsetZ - Mth.m_14139_(partialTick, previousOriginZ, originZ);
        // A NaN or infinite component, for example from a bad render anchor, leaves the override
        // off.
        renderSourceOverride = Double.isFinite(renderSourceDeltaX)
                && Double.isFinite(renderSourceDeltaY)
                && Double.isFinite(renderSourceDeltaZ);
        // Only LOOK directions get a per-frame rotation. Other direction modes render with the
        // tick-interpolated forward.
        if (definition.followSourceDirection && definition.sourceDirection == NydoVfxDefinition.SourceDirection.LOOK) {
            double tickX = Mth.m_14179_(partialTick, previousForwardX, forwardX);
            double tickY = Mth.m_14179_(partialTick, previousForwardY, forwardY);
            double tickZ = Mth.m_14179_(partialTick, previousForwardZ, forwardZ);
            double tickLength = Math.sqrt(tickX * tickX + tickY * tickY + tickZ * tickZ);
            if (tickLength > 1.0E-8 && visualDirection.m_82556_() > 1.0E-8) {
                tickX /= tickLength;
                tickY /= tickLength;
                tickZ /= tickLength;
                visualDirection = visualDirection.m_82541_();
                // Same axis-angle method as the tick aim rotation, here from the tick-interpolated
                // forward to the frame look direction.
                double dot = Mth.m_14008_(tickX * visualDirection.f_82479_
                        + tickY * visualDirection.f_82480_
                        + tickZ * visualDirection.f_82481_, -1.0, 1.0);
                double axisX = tickY * visualDirection.f_82481_ - tickZ * visualDirection.f_82480_;
                double axisY = tickZ * visualDirection.f_82479_ - tickX * visualDirection.f_82481_;
                double axisZ = tickX * visualDirection.f_82480_ - tickY * visualDirection.f_82479_;
                double axisLength = Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);
                // When the two directions are nearly parallel no rotation is needed, and
                // renderDirectionOverride stays false.
                if (axisLength > 1.0E-6) {
                    renderDirectionAxisX = (float) (axisX / axisLength);
                    renderDirectionAxisY = (float) (axisY / axisLength);
                    renderDirectionAxisZ = (float) (axisZ / axisLength);
                    renderDirectionCos = dot;
                    renderDirectionSin = axisLength;
                    renderDirectionOverride = true;
                }
            }
        }
    }

    /**
     * Stops only on an inactive report. A confirmed source stops at once; an unconfirmed one stops
     * once its age reaches the grace value, so at age 3 it keeps running and at age 4 it stops.
     */
    static boolean shouldStopForSourceState(boolean previouslyConfirmed, int effectAge, boolean currentlyActive) {
        // An effect whose source state was never confirmed gets a short grace period before it stops.
        return !currentlyActive && (previouslyConfirmed || effectAge >= SOURCE_STATE_SYNC_GRACE_TICKS);
    }

    /**
     * Age advances even when nothing is emitted, so stopped or expired effects keep aging.
     */
    void emitAndAdvance(ClientLevel level, int budget, int vertexBudget) {
        if (!stopEmitting && ageTicks < definition.durationTicks) {
            emit(level, budget, vertexBudget);
        }
        ++ageTicks;
    }

    /**
     * Recomputes the tick-time hand anchor for MAIN_HAND effects. The first-person flag is
     * refreshed every tick, but once a render-time pose has been captured the tick pose is no
     * longer rebuilt.
     */
    private void updateHandPose(Entity source) {
        if (definition.sourceAnchor != NydoVfxDefinition.SourceAnchor.MAIN_HAND) {
            return;
        }
        Entity handOwner = resolveHandAnchorOwner(source);
        Minecraft minecraft = Minecraft.m_91087_();
        firstPersonHandHidden = handOwner == minecraft.m_91288_() && minecraft.f_91066_.m_92176_().m_90612_();
        if (hasCapturedHand) {
            return;
        }
        // Cleared before any early return, so when no pose can be built the anchor methods fall
        // back to the entity's mid-height.
        handPoseValid = false;
        if (!(handOwner instanceof LivingEntity living)) {
            return;
        }
        // The held main-hand stack may carry custom flow vectors; without them the defaults apply.
        // Both points go through the same arm transform.
        ItemStack held = living.m_21205_();
        Vec3 armAngles = NydoVfxEngine.rightArmAngles(living);
        Vec3 armPivot = NydoVfxEngine.rightArmPivot(living);
        Vec3 start = NydoVfxEngine.transformWeaponPoint(
                NydoVfxEngine.readStackVector(held, "CustomChakraFlowStartVec", DEFAULT_FLOW_START),
                armAngles, armPivot, living);
        Vec3 end = NydoVfxEngine.transformWeaponPoint(
                NydoVfxEngine.readStackVector(held, "CustomChakraFlowEndVec", DEFAULT_FLOW_END),
                armAngles, armPivot, living);
        Vec3 span = end.m_82546_(start);
        double spanLength = span.m_82553_();
        // A zero-length flow has no direction, so handPoseValid stays false.
        if (spanLength < 1.0E-8) {
            return;
        }
        applyPose(start, span, spanLength);
    }

    /** Persistent sources use their owning caster's hand when that caster is a living entity. */
    private Entity resolveHandAnchorOwner(Entity source) {
        // The id records the caster whenever one is reported, even when the caster cannot be found
        // or is not living and the source itself is returned.
        handAnchorOwnerId = source.m_19879_();
        if (!(source instanceof NydoPersistentVfxSource persistentEffect)) {
            return source;
        }
        int casterId = persistentEffect.nydoVfxOwnerEntityId();
        if (casterId < 0) {
            return source;
        }
        handAnchorOwnerId = casterId;
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        Entity caster = level == null ? null : level.m_6815_(casterId);
        return caster instanceof LivingEntity ? caster : source;
    }

    /** Compares against the resolved hand owner, which may be the caster rather than the source. */
    boolean capturesMainHandOf(int entityId) {
        return definition.sourceAnchor == NydoVfxDefinition.SourceAnchor.MAIN_HAND
                && handAnchorOwnerId == entityId;
    }

    /**
     * Stores the start point and the unit flow direction, and rescales from baseScale by the flow
     * length. A flow of 0.4 halves the scale.
     */
    private void applyPose(Vec3 start, Vec3 span, double spanLength) {
        handAnchorX = start.f_82479_;
        handAnchorY = start.f_82480_;
        handAnchorZ = start.f_82481_;
        handBladeX = (float) (span.f_82479_ / spanLength);
        handBladeY = (float) (span.f_82480_ / spanLength);
        handBladeZ = (float) (span.f_82481_ / spanLength);
        scale = baseScale * (float) (spanLength / DEFAULT_FLOW_SPAN);
        handPoseValid = true;
    }

    /** Applies the hand pose captured while the arm is rendered. */
    void applyCapturedHandPose(Vec3 armAngles, Vec3 armPivot, LivingEntity living, float partialTick) {
        // Skipped while the owner's hand is hidden in first person, so a captured pose never comes
        // from a hidden arm.
        if (definition.sourceAnchor != NydoVfxDefinition.SourceAnchor.MAIN_HAND || firstPersonHandHidden) {
            return;
        }
        ItemStack held = living.m_21205_();
        Vec3 start = NydoVfxEngine.transformWeaponPoint(
                NydoVfxEngine.readStackVector(held, "CustomChakraFlowStartVec", DEFAULT_FLOW_START),
                armAngles, armPivot, living, partialTick);
        Vec3 end = NydoVfxEngine.transformWeaponPoint(
                NydoVfxEngine.readStackVector(held, "CustomChakraFlowEndVec", DEFAULT_FLOW_END),
                armAngles, armPivot, living, partialTick);
        Vec3 span = end.m_82546_(start);
        double spanLength = span.m_82553_();
        if (spanLength < 1.0E-8) {
            return;
        }
        renderHandAnchorX = start.f_82479_;
        renderHandAnchorY = start.f_82480_;
        renderHandAnchorZ = start.f_82481_;
        renderHandBladeX = (float) (span.f_82479_ / spanLength);
        renderHandBladeY = (float) (span.f_82480_ / spanLength);
        renderHandBladeZ = (float) (span.f_82481_ / spanLength);
        // Sets the render overrides first, then also moves the tick-time anchor through applyPose.
        // hasCapturedHand then keeps updateHandPose from overwriting it.
        renderHandOverride = true;
        handPoseCapturedThisFrame = true;
        applyPose(start, span, spanLength);
        hasCapturedHand = true;
    }

    /**
     * With preserveTriggerOffset the trigger position stays fixed relative to the anchor: origin
     * (10,65,5) with anchor (9,64,5) keeps the offset (1,1,0). Otherwise the origin snaps onto the
     * anchor.
     */
    private void initializeSourceAnchor(Entity source) {
        if (definition.preserveTriggerOffset) {
            sourceOffsetX = originX - sourceAnchorX(source);
            sourceOffsetY = originY - sourceAnchorY(source);
            sourceOffsetZ = originZ - sourceAnchorZ(source);
        } else {
            sourceOffsetZ = 0.0;
            sourceOffsetY = 0.0;
            sourceOffsetX = 0.0;
            // Setting the previous origin as well stops the first frames from interpolating from
            // the trigger point to the anchor.
            originX = previousOriginX = sourceAnchorX(source);
            originY = previousOriginY = sourceAnchorY(source);
            originZ = previousOriginZ = sourceAnchorZ(source);
        }
        sourceAnchorInitialized = true;
    }

    /**
     * The target point is the entity's mid-height. When the target is missing or removed,
     * hasTarget is false and the coordinates keep their last values.
     */
    private void updateTarget(ClientLevel level) {
        Entity target = targetId < 0 ? null : level.m_6815_(targetId);
        hasTarget = target != null && !target.m_213877_();
        if (hasTarget) {
            targetX = target.m_20185_();
            targetY = target.m_20186_() + target.m_20206_() * 0.5;
            targetZ = target.m_20189_();
        }
    }

    /**
     * MAIN_HAND uses the hand point only while the pose is valid, and otherwise falls back to the
     * entity position. OWNER_CENTER uses the owner when ownerAnchor finds one.
     */
    private double sourceAnchorX(Entity source) {
        if (definition.sourceAnchor == NydoVfxDefinition.SourceAnchor.MAIN_HAND && handPoseValid) {
            return handAnchorX;
        }
        return definition.sourceAnchor == NydoVfxDefinition.SourceAnchor.OWNER_CENTER
                ? ownerAnchor(source).m_20185_() : source.m_20185_();
    }

    private double sourceAnchorY(Entity source) {
        if (definition.sourceAnchor == NydoVfxDefinition.SourceAnchor.MAIN_HAND && handPoseValid) {
            return handAnchorY;
        }
        return switch (definition.sourceAnchor) {
            case ORIGIN -> source.m_20186_();
            // MAIN_HAND without a valid hand pose lands here and uses the entity's mid-height,
            // like CENTER.
            case CENTER, MAIN_HAND -> source.m_20186_() + source.m_20206_() * 0.5;
            case OWNER_CENTER -> {
                Entity owner = ownerAnchor(source);
                yield owner.m_20186_() + owner.m_20206_() * 0.5;
            }
            case EYES -> source.m_20188_();
        };
    }

    private double sourceAnchorZ(Entity source) {
        if (definition.sourceAnchor == NydoVfxDefinition.SourceAnchor.MAIN_HAND && handPoseValid) {
            return handAnchorZ;
        }
        return definition.sourceAnchor == NydoVfxDefinition.SourceAnchor.OWNER_CENTER
                ? ownerAnchor(source).m_20189_() : source.m_20189_();
    }

    /**
     * Falls back to the source when it is not persistent, or when its owner is missing or removed.
     */
    private static Entity ownerAnchor(Entity source) {
        if (source instanceof NydoPersistentVfxSource persistentEffect) {
            Entity owner = source.m_9236_().m_6815_(persistentEffect.nydoVfxOwnerEntityId());
            if (owner != null && !owner.m_213877_()) {
                return owner;
            }
        }
        return source;
    }

    /**
     * Recomputes forward and scale from the source. It runs in the constructor and on every
     * following tick.
     */
    private void updateSourceProperties(Entity source) {
        if (definition.followSourceDirection) {
            Vec3 direction = null;
            // The disc frame writes forward directly, so direction stays null and the
            // normalization step below is skipped.
            if (definition.sourceDirection == NydoVfxDefinition.SourceDirection.PROJECTILE_DISC) {
                updateProjectileDiscFrame(source);
            } else if (definition.sourceDirection == NydoVfxDefinition.SourceDirection.BLADE && handPoseValid) {
                direction = new Vec3(handBladeX, handBladeY, handBladeZ);
            } else if (definition.sourceDirection == NydoVfxDefinition.SourceDirection.BLADE && source instanceof LivingEntity living) {
                // Fallback blade direction from the body yaw, mostly upward with a slight sideways
                // lean. At yaw 0, fx is 0 and fz is 1, so the direction is (-0.16, 0.78, 0.46)
                // before normalizing.
                float bodyYaw = living.f_20883_ * (float) (Math.PI / 180.0);
                double fx = -Mth.m_14031_(bodyYaw);
                double fz = Mth.m_14089_(bodyYaw);
                // Horizontal vector perpendicular to the body facing.
                double rx = -fz;
                double rz = fx;
                direction = new Vec3(fx * 0.46 + rx * 0.16, 0.78, fz * 0.46 + rz * 0.16);
            } else if (definition.sourceDirection == NydoVfxDefinition.SourceDirection.LOOK) {
                direction = NydoVfxAim.look(lookSource(source), 1.0F);
            } else {
                // Any remaining mode uses the entity's motion; with no motion, the length check
                // below keeps the previous forward.
                direction = source.m_20184_();
            }
            if (direction != null && direction.m_82556_() > 1.0E-8) {
                direction = direction.m_82541_();
                forwardX = (float) direction.f_82479_;
                forwardY = (float) direction.f_82480_;
                forwardZ = (float) direction.f_82481_;
            }
        }
        // The FIXED case in the switch cannot be reached because of this check, but the switch
        // must cover every constant. Example: width 1.2, base 0.6 and power 1 give a ratio of 2,
        // which is clamped to the floor and limit before multiplying baseScale.
        if (definition.sourceScaleMode != NydoVfxDefinition.SourceScaleMode.FIXED) {
            float sourceMeasure = switch (definition.sourceScaleMode) {
                case FIXED -> definition.sourceScaleBase;
                case ENTITY_WIDTH -> source.m_20205_();
                case ENTITY_BOUNDS -> Math.max(source.m_20205_(), source.m_20206_());
            };
            float relativeScale = sourceMeasure / definition.sourceScaleBase;
            scale = baseScale * Mth.m_14036_(
                    (float) Math.pow(relativeScale, definition.sourceScalePower),
                    definition.sourceScaleFloor,
                    definition.sourceScaleLimit);
        }
    }

    /**
     * Returns the owner of a persistent source when it is present, otherwise the source itself.
     */
    private static Entity lookSource(Entity source) {
        if (source instanceof NydoPersistentVfxSource persistentEffect) {
            Entity owner = source.m_9236_().m_6815_(persistentEffect.nydoVfxOwnerEntityId());
            if (owner != null && !owner.m_213877_()) {
                return owner;
            }
        }
        return source;
    }

    /**
     * Derives the disc's right and forward axes from the projectile's yaw, pitch and roll.
     */
    private void updateProjectileDiscFrame(Entity source) {
        float yaw = -source.m_146908_() * ((float) Math.PI / 180.0F);
        float pitch = (source.m_146909_() - 180.0F) * ((float) Math.PI / 180.0F);
        float roll = source instanceof EntityScalableProjectile.Base projectile
                ? projectile.rotationRoll * ((float) Math.PI / 180.0F)
                : 0.0F;
        float cy = Mth.m_14089_(yaw);
        float sy = Mth.m_14031_(yaw);
        float cp = Mth.m_14089_(pitch);
        float sp = Mth.m_14031_(pitch);
        float cr = Mth.m_14089_(roll);
        float sr = Mth.m_14031_(roll);

        // These are two columns of the combined yaw, pitch and roll rotation. With no roll, yaw 0
        // and entity pitch 0 (pitch -180 degrees here), right is (1,0,0) and forward is (0,-1,0).
        discRightX = cr * cy + sr * sp * sy;
        discRightY = sr * cp;
        discRightZ = -cr * sy + sr * sp * cy;
        forwardX = -sr * cy + cr * sp * sy;
        forwardY = cr * cp;
        forwardZ = sr * sy + cr * sp * cy;
    }

    /**
     * Only emitters with WORLD collision take part. The longest reach, the largest probe radius
     * and the largest sag among them decide the ray, and any one asking for fluid surfaces turns
     * on fluid clipping for all of them.
     */
    private void updateWorldCollision(ClientLevel level, Entity source) {
        double authoredReach = 0.0;
        double authoredProbeRadius = 0.0;
        double authoredSag = 0.0;
        fluidClip = ClipContext.Fluid.NONE;
        for (NydoVfxDefinition.Emitter emitter : definition.emitters) {
            if (emitter.collisionMode != NydoVfxDefinition.CollisionMode.WORLD) {
                continue;
            }
            authoredSag = Math.max(authoredSag, emitter.sag);
            if (emitter.collisionFluids == NydoVfxDefinition.FluidCollision.SURFACE) {
                fluidClip = ClipContext.Fluid.ANY;
            }
            // Example: a STREAK with length 2, streakLength 1 and a forward offset of 0.5 reaches
            // 0.5 + 2 + 1 + 0.5 = 4. At scale 1.5 the ray is 6 long.
            double geometryReach = switch (emitter.geometry) {
                case BILLBOARD -> Math.max(emitter.length, emitter.radius) + 0.75;
                case STREAK, TAPERED_STREAK, LIGHTNING_BOLT -> emitter.length + emitter.streakLength + 0.5;
                default -> emitter.streakLength;
            };
            authoredReach = Math.max(authoredReach, Math.max(0.0, emitter.offset.f_82481_)
                    + geometryReach);
            authoredProbeRadius = Math.max(authoredProbeRadius, emitter.collisionProbeRadius);
        }
        // With no WORLD emitters, the axial distance is cleared and the strength fades by 0.16 per
        // update. The surface contact is dropped once the strength reaches zero.
        if (authoredReach <= 1.0E-8) {
            collisionDistance = Double.POSITIVE_INFINITY;
            collisionStrength = Math.max(0.0F, collisionStrength - 0.16F);
            if (collisionStrength <= 0.0F) {
                surfaceCollisionDistance = Double.POSITIVE_INFINITY;
                surfaceCollisionEntity = false;
            }
            return;
        }
        // The ray context is the source, or else the local player. With neither, the state is left
        // as it was.
        Entity context = source != null ? source : Minecraft.m_91087_().f_91074_;
        if (context == null) {
            return;
        }
        double reach = authoredReach * scale;
        double probeRadius = authoredProbeRadius * scale;
        Vec3 start = new Vec3(originX, originY, originZ);
        // Sag lowers the end point by sag times reach, so the ray tilts downward along drooping
        // geometry.
        Vec3 end = start.m_82520_(forwardX * reach,
                forwardY * reach - authoredSag * reach,
                forwardZ * reach);
        // Starting the samples at reach with the previous normals means that no hit gives full
        // length and keeps the normals unchanged.
        sampledCollisionDistance = reach;
        sampledCollisionNormalX = collisionNormalX;
        sampledCollisionNormalY = collisionNormalY;
        sampledCollisionNormalZ = collisionNormalZ;
        sampledSurfaceCollisionDistance = reach;
        sampledSurfaceCollisionNormalX = surfaceCollisionNormalX;
        sampledSurfaceCollisionNormalY = surfaceCollisionNormalY;
        sampledSurfaceCollisionNormalZ = surfaceCollisionNormalZ;
        sampledSurfaceCollision = false;
        sampledSurfaceCollisionEntity = false;
        sampledSurfaceCollisionFluid = false;
        sampleWorldCollision(level, context, start, end, start, true);
        // Eight extra rays form a cone around the center ray: right, left, up, down and four
        // diagonals scaled by the square root of 0.5 to unit length. Each starts at the throat
        // radius and ends at the probe radius; with scale 1 and probe 3 the throat is min(0.18,
        // 0.24) = 0.18.
        if (probeRadius > 1.0E-8) {
            NydoVfxRuntimeSupport.calculateBasis(forwardX, forwardY, forwardZ, basisScratch);
            double throatRadius = Math.min(0.18 * scale, probeRadius * 0.08);
            sampleEnvelope(level, context, start, end, start, throatRadius, probeRadius,
                    basisScratch.rx, basisScratch.ry, basisScratch.rz);
            sampleEnvelope(level, context, start, end, start, throatRadius, probeRadius,
                    -basisScratch.rx, -basisScratch.ry, -basisScratch.rz);
            sampleEnvelope(level, context, start, end, start, throatRadius, probeRadius,
                    basisScratch.ux, basisScratch.uy, basisScratch.uz);
            sampleEnvelope(level, context, start, end, start, throatRadius, probeRadius,
                    -basisScratch.ux, -basisScratch.uy, -basisScratch.uz);
            double diagonal = Math.sqrt(0.5);
            sampleEnvelope(level, context, start, end, start, throatRadius, probeRadius,
                    (basisScratch.rx + basisScratch.ux) * diagonal,
                    (basisScratch.ry + basisScratch.uy) * diagonal,
                    (basisScratch.rz + basisScratch.uz) * diagonal);
            sampleEnvelope(level, context, start, end, start, throatRadius, probeRadius,
                    (basisScratch.rx - basisScratch.ux) * diagonal,
                    (basisScratch.ry - basisScratch.uy) * diagonal,
                    (basisScratch.rz - basisScratch.uz) * diagonal);
            sampleEnvelope(level, context, start, end, start, throatRadius, probeRadius,
                    (-basisScratch.rx + basisScratch.ux) * diagonal,
                    (-basisScratch.ry + basisScratch.uy) * diagonal,
                    (-basisScratch.rz + basisScratch.uz) * diagonal);
            sampleEnvelope(level, context, start, end, start, throatRadius, probeRadius,
                    (-basisScratch.rx - basisScratch.ux) * diagonal,
                    (-basisScratch.ry - basisScratch.uy) * diagonal,
                    (-basisScratch.rz - basisScratch.uz) * diagonal);
        }
        // Entities are tested after blocks. The center block distance is the limit, so an entity
        // well behind a wall is ignored.
        sampleEntitySurfaceCollision(level, source, context, start, end, reach, probeRadius,
                sampledCollisionDistance);

        // Moving closer by more than 0.025 snaps at once, moving away eases by 32% of the gap, and
        // smaller changes are held. Example: from 2.0 with a new sample of 3.0 the distance
        // becomes 2.32.
        double axialDistance = sampledCollisionDistance;
        double axialDelta = axialDistance - collisionDistance;
        if (!Double.isFinite(collisionDistance) || axialDelta < -0.025) {
            collisionDistance = axialDistance;
        } else if (axialDelta > 0.025) {
            collisionDistance += axialDelta * 0.32;
        }
        collisionNormalX = sampledCollisionNormalX;
        collisionNormalY = sampledCollisionNormalY;
        collisionNormalZ = sampledCollisionNormalZ;
        if (sampledSurfaceCollision) {
            double surfaceDistance = sampledSurfaceCollisionDistance;
            double pointDeltaX = sampledCollisionPointX - collisionPointX;
            double pointDeltaY = sampledCollisionPointY - collisionPointY;
            double pointDeltaZ = sampledCollisionPointZ - collisionPointZ;
            // The jump threshold scales with the probe radius within 0.7 to 2.0; a probe of 5
            // gives 1.2. A point moving farther than this counts as a new contact.
            double resetDistance = Math.max(0.7, Math.min(2.0, probeRadius * 0.24));
            boolean spatialReset = pointDeltaX * pointDeltaX + pointDeltaY * pointDeltaY
                    + pointDeltaZ * pointDeltaZ > resetDistance * resetDistance;
            // A contact restarts, without smoothing, when there was none, when the strength had
            // faded, when it switched between entity and block, when it moved more than 0.10
            // closer, or when it jumped in space.
            boolean newContact = !Double.isFinite(surfaceCollisionDistance)
                    || collisionStrength <= 0.01F
                    || surfaceCollisionEntity != sampledSurfaceCollisionEntity
                    || surfaceDistance + 0.10 < surfaceCollisionDistance
                    || spatialReset;
            double contactBlend = newContact ? 1.0 : 0.52;
            surfaceCollisionDistance = newContact ? surfaceDistance
                    : Mth.m_14139_(contactBlend, surfaceCollisionDistance, surfaceDistance);
            collisionPointX = newContact ? sampledCollisionPointX
                    : Mth.m_14139_(contactBlend, collisionPointX, sampledCollisionPointX);
            collisionPointY = newContact ? sampledCollisionPointY
                    : Mth.m_14139_(contactBlend, collisionPointY, sampledCollisionPointY);
            collisionPointZ = newContact ? sampledCollisionPointZ
                    : Mth.m_14139_(contactBlend, collisionPointZ, sampledCollisionPointZ);
            surfaceCollisionEntity = sampledSurfaceCollisionEntity;
            // A new contact takes the sampled normal and the current forward as they are. An
            // ongoing contact moves 34% toward the sampled normal and 46% toward forward, then
            // renormalizes.
            if (newContact) {
                surfaceCollisionNormalX = sampledSurfaceCollisionNormalX;
                surfaceCollisionNormalY = sampledSurfaceCollisionNormalY;
                surfaceCollisionNormalZ = sampledSurfaceCollisionNormalZ;
                surfaceIncomingX = forwardX;
                surfaceIncomingY = forwardY;
                surfaceIncomingZ = forwardZ;
            } else {
                double normalBlend = 0.34;
                double smoothedNormalX = Mth.m_14139_(normalBlend,
                        surfaceCollisionNormalX, sampledSurfaceCollisionNormalX);
                double smoothedNormalY = Mth.m_14139_(normalBlend,
                        surfaceCollisionNormalY, sampledSurfaceCollisionNormalY);
                double smoothedNormalZ = Mth.m_14139_(normalBlend,
                        surfaceCollisionNormalZ, sampledSurfaceCollisionNormalZ);
                double normalLength = Math.sqrt(
                        smoothedNormalX * smoothedNormalX
                                + smoothedNormalY * smoothedNormalY
                                + smoothedNormalZ * smoothedNormalZ);
                // Normals that nearly cancel, such as opposite faces, give a short blend, so the
                // sample is used instead of a direction made from noise.
                if (normalLength > 0.2) {
                    surfaceCollisionNormalX = (float) (smoothedNormalX / normalLength);
                    surfaceCollisionNormalY = (float) (smoothedNormalY / normalLength);
                    surfaceCollisionNormalZ = (float) (smoothedNormalZ / normalLength);
                } else {
                    surfaceCollisionNormalX = sampledSurfaceCollisionNormalX;
                    surfaceCollisionNormalY = sampledSurfaceCollisionNormalY;
                    surfaceCollisionNormalZ = sampledSurfaceCollisionNormalZ;
                }
                double incomingBlend = 0.46;
                double incomingX = Mth.m_14139_(incomingBlend, surfaceIncomingX, forwardX);
                double incomingY = Mth.m_14139_(incomingBlend, surfaceIncomingY, forwardY);
                double incomingZ = Mth.m_14139_(incomingBlend, surfaceIncomingZ, forwardZ);
                double incomingLength = Math.sqrt(
                        incomingX * incomingX + incomingY * incomingY + incomingZ * incomingZ);
                if (incomingLength > 1.0E-8) {
                    surfaceIncomingX = (float) (incomingX / incomingLength);
                    surfaceIncomingY = (float) (incomingY / incomingLength);
                    surfaceIncomingZ = (float) (incomingZ / incomingLength);
                }
            }
            surfaceCollisionFluid = sampledSurfaceCollisionFluid;
            surfaceMissTicks = 0;
            // From zero, the first hit reaches 0.28, below the impact threshold of 0.30; the
            // second reaches 0.56, so an impact can spawn. After four hits the strength is clamped
            // at 1.0.
            collisionStrength = Math.min(1.0F, collisionStrength + 0.28F);
            spawnSurfaceImpact();
        } else {
            // Collision strength only fades after more than two consecutive misses.
            ++surfaceMissTicks;
            if (surfaceMissTicks > 2) {
                // From full strength, fading starts on the third miss and takes 0.15 per update,
                // so about seven more misses bring it to zero.
                collisionStrength = Math.max(0.0F, collisionStrength - 0.15F);
            }
            if (collisionStrength <= 0.0F) {
                surfaceCollisionDistance = Double.POSITIVE_INFINITY;
            }
        }
    }

    /** Queues the impact effect at the contact point, oriented along the surface normal. */
    private void spawnSurfaceImpact() {
        // Requires both an impact emitter and enough contact strength, so brief or flickering
        // contacts spawn nothing.
        if (impactSource == null || collisionStrength < 0.30F) {
            return;
        }
        // Example: interval 5, last spawn at 10 and current age 14 gives 4, so it waits until age
        // 15.
        if ((long) ageTicks - lastImpactSpawnTick < impactSource.collisionImpactInterval) {
            return;
        }
        // Fluid contacts prefer the water impact and fall back to the dry one. If the chosen id is
        // null, no spawn happens and the interval timer is not reset.
        ResourceLocation id = surfaceCollisionFluid && impactSource.collisionImpactWater != null
                ? impactSource.collisionImpactWater : impactSource.collisionImpact;
        if (id == null) {
            return;
        }
        lastImpactSpawnTick = ageTicks;
        double normalX = surfaceCollisionNormalX;
        double normalY = surfaceCollisionNormalY;
        double normalZ = surfaceCollisionNormalZ;
        if (normalX * normalX + normalY * normalY + normalZ * normalZ < 1.0E-8) {
            normalY = 1.0;
        }
        // The impact is a new effect with no source or target (-1), a seed drawn from this
        // effect's random, and this effect's scale and color.
        runtime.enqueue(new NydoVfxTriggerMessage(id, new Vec3(collisionPointX, collisionPointY, collisionPointZ),
                new Vec3(normalX, normalY, normalZ), -1, -1, random.m_188505_(), scale, colorOverride));
    }

    private void sampleEnvelope(ClientLevel level, Entity context, Vec3 origin, Vec3 end,
                                Vec3 projectionOrigin, double startRadius, double endRadius,
                                double nx, double ny, double nz) {
        // Shifts both ends of the ray along the offset direction, start by the throat radius and
        // end by the probe radius. The projection origin stays at the beam start, so axial
        // distances match the center ray.
        Vec3 sampleStart = origin.m_82520_(nx * startRadius, ny * startRadius, nz * startRadius);
        Vec3 sampleEnd = end.m_82520_(nx * endRadius, ny * endRadius, nz * endRadius);
        sampleWorldCollision(level, context, sampleStart, sampleEnd, projectionOrigin, false);
    }

    private void sampleEntitySurfaceCollision(
            ClientLevel level,
            Entity source,
            Entity context,
            Vec3 start,
            Vec3 end,
            double reach,
            double probeRadius,
            double blockLimit) {
        // Entity contact needs a probe radius; effects without one only collide with blocks.
        if (probeRadius <= 1.0e-8 || reach <= 1.0e-8) {
            return;
        }
        int ownerId = source instanceof NydoPersistentVfxSource persistentEffect
                ? persistentEffect.nydoVfxOwnerEntityId() : -1;
        Entity owner = ownerId < 0 ? null : level.m_6815_(ownerId);
        // The search box pads the segment by the probe radius clamped to 0.55..6, plus one more
        // block.
        double broadRadius = Math.min(6.0, Math.max(0.55, probeRadius));
        AABB sweptBounds = new AABB(start, end).m_82400_(broadRadius + 1.0);
        Vec3 segment = end.m_82546_(start);
        double segmentLengthSqr = segment.m_82556_();
        if (segmentLengthSqr <= 1.0e-8) {
            return;
        }
        // Candidates must be LivingEntity and pass both state checks. The source and the owner id
        // are excluded, and so is any entity for which m_7307_ holds in either direction with the
        // owner.
        for (Entity candidate : level.m_6249_(context, sweptBounds,
                entity -> entity instanceof LivingEntity living
                        && living.m_6084_()
                        && !living.m_5833_()
                        && entity != source
                        && entity.m_19879_() != ownerId
                        && (owner == null || (!owner.m_7307_(entity) && !entity.m_7307_(owner))))) {
            AABB bounds = candidate.m_20191_();
            Vec3 center = bounds.m_82399_();
            // Projects the candidate's box center onto the segment and clamps the result to 0..1.
            // A center halfway along with a reach of 6 gives an axial distance of 3.
            double progress = Mth.m_14008_(
                    center.m_82546_(start).m_82526_(segment) / segmentLengthSqr, 0.0, 1.0);
            double axialDistance = progress * reach;
            // Skips entities beyond the block limit plus the search radius, or no nearer than the
            // closest surface already found.
            if (axialDistance > blockLimit + broadRadius
                    || axialDistance >= sampledSurfaceCollisionDistance) {
                continue;
            }
            Vec3 beamPoint = start.m_82549_(segment.m_82490_(progress));
            // Clamping the beam point into the box gives the nearest point of the box to the beam.
            double contactX = Mth.m_14008_(beamPoint.f_82479_, bounds.f_82288_, bounds.f_82291_);
            double contactY = Mth.m_14008_(beamPoint.f_82480_, bounds.f_82289_, bounds.f_82292_);
            double contactZ = Mth.m_14008_(beamPoint.f_82481_, bounds.f_82290_, bounds.f_82293_);
            Vec3 contact = new Vec3(contactX, contactY, contactZ);

            // The probe radius tapers from the throat radius at the start to the full radius at the end.
            double radiusAtContact = Mth.m_14139_(progress,
                    Math.min(0.18 * scale, probeRadius * 0.08), probeRadius);
            // The entity counts only if that nearest point lies within the cone radius at the same
            // progress along the beam.
            if (beamPoint.m_82557_(contact) > radiusAtContact * radiusAtContact) {
                continue;
            }
            // If the segment actually passes through the box, the entry point gives a more exact
            // contact and distance.
            Optional<Vec3> directContact = bounds.m_82371_(start, end);
            if (directContact.isPresent()) {
                contact = directContact.get();
                progress = Mth.m_14008_(contact.m_82546_(start).m_82526_(segment) / segmentLengthSqr,
                        0.0, 1.0);
                axialDistance = progress * reach;
            }
            Vec3 normal = entitySurfaceNormal(bounds, contact, new Vec3(-forwardX, -forwardY, -forwardZ));
            sampledSurfaceCollision = true;
            sampledSurfaceCollisionEntity = true;
            sampledSurfaceCollisionDistance = axialDistance;
            sampledSurfaceCollisionNormalX = (float) normal.f_82479_;
            sampledSurfaceCollisionNormalY = (float) normal.f_82480_;
            sampledSurfaceCollisionNormalZ = (float) normal.f_82481_;
            sampledCollisionPointX = contact.f_82479_;
            sampledCollisionPointY = contact.f_82480_;
            sampledCollisionPointZ = contact.f_82481_;
        }
    }

    /**
     * Picks the box face nearest the contact; ties go to the face checked first. The face normal
     * is replaced by the reversed forward only when the contact is more than 0.001 from every face
     * and the face points almost exactly along the beam's travel.
     */
    private static Vec3 entitySurfaceNormal(AABB bounds, Vec3 contact, Vec3 fallback) {
        double best = Math.abs(contact.f_82479_ - bounds.f_82288_);
        Vec3 normal = new Vec3(-1.0, 0.0, 0.0);
        double distance = Math.abs(bounds.f_82291_ - contact.f_82479_);
        if (distance < best) {
            best = distance;
            normal = new Vec3(1.0, 0.0, 0.0);
        }
        distance = Math.abs(contact.f_82480_ - bounds.f_82289_);
        if (distance < best) {
            best = distance;
            normal = new Vec3(0.0, -1.0, 0.0);
        }
        distance = Math.abs(bounds.f_82292_ - contact.f_82480_);
        if (distance < best) {
            best = distance;
            normal = new Vec3(0.0, 1.0, 0.0);
        }
        distance = Math.abs(contact.f_82481_ - bounds.f_82290_);
        if (distance < best) {
            best = distance;
            normal = new Vec3(0.0, 0.0, -1.0);
        }
        distance = Math.abs(bounds.f_82293_ - contact.f_82481_);
        if (distance < best) {
            normal = new Vec3(0.0, 0.0, 1.0);
        }
        return best <= 0.001 || normal.m_82526_(fallback) >= -0.999
                ? normal : fallback.m_82541_();
    }

    private void sampleWorldCollision(ClientLevel level, Entity context, Vec3 start, Vec3 end,
                                      Vec3 projectionOrigin, boolean centerSample) {
        // The ray stops at collision shapes and at fluids only when fluidClip allows it. Results
        // other than a block hit are ignored.
        BlockHitResult hit = level.m_45547_(new ClipContext(
                start,
                end,
                ClipContext.Block.COLLIDER,
                fluidClip,
                context));
        if (hit.m_6662_() != HitResult.Type.BLOCK) {
            return;
        }
        // A fluid contact needs fluid clipping to be on and m_76178_ to be false for the fluid
        // state at the hit block.
        boolean fluidContact = fluidClip != ClipContext.Fluid.NONE
                && !level.m_6425_(hit.m_82425_()).m_76178_();
        // The distance is measured along forward from the projection origin, not along the ray.
        // Hits behind the origin, possible on shifted envelope rays, are rejected.
        Vec3 delta = hit.m_82450_().m_82546_(projectionOrigin);
        double axialDistance = delta.f_82479_ * forwardX
                + delta.f_82480_ * forwardY
                + delta.f_82481_ * forwardZ;
        if (axialDistance < 0.0) {
            return;
        }
        // Only the center ray sets the axial distance and normal; every ray, the center included,
        // competes for the nearest surface contact.
        if (centerSample && axialDistance < sampledCollisionDistance) {
            sampledCollisionDistance = axialDistance;
            sampledCollisionNormalX = hit.m_82434_().m_122429_();
            sampledCollisionNormalY = hit.m_82434_().m_122430_();
            sampledCollisionNormalZ = hit.m_82434_().m_122431_();
        }
        if (axialDistance < sampledSurfaceCollisionDistance) {
            sampledSurfaceCollision = true;
            sampledSurfaceCollisionEntity = false;
            sampledSurfaceCollisionFluid = fluidContact;
            sampledSurfaceCollisionDistance = axialDistance;
            sampledSurfaceCollisionNormalX = hit.m_82434_().m_122429_();
            sampledSurfaceCollisionNormalY = hit.m_82434_().m_122430_();
            sampledSurfaceCollisionNormalZ = hit.m_82434_().m_122431_();
            sampledCollisionPointX = hit.m_82450_().f_82479_;
            sampledCollisionPointY = hit.m_82450_().f_82480_;
            sampledCollisionPointZ = hit.m_82450_().f_82481_;
        }
    }

    /**
     * Starts the box as a cube of half-size boundsRadius times scale around the origin, before
     * particles are added.
     */
    void resetBounds() {
        float radius = definition.boundsRadius * scale;
        boundsMinX = originX - radius;
        boundsMinY = originY - radius;
        boundsMinZ = originZ - radius;
        boundsMaxX = originX + radius;
        boundsMaxY = originY + radius;
        boundsMaxZ = originZ + radius;
    }

    /**
     * Both the current and the previous particle position are included, padded by extent, so the
     * box covers the motion between ticks.
     */
    void includeParticle(double px, double py, double pz, double previousPx, double previousPy, double previousPz,
                         double extent) {
        boundsMinX = Math.min(boundsMinX, Math.min(px, previousPx) - extent);
        boundsMinY = Math.min(boundsMinY, Math.min(py, previousPy) - extent);
        boundsMinZ = Math.min(boundsMinZ, Math.min(pz, previousPz) - extent);
        boundsMaxX = Math.max(boundsMaxX, Math.max(px, previousPx) + extent);
        boundsMaxY = Math.max(boundsMaxY, Math.max(py, previousPy) + extent);
        boundsMaxZ = Math.max(boundsMaxZ, Math.max(pz, previousPz) + extent);
    }

    /**
     * Must follow resetBounds and the includeParticle calls; until then bounds holds the previous
     * box.
     */
    void finishBounds() {
        bounds = new AABB(boundsMinX, boundsMinY, boundsMinZ, boundsMaxX, boundsMaxY, boundsMaxZ);
    }

    /**
     * Hidden effects and a level-of-detail factor of zero emit nothing. Lower factors scale every
     * burst and rate.
     */
    void emit(ClientLevel level, int budget, int vertexBudget) {
        if (firstPersonHandHidden || hiddenInFirstPerson) {
            return;
        }
        float lod = NydoVfxEngine.lodFactor(this,
                Minecraft.m_91087_().f_91066_.m_231929_().m_231551_());
        if (lod <= 0.0F) {
            return;
        }
        for (int index = 0; index < definition.emitters.size(); ++index) {
            NydoVfxDefinition.Emitter emitter = definition.emitters.get(index);
            // Each emitter starts startTick ticks after the effect; earlier ticks are skipped.
            int localAge = ageTicks - emitter.startTick;
            if (localAge < 0) {
                continue;
            }
            // For emitters allowing more than one particle, scale clamped to 1..3 multiplies the
            // burst, the rate and the cap. At scale 2 with maxParticles 10, the cap is 20.
            float density = emitter.maxParticles > 1 ? (float) Mth.m_14008_(scale, 1.0, 3.0) : 1.0F;
            int densityCap = Math.round(emitter.maxParticles * density);
            int requested = 0;
            // The burst fires only on the emitter's first tick; the rate runs while the emitter's
            // own duration lasts.
            if (localAge == 0) {
                requested += stochasticCount(emitter.burst * lod * density, random);
            }
            if (emitter.durationTicks > 0 && localAge < emitter.durationTicks) {
                // The fraction carries over: a rate of 0.4 gives 0.4, 0.8 and then 1.2, so one
                // particle spawns on the third tick and 0.2 is kept.
                accumulators[index] += emitter.ratePerTick * lod * density;
                requested += (int) accumulators[index];
                accumulators[index] -= (int) accumulators[index];
            }
            // Requests are capped by the room left under the density cap. A full or overfull
            // emitter makes this zero or negative, so the loop spawns nothing.
            requested = Math.min(requested, densityCap - activeByEmitter[index]);
            for (int count = 0; count < requested; ++count) {
                // Stops at the first exhausted particle or vertex budget or failed spawn. All
                // requests not yet made are counted as dropped.
                if (runtime.particles.count >= budget || runtime.particles.estimatedVertices
                        + emitter.estimatedVertexCost > vertexBudget || !runtime.spawn(level, this, emitter, index)) {
                    runtime.droppedParticles += requested - count;
                    break;
                }
            }
        }
    }

    /**
     * Rounds randomly so the expected count equals the value: 2.3 gives 2, plus 1 when the random
     * float draw is below 0.3.
     */
    private static int stochasticCount(float value, RandomSource random) {
        int whole = (int) value;
        return whole + (random.m_188501_() < value - whole ? 1 : 0);
    }
}
