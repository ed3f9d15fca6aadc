/*
 * Runs one client-side cinematic session at a time, built from a registry definition. start checks
 * timing and priority and creates a Session. tick, called once per client tick, moves the timeline
 * forward: it fires animation cues and marker events in order and ends the session when it is done
 * or broken. Render hooks read the same session for camera pose, field of view, roll, staged actor
 * transforms and hiding. Every time value is the world tick plus partial tick minus the Session's
 * start tick, and every teardown goes through the private stop(reason).
 */
package net.quavivel.client.cinematic;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.quavivel.Quavivel;
import net.quavivel.client.NarutoPlayerAnimatorClient;
import net.quavivel.mixin.CameraAccessor;
import net.quavivel.vfx.cameralens.CameraLensVfx;

public final class NydoCinematicDirector {
    /**
     * Sole instance; the constructor is private, so callers reach it through get.
     */
    private static final NydoCinematicDirector INSTANCE = new NydoCinematicDirector();
    /**
     * Maximum number of tick calls a session may wait for required actors before it is stopped
     * with MISSING_ACTOR; the counter must exceed 100 to stop it.
     */
    private static final int ACTOR_READY_GRACE_TICKS = 100;
    private static final ResourceLocation KIRIN_CHARGE = new ResourceLocation("quavivel", "jutsu/kirin_charge");
    private static final ResourceLocation KIRIN_OBSERVER_CHARGE =
            new ResourceLocation("quavivel", "jutsu/kirin_charge_observer");
    /**
     * Ticks of elapsed time before tick starts checking whether the Kirin caster still uses its
     * item.
     */
    private static final int KIRIN_USE_STATE_GRACE_TICKS = 8;

    /**
     * Current session, or null; start replaces it and stop(reason) clears it.
     */
    private Session session;
    /**
     * Level seen by the last start or tick; if the level object differs, tick stops the session
     * with LEVEL_CHANGE.
     */
    private Object lastLevel;
    /**
     * Entity ids that playAnimation applied a cue to during this session, so stop(reason) knows
     * which players to reset.
     */
    private final Set<Integer> animatedActors = new HashSet<>();
    /**
     * Last animation name applied per entity id; stop(reason) resets an actor only if its current
     * animation still matches, which leaves animations set since by other code alone.
     */
    private final Map<Integer, String> appliedAnimations = new HashMap<>();

    public static NydoCinematicDirector get() {
        return INSTANCE;
    }

    /**
     * Returns false when there is no level, the id is unknown, the start is already past the
     * duration, or a higher-priority session is running; an equal or lower priority session is
     * replaced. Returns true only if the new session is still current after Started is posted,
     * because a listener may stop or replace it.
     */
    public boolean start(ResourceLocation id, int casterId, int targetId, long startGameTick, long seed) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return false;
        }
        NydoCinematicDefinition definition = NydoCinematicRegistry.get(id);
        if (definition == null) {
            Quavivel.LOGGER.warn("Ignoring missing NYDO cinematic {}", id);
            return false;
        }
        // A negative start tick means the cinematic starts now.
        long safeStart = startGameTick >= 0L ? startGameTick : mc.f_91073_.m_46467_();
        // Example: start tick 1000 at world tick 1030 gives elapsed 30, so a definition lasting 30
        // ticks or less is rejected as stale.
        double initialElapsed = mc.f_91073_.m_46467_() - safeStart;
        if (initialElapsed >= definition.durationTicks) {
            Quavivel.LOGGER.warn("Ignoring stale NYDO cinematic {} (elapsed={})", id, initialElapsed);
            return false;
        }
        // A start more than 40 ticks in the future is pulled back to now; without this, tick would
        // stop the session with INVALID_TIME on its first call.
        if (initialElapsed < -40.0) {
            safeStart = mc.f_91073_.m_46467_();
        }
        if (session != null && session.definition.priority > definition.priority) {
            return false;
        }
        // Ending the old session first resets its animations and posts its Stopped event before
        // the new Started event.
        stop(NydoCinematicTimelineEvent.StopReason.REPLACED);
        session = new Session(definition, casterId, targetId, safeStart, seed);
        Session started = session;
        // While a required actor is absent, anchors are not captured; tick captures them and
        // restarts the clock once the actors arrive.
        session.waitingForActors = requiredActorsMissing(mc, session);
        if (!session.waitingForActors) {
            captureAnchors(mc, session);
        }
        // Recording the level here keeps the next tick from treating the start as a level change
        // and stopping the new session at once.
        lastLevel = mc.f_91073_;
        MinecraftForge.EVENT_BUS.post(new NydoCinematicTimelineEvent.Started(definition,
                resolveActor(NydoCinematicDefinition.ActorRole.CASTER),
                resolveActor(NydoCinematicDefinition.ActorRole.TARGET), seed));
        return session == started;
    }

    public void stop() {
        stop(NydoCinematicTimelineEvent.StopReason.MANUAL);
    }

    /**
     * Only possible inside the playback window of a skippable definition; otherwise nothing
     * changes.
     */
    public boolean skip() {
        if (!isSkippable()) {
            return false;
        }
        stop(NydoCinematicTimelineEvent.StopReason.SKIPPED);
        return true;
    }

    /**
     * With no session, this only resets the renderer failure state and posts no event.
     */
    private void stop(NydoCinematicTimelineEvent.StopReason reason) {
        if (session == null) {
            NydoCinematicActorRenderer.resetFailures();
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        Session ended = session;
        // Caster and target are looked up before the session is cleared. resolveActor returns null
        // once session is null. Here a negative id gives null, whereas resolveActor maps it to the
        // local player.
        Entity caster = mc.f_91073_ == null || ended.casterId < 0 ? null : mc.f_91073_.m_6815_(ended.casterId);
        Entity target = mc.f_91073_ == null || ended.targetId < 0 ? null : mc.f_91073_.m_6815_(ended.targetId);
        if (mc.f_91073_ != null) {
            // Each animated player goes back to "none", but only if it still shows the animation
            // this director applied.
            for (int entityId : animatedActors) {
                Entity actor = mc.f_91073_.m_6815_(entityId);
                if (actor instanceof AbstractClientPlayer player) {
                    String applied = appliedAnimations.get(entityId);
                    if (applied != null && applied.equals(NarutoPlayerAnimatorClient.getCurrentAnimation(player))) {
                        NarutoPlayerAnimatorClient.applySyncedCombatAnimation(entityId, "none", 0, 1.0f, false);
                    }
                }
            }
        }
        animatedActors.clear();
        appliedAnimations.clear();
        NydoCinematicSceneRegistry.reset();
        NydoCinematicActorRenderer.resetFailures();
        // The session is cleared before Stopped is posted, so listeners see no active session and
        // may start a new one without it being wiped afterwards.
        session = null;
        MinecraftForge.EVENT_BUS.post(new NydoCinematicTimelineEvent.Stopped(ended.definition, caster, target,
                ended.seed, reason));
        Quavivel.LOGGER.debug("Stopped NYDO cinematic {} ({})", ended.definition.id, reason);
    }

    /**
     * The order matters: level checks, actor wait, Kirin use check, anchor capture, missing-actor
     * count, end of timeline, animation cues, markers, then input lock. Each stop returns at once,
     * so no later step runs on a cleared session.
     */
    public void tick() {
        Minecraft mc = Minecraft.m_91087_();
        // Without a level or player, the session ends and the stored level is forgotten, so the
        // next level counts as new.
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            stop(NydoCinematicTimelineEvent.StopReason.LEVEL_CHANGE);
            lastLevel = null;
            return;
        }
        // A changed level object ends the session; the new level is stored so later ticks don't
        // stop again.
        if (lastLevel != mc.f_91073_) {
            stop(NydoCinematicTimelineEvent.StopReason.LEVEL_CHANGE);
            lastLevel = mc.f_91073_;
            return;
        }
        if (session == null) {
            return;
        }
        if (session.waitingForActors) {
            if (requiredActorsMissing(mc, session)) {
                // The counter rises on each consecutive tick with a missing actor; the 101st such
                // tick stops the session.
                if (++session.actorReadyWaitTicks > ACTOR_READY_GRACE_TICKS) {
                    Quavivel.LOGGER.warn("Stopping cinematic {} because required actors never arrived on this client",
                            session.definition.id);
                    stop(NydoCinematicTimelineEvent.StopReason.MISSING_ACTOR);
                }
                return;
            }
            // Once the actors are tracked, the timeline restarts from the current tick.
            session.waitingForActors = false;
            // Restarting the clock here makes playback begin at elapsed 0 however long the wait
            // took.
            session.startGameTick = mc.f_91073_.m_46467_();
            captureAnchors(mc, session);
            Quavivel.LOGGER.debug("Started delayed NYDO cinematic {} after actor tracking became ready",
                    session.definition.id);
        }
        // After a short grace period, the Kirin charge ends as soon as the caster
        // is no longer using its item.
        if ((KIRIN_CHARGE.equals(session.definition.id) || KIRIN_OBSERVER_CHARGE.equals(session.definition.id))
                && elapsed(0.0f) >= KIRIN_USE_STATE_GRACE_TICKS) {
            // Only a living caster whose m_6117_ returns false ends the charge; a caster that is
            // absent or not living leaves the cinematic running.
            Entity live = mc.f_91073_.m_6815_(session.casterId);
            if (live instanceof LivingEntity living && !living.m_6117_()) {
                stop(NydoCinematicTimelineEvent.StopReason.MANUAL);
                return;
            }
        }
        // Snapshot anchors of actors that were not available yet; existing
        // snapshots are kept.
        captureAnchors(mc, session);
        if (requiredActorsMissing(mc, session)) {
            // During playback a required actor may be missing for at most 20 consecutive ticks;
            // any tick with all actors present resets the count.
            if (++session.missingActorTicks > 20) {
                Quavivel.LOGGER.warn("Stopping cinematic {} because an actor was not tracked for 20 ticks", session.definition.id);
                stop(NydoCinematicTimelineEvent.StopReason.MISSING_ACTOR);
                return;
            }
        } else {
            session.missingActorTicks = 0;
        }

        double elapsed = elapsed(0.0f);
        if (elapsed >= session.definition.durationTicks) {
            stop(NydoCinematicTimelineEvent.StopReason.COMPLETED);
            return;
        }
        // Reached only if the start tick moved later than 40 ticks ahead of the world tick, for
        // example when the world time jumps back.
        if (elapsed < -40.0) {
            stop(NydoCinematicTimelineEvent.StopReason.INVALID_TIME);
            return;
        }
        // Floor of elapsed, never below -1. Example: elapsed 12.7 gives 12, so every pending cue
        // with tick 12 or less fires. The loop breaks at the first later cue, so cues must be
        // ordered by tick.
        int currentTick = Math.max(-1, Mth.m_14107_(elapsed));
        for (int i = session.nextAnimationCue; i < session.definition.animations.size(); ++i) {
            NydoCinematicDefinition.AnimationCue cue = session.definition.animations.get(i);
            if (cue.tick() > currentTick) {
                break;
            }
            playAnimation(cue);
            // The index moves past each played cue, so no cue plays twice and several may play in
            // one tick if ticks were missed.
            session.nextAnimationCue = i + 1;
        }
        // The session is kept in a local because a marker listener may change the field during the
        // loop.
        Session active = session;
        for (int i = active.nextMarker; i < active.definition.markers.size(); ++i) {
            NydoCinematicDefinition.Marker marker = active.definition.markers.get(i);
            if (marker.tick() > currentTick) {
                break;
            }
            MinecraftForge.EVENT_BUS.post(new NydoCinematicTimelineEvent.MarkerReached(active.definition,
                    resolveActor(NydoCinematicDefinition.ActorRole.CASTER),
                    resolveActor(NydoCinematicDefinition.ActorRole.TARGET),
                    active.seed, marker, resolveActor(marker.actor())));
            // A callback may have replaced or stopped the session. Re-reading the
            // field prevents advancing the marker index of a different timeline.
            if (session != active) {
                return;
            }
            active.nextMarker = i + 1;
        }

        // Reapply input suppression every client tick.
        if (session.definition.lockInput) {
            suppressLocalInput(mc, mc.f_91074_);
        }
    }

    /**
     * Cues for actors that are missing or not client players are dropped without advancing
     * anything else; played actors are recorded for reset in stop(reason).
     */
    private void playAnimation(NydoCinematicDefinition.AnimationCue cue) {
        Entity actor = resolveActor(cue.actor());
        if (!(actor instanceof AbstractClientPlayer)) {
            return;
        }
        NarutoPlayerAnimatorClient.applySyncedCombatAnimation(actor.m_19879_(), cue.animation(),
                cue.duration(), cue.speed(), cue.mirror());
        animatedActors.add(actor.m_19879_());
        appliedAnimations.put(actor.m_19879_(), cue.animation());
    }

    /**
     * Zeroes two float and two boolean fields of the player's input object, when present, and sets
     * five option key mappings to not pressed.
     */
    private static void suppressLocalInput(Minecraft mc, LocalPlayer player) {
        if (player.f_108618_ != null) {
            player.f_108618_.f_108566_ = 0.0f;
            player.f_108618_.f_108567_ = 0.0f;
            player.f_108618_.f_108572_ = false;
            player.f_108618_.f_108573_ = false;
        }
        mc.f_91066_.f_92096_.m_7249_(false);
        mc.f_91066_.f_92095_.m_7249_(false);
        mc.f_91066_.f_92089_.m_7249_(false);
        mc.f_91066_.f_92090_.m_7249_(false);
        mc.f_91066_.f_92091_.m_7249_(false);
    }

    /**
     * The camera is taken over only when the view entity is the local player, the definition has a
     * camera track and playback is inside its window.
     */
    public boolean shouldTakeOverCamera(Entity cameraEntity) {
        Minecraft mc = Minecraft.m_91087_();
        return session != null
                && session.definition.camera != null
                && mc.f_91074_ != null
                && cameraEntity == mc.f_91074_
                && inPlaybackWindow(0.0f);
    }

    /**
     * Returns false to leave the normal camera in place: outside the window, with no camera track,
     * when a listener cancels the setup event, or when any of the four keyframes lacks its actors.
     */
    public boolean setupCamera(Camera camera, float partialTick) {
        if (!inPlaybackWindow(partialTick) || session.definition.camera == null) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new NydoCinematicCameraSetupEvent(camera, partialTick, session.definition))) {
            return false;
        }
        NydoCinematicDefinition.CameraSegment segment = session.definition.camera.segment(elapsed(partialTick));
        ResolvedCameraFrame previous = resolveCameraFrame(segment.previous(), partialTick);
        ResolvedCameraFrame start = resolveCameraFrame(segment.start(), partialTick);
        ResolvedCameraFrame end = resolveCameraFrame(segment.end(), partialTick);
        ResolvedCameraFrame next = resolveCameraFrame(segment.next(), partialTick);
        if (previous == null || start == null || end == null || next == null) {
            return false;
        }
        float progress = segment.progress();
        // Catmull-Rom uses all four keyframes so the path passes smoothly through start and end;
        // any other curve blends linearly between start and end only.
        Vec3 position = segment.curve() == NydoCinematicDefinition.CameraCurve.CATMULL_ROM
                ? catmull(previous.position, start.position, end.position, next.position, progress)
                : lerp(start.position, end.position, progress);
        Vec3 look = segment.curve() == NydoCinematicDefinition.CameraCurve.CATMULL_ROM
                ? catmull(previous.look, start.look, end.look, next.look, progress)
                : lerp(start.look, end.look, progress);
        if (session.definition.camera.collision()) {
            // The collision trace runs from the look point toward the desired position; the end
            // frame's look anchor is the entity given to the clip context.
            position = collideCamera(end.context, look, position);
        }

        Vec3 direction = look.m_82546_(position);
        // If the position and look point coincide, the camera faces +Z instead of computing angles
        // from a zero vector.
        if (direction.m_82556_() < 1.0e-8) {
            direction = new Vec3(0.0, 0.0, 1.0);
        }
        double horizontal = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
        // Example: direction (0, 0, 1) gives atan2(1, 0) = 90°, minus 90, so yaw is 0 and pitch is
        // 0. A straight-up direction gives pitch -90, which the clamp below limits to -89.9.
        float yaw = (float) Math.toDegrees(Math.atan2(direction.f_82481_, direction.f_82479_)) - 90.0f;
        float pitch = (float) -Math.toDegrees(Math.atan2(direction.f_82480_, horizontal));

        CameraAccessor accessor = (CameraAccessor) camera;
        accessor.nydo$setRotation(yaw, Mth.m_14036_(pitch, -89.9f, 89.9f));
        accessor.nydo$setPosition(position.f_82479_, position.f_82480_, position.f_82481_);
        return true;
    }

    /**
     * Returns null if either anchor actor is missing. Each point is its anchor base plus the
     * offset, which is rotated by that anchor's yaw in ACTOR space; the look anchor becomes the
     * collision context.
     */
    private ResolvedCameraFrame resolveCameraFrame(NydoCinematicDefinition.CameraKeyframe frame, float partialTick) {
        Entity positionAnchor = resolveActor(frame.positionActor());
        Entity lookAnchor = resolveActor(frame.lookActor());
        if (positionAnchor == null || lookAnchor == null) {
            return null;
        }

        Vec3 position = frameAnchorPosition(frame.positionActor(), positionAnchor, partialTick, frame.space())
                .m_82549_(transformOffset(frame.positionOffset(), frame.space(),
                        anchorYaw(frame.positionActor(), positionAnchor, partialTick)));
        Vec3 look = frameAnchorPosition(frame.lookActor(), lookAnchor, partialTick, frame.space())
                .m_82549_(transformOffset(frame.lookOffset(), frame.space(),
                        anchorYaw(frame.lookActor(), lookAnchor, partialTick)));

        return new ResolvedCameraFrame(position, look, lookAnchor);
    }

    /**
     * Pulls the camera toward the focus until nine parallel rays clear the blocks. Returns the
     * desired point unchanged when there is no level or the two points nearly coincide.
     */
    private Vec3 collideCamera(Entity context, Vec3 focus, Vec3 desired) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return desired;
        }
        Vec3 ray = desired.m_82546_(focus);
        double requestedDistance = ray.m_82553_();
        if (requestedDistance < 1.0e-6) {
            return desired;
        }
        double safeDistance = requestedDistance;
        double radius = 0.12;
        // Cast the center ray plus one ray from each corner of a small box around it.
        for (int i = -1; i < 8; ++i) {
            // i = -1 is the center ray; for i from 0 to 7 the three low bits pick the sign on x, y
            // and z. Example: i = 5, binary 101, gives (+r, -r, +r).
            Vec3 offset = i < 0
                    ? Vec3.f_82478_
                    : new Vec3((i & 1) == 0 ? -radius : radius, (i & 2) == 0 ? -radius : radius,
                    (i & 4) == 0 ? -radius : radius);
            BlockHitResult hit = mc.f_91073_.m_45547_(new ClipContext(
                    focus.m_82549_(offset), desired.m_82549_(offset),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, context));
            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                // Each hit shortens the allowed distance to the hit's distance from the offset
                // focus minus the radius, never below zero. Example: a hit 2.0 blocks away allows
                // 1.88.
                safeDistance = Math.min(safeDistance,
                        Math.max(0.0, focus.m_82549_(offset).m_82554_(hit.m_82450_()) - radius));
            }
        }
        // Example: requested 4.0 and allowed 1.88 puts the camera 47% of the way from the focus to
        // the desired point.
        return safeDistance >= requestedDistance
                ? desired
                : focus.m_82549_(ray.m_82490_(safeDistance / requestedDistance));
    }

    /**
     * Blends each coordinate from the entity's previous-tick field toward its current one by
     * partialTick.
     */
    private static Vec3 interpolatedPosition(Entity entity, float partialTick) {
        return new Vec3(
                Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_()),
                Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_()));
    }

    private static Vec3 lerp(Vec3 a, Vec3 b, float t) {
        return new Vec3(Mth.m_14139_(t, a.f_82479_, b.f_82479_), Mth.m_14139_(t, a.f_82480_, b.f_82480_),
                Mth.m_14139_(t, a.f_82481_, b.f_82481_));
    }

    /**
     * Uniform Catmull-Rom spline: t = 0 yields p1 and t = 1 yields p2, while p0 and p3 only shape
     * the tangents.
     */
    private static Vec3 catmull(Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, float t) {
        double t2 = t * t;
        double t3 = t2 * t;
        return new Vec3(
                catmull(p0.f_82479_, p1.f_82479_, p2.f_82479_, p3.f_82479_, t, t2, t3),
                catmull(p0.f_82480_, p1.f_82480_, p2.f_82480_, p3.f_82480_, t, t2, t3),
                catmull(p0.f_82481_, p1.f_82481_, p2.f_82481_, p3.f_82481_, t, t2, t3));
    }

    private static double catmull(double p0, double p1, double p2, double p3, double t, double t2, double t3) {
        return 0.5 * ((2.0 * p1)
                + (-p0 + p2) * t
                + (2.0 * p0 - 5.0 * p1 + 4.0 * p2 - p3) * t2
                + (-p0 + 3.0 * p1 - 3.0 * p2 + p3) * t3);
    }

    /**
     * Only ACTOR space rotates the offset, by the negated yaw in radians; any other space returns
     * it as given.
     */
    private static Vec3 transformOffset(Vec3 offset, NydoCinematicDefinition.CoordinateSpace space, float actorYaw) {
        if (space != NydoCinematicDefinition.CoordinateSpace.ACTOR) {
            return offset;
        }
        // Rotate the offset into the actor's facing.
        return offset.m_82524_((float) Math.toRadians(-actorYaw));
    }

    /**
     * SELF is always the local player, and a negative caster or target id also maps to the local
     * player. Returns null with no session, level or player; otherwise it returns the m_6815_
     * result, which may itself be null.
     */
    public Entity resolveActor(NydoCinematicDefinition.ActorRole role) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || session == null) {
            return null;
        }
        if (role == NydoCinematicDefinition.ActorRole.SELF) {
            return mc.f_91074_;
        }
        int id = role == NydoCinematicDefinition.ActorRole.CASTER ? session.casterId : session.targetId;
        return id < 0 ? mc.f_91074_ : mc.f_91073_.m_6815_(id);
    }

    /**
     * A role counts as missing only if the definition requires it, its id is zero or more, and the
     * lookup returns null; negative ids never block a session.
     */
    private static boolean requiredActorsMissing(Minecraft mc, Session session) {
        if (mc.f_91073_ == null) {
            return true;
        }
        boolean caster = session.definition.requiredRoles.contains(NydoCinematicDefinition.ActorRole.CASTER)
                && session.casterId >= 0
                && mc.f_91073_.m_6815_(session.casterId) == null;
        boolean target = session.definition.requiredRoles.contains(NydoCinematicDefinition.ActorRole.TARGET)
                && session.targetId >= 0
                && mc.f_91073_.m_6815_(session.targetId) == null;
        return caster || target;
    }

    /**
     * For each track active at this time, blends its segment's two keyframes by progress. Yaw uses
     * m_14189_, the helper anchorYaw also uses for yaw, while pitch, roll and scale use m_14179_.
     * Tracks whose actor or keyframe anchors are missing are skipped.
     */
    public List<StagedActor> stagedActors(float partialTick) {
        if (!inPlaybackWindow(partialTick) || session.definition.actors.isEmpty()) {
            return List.of();
        }
        double time = elapsed(partialTick);
        List<StagedActor> result = new ArrayList<>(session.definition.actors.size());
        for (NydoCinematicDefinition.ActorTrack track : session.definition.actors) {
            if (!track.active(time)) {
                continue;
            }
            Entity entity = resolveActor(track.actor());
            if (entity == null) {
                continue;
            }
            NydoCinematicDefinition.ActorSegment segment = track.segment(time);
            ResolvedActorFrame start = resolveActorFrame(segment.start(), partialTick);
            ResolvedActorFrame end = resolveActorFrame(segment.end(), partialTick);
            if (start == null || end == null) {
                continue;
            }
            float progress = segment.progress();
            result.add(new StagedActor(entity,
                    lerp(start.position, end.position, progress),
                    Mth.m_14189_(progress, start.yaw, end.yaw),
                    Mth.m_14179_(progress, start.pitch, end.pitch),
                    Mth.m_14179_(progress, start.roll, end.roll),
                    Mth.m_14179_(progress, start.scale, end.scale),
                    track.hideOriginal()));
        }
        return result;
    }

    /**
     * Returns null without the anchor. Example: anchor yaw 90 and frame yaw 10 give 100 in ACTOR
     * space, but only 10 in any other space.
     */
    private ResolvedActorFrame resolveActorFrame(NydoCinematicDefinition.ActorKeyframe frame, float partialTick) {
        Entity anchor = resolveActor(frame.anchor());
        if (anchor == null) {
            return null;
        }
        float baseYaw = anchorYaw(frame.anchor(), anchor, partialTick);
        Vec3 position = frameAnchorPosition(frame.anchor(), anchor, partialTick, frame.space())
                .m_82549_(transformOffset(frame.offset(), frame.space(), baseYaw));
        float anchorYaw = frame.space() == NydoCinematicDefinition.CoordinateSpace.ACTOR ? baseYaw : 0.0f;
        return new ResolvedActorFrame(position, anchorYaw + frame.yaw(), frame.pitch(), frame.roll(), frame.scale());
    }

    /**
     * SCENE space uses the scene origin when one exists, and otherwise falls back to the role's
     * anchor position.
     */
    private Vec3 frameAnchorPosition(NydoCinematicDefinition.ActorRole role, Entity live,
            float partialTick, NydoCinematicDefinition.CoordinateSpace space) {
        if (space == NydoCinematicDefinition.CoordinateSpace.SCENE) {
            Vec3 origin = sceneOrigin();
            if (origin != null) {
                return origin;
            }
        }
        return anchorPosition(role, live, partialTick);
    }

    /**
     * The target is preferred as the source, then the caster. Example: with altitude 64, the
     * origin is 64 blocks above the value m_151558_ returns, at the source's x and z.
     */
    public Vec3 sceneOrigin() {
        Minecraft mc = Minecraft.m_91087_();
        if (session == null || session.definition.scene == null || mc.f_91073_ == null) {
            return null;
        }
        Entity anchor = resolveActor(NydoCinematicDefinition.ActorRole.TARGET);
        NydoCinematicDefinition.ActorRole role = NydoCinematicDefinition.ActorRole.TARGET;
        if (anchor == null) {
            anchor = resolveActor(NydoCinematicDefinition.ActorRole.CASTER);
            role = NydoCinematicDefinition.ActorRole.CASTER;
        }
        if (anchor == null) {
            return null;
        }
        Vec3 source = anchorPosition(role, anchor, 0.0f);
        // The stage sits above the build limit, horizontally at the source actor.
        double stageY = mc.f_91073_.m_151558_() + session.definition.scene.altitude();
        return new Vec3(source.f_82479_, stageY, source.f_82481_);
    }

    /**
     * Snapshots apply only when the definition enables snapshotAnchors; otherwise the live entity
     * position is interpolated each frame.
     */
    private Vec3 anchorPosition(NydoCinematicDefinition.ActorRole role, Entity live, float partialTick) {
        AnchorSnapshot snapshot = session == null || !session.definition.snapshotAnchors
                ? null : session.anchors.get(role);
        return snapshot == null ? interpolatedPosition(live, partialTick) : snapshot.position;
    }

    private float anchorYaw(NydoCinematicDefinition.ActorRole role, Entity live, float partialTick) {
        AnchorSnapshot snapshot = session == null || !session.definition.snapshotAnchors
                ? null : session.anchors.get(role);
        return snapshot == null ? Mth.m_14189_(partialTick, live.f_19859_, live.m_146908_()) : snapshot.yaw;
    }

    /**
     * Called at start, when the actor wait ends, and on every tick, so roles that were missing
     * earlier get filled in later.
     */
    private static void captureAnchors(Minecraft mc, Session session) {
        if (!session.definition.snapshotAnchors || mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }
        capture(session, NydoCinematicDefinition.ActorRole.SELF, mc.f_91074_);
        capture(session, NydoCinematicDefinition.ActorRole.CASTER,
                session.casterId < 0 ? mc.f_91074_ : mc.f_91073_.m_6815_(session.casterId));
        capture(session, NydoCinematicDefinition.ActorRole.TARGET,
                session.targetId < 0 ? mc.f_91074_ : mc.f_91073_.m_6815_(session.targetId));
    }

    private static void capture(Session session, NydoCinematicDefinition.ActorRole role, Entity entity) {
        if (entity != null) {
            // putIfAbsent keeps the first snapshot, so anchors stay fixed even after actors move.
            session.anchors.putIfAbsent(role, new AnchorSnapshot(entity.m_20182_(), entity.m_146908_()));
        }
    }

    /** Whether the entity should be hidden while an active track stages it. */
    public boolean shouldHideOriginal(Entity entity) {
        if (entity == null || !inPlaybackWindow()) {
            return false;
        }
        double time = elapsed(0.0f);
        for (NydoCinematicDefinition.ActorTrack track : session.definition.actors) {
            if (track.hideOriginal() && track.active(time)) {
                Entity actor = resolveActor(track.actor());
                // Entities are matched by id, and the renderer must also allow hiding that id;
                // otherwise the original stays visible.
                if (actor != null && actor.m_19879_() == entity.m_19879_()
                        && NydoCinematicActorRenderer.canHideOriginal(entity.m_19879_())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True as soon as the session stops waiting, even while elapsed is still negative; the
     * window-based queries below return false until elapsed reaches 0.
     */
    public boolean isActive() { return session != null && !session.waitingForActors; }
    public boolean shouldHideHud() { return inPlaybackWindow() && session.definition.hideHud; }
    public boolean isInputLocked() { return inPlaybackWindow() && session.definition.lockInput; }
    public boolean isSkippable() { return inPlaybackWindow() && session.definition.skippable; }
    public NydoCinematicDefinition definition() { return session == null ? null : session.definition; }
    public long seed() { return session == null ? 0L : session.seed; }
    /**
     * Example: world tick 1010, partialTick 0.5 and start 1000 give 10.5; returns 0 with no
     * session or level.
     */
    public double elapsed(float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        return session == null || mc.f_91073_ == null ? 0.0
                : mc.f_91073_.m_46467_() + partialTick - session.startGameTick;
    }

    /**
     * Returns NaN when there is no window or camera track. While the scene track is active, the
     * lens effect scales by the product of the definition and scene envelopes.
     */
    public float fov(float partialTick) {
        if (!inPlaybackWindow(partialTick) || session.definition.camera == null) {
            return Float.NaN;
        }
        double time = elapsed(partialTick);
        float authored = session.definition.camera.sample(time).fov();
        NydoCinematicDefinition.SceneTrack scene = session.definition.scene;
        if (scene == null || !scene.active(time)) {
            return authored;
        }
        float strength = session.definition.envelope(time) * scene.envelope(time);
        return CameraLensVfx.apply(authored, scene.lens(), time, strength);
    }

    public float roll(float partialTick) {
        return inPlaybackWindow(partialTick) && session.definition.camera != null
                ? session.definition.camera.sample(elapsed(partialTick)).roll() : 0.0f;
    }

    private boolean inPlaybackWindow() { return inPlaybackWindow(0.0f); }
    /**
     * The window is half-open: elapsed from 0 inclusive up to the duration exclusive, and never
     * while waiting for actors.
     */
    private boolean inPlaybackWindow(float partialTick) {
        if (session == null || session.waitingForActors) {
            return false;
        }
        double time = elapsed(partialTick);
        return time >= 0.0 && time < session.definition.durationTicks;
    }

    public Diagnostics diagnostics() {
        if (session == null) {
            // With no session: inactive, no id, zero times, and -1 for both actor ids.
            return new Diagnostics(false, null, 0.0, 0, -1, -1);
        }
        return new Diagnostics(true, session.definition.id, elapsed(0.0f),
                session.definition.durationTicks, session.casterId, session.targetId);
    }

    public record Diagnostics(boolean active, ResourceLocation id, double elapsed,
            int duration, int casterId, int targetId) {}

    /** Staged visual state for an actor track. */
    public record StagedActor(Entity entity, Vec3 position, float yaw, float pitch,
            float roll, float scale, boolean hidesOriginal) {}

    private record ResolvedCameraFrame(Vec3 position, Vec3 look, Entity context) {}
    private record ResolvedActorFrame(Vec3 position, float yaw, float pitch,
            float roll, float scale) {}
    private record AnchorSnapshot(Vec3 position, float yaw) {}

    /**
     * Progress state for one run. The cue and marker indices only grow, and the anchor map holds
     * the snapshots taken during the session.
     */
    private static final class Session {
        private final NydoCinematicDefinition definition;
        private final int casterId;
        private final int targetId;
        /**
         * Not final, because tick resets it when the actor wait ends.
         */
        private long startGameTick;
        private final long seed;
        private int nextAnimationCue;
        private int nextMarker;
        private int missingActorTicks;
        private int actorReadyWaitTicks;
        private boolean waitingForActors;
        private final Map<NydoCinematicDefinition.ActorRole, AnchorSnapshot> anchors =
                new EnumMap<>(NydoCinematicDefinition.ActorRole.class);

        private Session(NydoCinematicDefinition definition, int casterId, int targetId,
                long startGameTick, long seed) {
            this.definition = definition;
            this.casterId = casterId;
            this.targetId = targetId;
            this.startGameTick = startGameTick;
            this.seed = seed;
        }
    }

    private NydoCinematicDirector() {}
}
