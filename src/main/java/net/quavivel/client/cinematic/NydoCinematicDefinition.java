/*
 * Parses a cinematic description from JSON into an immutable definition, then answers time queries
 * against it. parse checks the top-level fields and passes each sub-object to a nested record's
 * own parse, along with the overall duration, so every tick is bounded by it. Any malformed,
 * out-of-range or unknown field throws JsonParseException naming its path. After parsing, the
 * constructor collects every actor role used anywhere into requiredRoles. At playback, callers
 * pass a possibly fractional tick to envelope, active, sample or segment, which find the
 * surrounding keyframes and blend them by an eased fraction.
 */
package net.quavivel.client.cinematic;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.quavivel.vfx.cameracolor.CameraColorProfile;
import net.quavivel.vfx.cameralens.CameraLensProfile;

/**
 * The constructor is private, so instances come only from parse and every field has passed its
 * range checks there. The MAX_ constants cap list sizes while parsing, and MAX_CAMERA_KEYS also
 * caps the keyframes of each actor track.
 */
public final class NydoCinematicDefinition {
    /**
     * The only value accepted for the "schema" field; parse also uses it when the field is absent.
     */
    public static final int SCHEMA_VERSION = 1;
    /**
     * Upper bound in ticks for "duration"; the lower bound is 1.
     */
    public static final int MAX_DURATION_TICKS = 6_000;
    public static final int MAX_CAMERA_KEYS = 128;
    public static final int MAX_ANIMATION_CUES = 64;
    public static final int MAX_ACTOR_TRACKS = 16;
    public static final int MAX_PANELS = 8;
    public static final int MAX_MARKERS = 128;

    public final ResourceLocation id;
    public final int durationTicks;
    public final int priority;
    public final boolean hideHud;
    public final boolean lockInput;
    public final boolean skippable;
    public final boolean snapshotAnchors;
    /**
     * Read from "letterbox", 0 by default and limited to 0..0.35.
     */
    public final float letterbox;
    /**
     * parse guarantees fadeInTicks + fadeOutTicks <= durationTicks, so envelope reaches its full
     * value somewhere between the two fades.
     */
    public final int fadeInTicks;
    public final int fadeOutTicks;
    /**
     * Null when the JSON has no "camera" object; scene works the same way with "scene".
     */
    public final CameraTrack camera;
    public final SceneTrack scene;
    public final List<AnimationCue> animations;
    public final List<ActorTrack> actors;
    public final List<Panel> panels;
    public final List<Marker> markers;
    /**
     * Union of every role that any camera keyframe, scene, cue, actor track, panel or marker
     * refers to, built once in the constructor and unmodifiable.
     */
    public final Set<ActorRole> requiredRoles;

    private NydoCinematicDefinition(
            ResourceLocation id, int durationTicks, int priority,
            boolean hideHud, boolean lockInput, boolean skippable,
            boolean snapshotAnchors, float letterbox, int fadeInTicks,
            int fadeOutTicks, CameraTrack camera, SceneTrack scene,
            List<AnimationCue> animations, List<ActorTrack> actors,
            List<Panel> panels, List<Marker> markers) {
        this.id = id;
        this.durationTicks = durationTicks;
        this.priority = priority;
        this.hideHud = hideHud;
        this.lockInput = lockInput;
        this.skippable = skippable;
        this.snapshotAnchors = snapshotAnchors;
        this.letterbox = letterbox;
        this.fadeInTicks = fadeInTicks;
        this.fadeOutTicks = fadeOutTicks;
        this.camera = camera;
        this.scene = scene;
        // List.copyOf returns unmodifiable lists and rejects null elements, so the stored lists
        // cannot be changed through the ArrayLists parse built.
        this.animations = List.copyOf(animations);
        this.actors = List.copyOf(actors);
        this.panels = List.copyOf(panels);
        this.markers = List.copyOf(markers);
        // Roles are gathered from the fields after they are assigned, so requiredRoles covers
        // exactly what the definition holds.
        this.requiredRoles = requiredRoles(
                camera, scene, this.animations, this.actors, this.panels, this.markers);
    }

    public static NydoCinematicDefinition parse(
            ResourceLocation id, JsonElement element) {
        // The id prefixes every error path; for example, a bad name on the third marker of
        // "ns:intro" reports "ns:intro.markers[2].name is invalid".
        JsonObject root = object(element, id.toString());
        // Unknown top-level keys fail at once, so a misspelled field such as "fadein" is reported
        // rather than silently taking the default.
        rejectUnknown(root, id.toString(), Set.of(
                "schema", "duration", "priority", "hide_hud", "lock_input",
                "skippable", "snapshot_anchors", "letterbox",
                "fade_in", "fade_out", "camera", "scene", "animations",
                "actors", "panels", "markers"));
        // An absent field means the current schema. Values outside 1..SCHEMA_VERSION already fail
        // inside integer with a range message.
        int schema = integer(root, "schema", SCHEMA_VERSION, 1, SCHEMA_VERSION);
        if (schema != SCHEMA_VERSION) {
            throw new JsonParseException(id + " uses unsupported cinematic schema " + schema);
        }
        // Duration is read before any other tick value, because the fades and every tick, start
        // and end bound below are limited by it.
        int duration = integer(root, "duration", 80, 1, MAX_DURATION_TICKS);
        int priority = integer(root, "priority", 100, 0, 1_000);
        boolean hideHud = bool(root, "hide_hud", true);
        boolean lockInput = bool(root, "lock_input", true);
        boolean skippable = bool(root, "skippable", false);
        boolean snapshotAnchors = bool(root, "snapshot_anchors", true);
        float letterbox = number(root, "letterbox", 0.0f, 0.0f, 0.35f);
        // Each fade alone may span the whole duration, but together they may not exceed it. With
        // the defaults 6 and 8, a duration under 14 needs explicit smaller fades; duration 10 with
        // no fades gives 6 + 8 = 14 > 10 and throws.
        int fadeIn = integer(root, "fade_in", 6, 0, duration);
        int fadeOut = integer(root, "fade_out", 8, 0, duration);
        if (fadeIn + fadeOut > duration) {
            throw new JsonParseException(id + " fade_in + fade_out exceeds duration");
        }
        // Camera and scene are both optional. Each receives the duration so that its own keyframe,
        // start and end ticks stay inside the cinematic.
        CameraTrack camera = root.has("camera")
                ? CameraTrack.parse(id + ".camera",
                        object(root.get("camera"), id + ".camera"), duration)
                : null;
        SceneTrack scene = root.has("scene")
                ? SceneTrack.parse(id + ".scene",
                        object(root.get("scene"), id + ".scene"), duration)
                : null;
        // Each list parser returns an empty list when its key is absent. None reads another's
        // result, so their order does not affect the outcome.
        List<AnimationCue> animations = parseAnimations(id, root, duration);
        List<ActorTrack> actors = parseActors(id, root, duration);
        List<Panel> panels = parsePanels(id, root, duration);
        List<Marker> markers = parseMarkers(id, root, duration);
        // A definition must contribute at least one track of some kind; a file holding only timing
        // fields is rejected.
        if (camera == null && scene == null && panels.isEmpty()
                && animations.isEmpty() && actors.isEmpty() && markers.isEmpty()) {
            throw new JsonParseException(id + " is empty; define camera, scene, animations, actors, panels or markers");
        }
        return new NydoCinematicDefinition(id, duration, priority, hideHud,
                lockInput, skippable, snapshotAnchors, letterbox, fadeIn,
                fadeOut, camera, scene, animations, actors, panels, markers);
    }

    /**
     * Markers are named events at set ticks. tick is 0..duration-1, so no marker sits on the final
     * tick. name must be 1 to 96 characters from lowercase letters, digits and _ . / - with no
     * "..": "hit/impact_1" passes, while "Hit" or "a..b" fail. actor defaults to self.
     */
    private static List<Marker> parseMarkers(
            ResourceLocation id, JsonObject root, int duration) {
        if (!root.has("markers")) {
            return List.of();
        }
        JsonArray array = array(root.get("markers"), id + ".markers");
        // The size cap is checked before any element is parsed, so an oversized array fails
        // without per-element work.
        if (array.size() > MAX_MARKERS) {
            throw new JsonParseException(id + ".markers exceeds " + MAX_MARKERS);
        }
        List<Marker> result = new ArrayList<>(array.size());
        for (int index = 0; index < array.size(); index++) {
            String path = id + ".markers[" + index + "]";
            JsonObject value = object(array.get(index), path);
            rejectUnknown(value, path, Set.of("tick", "name", "actor"));
            int tick = integer(value, "tick", 0, 0, duration - 1);
            String name = GsonHelper.m_13906_(value, "name");
            if (!name.matches("[a-z0-9_./-]{1,96}") || name.contains("..")) {
                throw new JsonParseException(path + ".name is invalid");
            }
            ActorRole actor = ActorRole.parse(GsonHelper.m_13851_(
                    value, "actor", "self"), path + ".actor");
            result.add(new Marker(tick, name, actor));
        }
        // List.sort is stable, so the list ends up ascending by tick while markers that share a
        // tick keep their order from the file.
        result.sort(Comparator.comparingInt(Marker::tick));
        return result;
    }

    /**
     * Builds the set of roles the cinematic refers to. For actor tracks, this includes the track's
     * own actor and every keyframe anchor. Camera keyframes always carry a position and a look
     * role (caster by default), so any definition with a camera yields at least one role.
     */
    private static Set<ActorRole> requiredRoles(
            CameraTrack camera, SceneTrack scene,
            List<AnimationCue> animations, List<ActorTrack> actors,
            List<Panel> panels, List<Marker> markers) {
        EnumSet<ActorRole> roles = EnumSet.noneOf(ActorRole.class);
        if (camera != null) {
            for (CameraKeyframe key : camera.keyframes) {
                roles.add(key.positionActor);
                roles.add(key.lookActor);
            }
        }
        if (scene != null) {
            roles.addAll(scene.roles);
        }
        for (AnimationCue cue : animations) {
            roles.add(cue.actor);
        }
        for (ActorTrack track : actors) {
            roles.add(track.actor);
            for (ActorKeyframe key : track.keyframes) {
                roles.add(key.anchor);
            }
        }
        for (Panel panel : panels) {
            roles.add(panel.actor);
        }
        for (Marker marker : markers) {
            roles.add(marker.actor);
        }
        // The EnumSet gathers roles without duplicates; Set.copyOf turns it into an unmodifiable
        // set.
        return Set.copyOf(roles);
    }

    /**
     * A cue starts at tick 0..duration-1 (default 0) on an actor that defaults to caster. The
     * animation string must be non-blank, at most 160 characters and free of "..". speed is
     * 0.05..8 and mirror defaults to false.
     */
    private static List<AnimationCue> parseAnimations(
            ResourceLocation id, JsonObject root, int duration) {
        if (!root.has("animations")) {
            return List.of();
        }
        JsonArray array = array(root.get("animations"), id + ".animations");
        if (array.size() > MAX_ANIMATION_CUES) {
            throw new JsonParseException(id + ".animations exceeds " + MAX_ANIMATION_CUES);
        }
        List<AnimationCue> result = new ArrayList<>(array.size());
        for (int index = 0; index < array.size(); index++) {
            String path = id + ".animations[" + index + "]";
            JsonObject value = object(array.get(index), path);
            rejectUnknown(value, path, Set.of(
                    "tick", "actor", "animation", "duration", "speed", "mirror"));
            int tick = integer(value, "tick", 0, 0, duration - 1);
            ActorRole actor = ActorRole.parse(GsonHelper.m_13851_(
                    value, "actor", "caster"), path + ".actor");
            String animation = GsonHelper.m_13906_(value, "animation");
            if (animation.isBlank() || animation.length() > 160 || animation.contains("..")) {
                throw new JsonParseException(path + ".animation is invalid");
            }
            // A cue may not run past the end: the default and the maximum are both the ticks
            // remaining. With duration 80 and tick 20, duration defaults to 60, and 61 is
            // rejected.
            int cueDuration = integer(
                    value, "duration", duration - tick, 1, duration - tick);
            float speed = number(value, "speed", 1.0f, 0.05f, 8.0f);
            boolean mirror = bool(value, "mirror", false);
            result.add(new AnimationCue(tick, actor, animation,
                    cueDuration, speed, mirror));
        }
        // Same stable ordering as the markers: ascending by tick, with ties kept in file order.
        result.sort(Comparator.comparingInt(AnimationCue::tick));
        return result;
    }

    /**
     * Panels keep file order rather than tick order, and names must be unique within the
     * definition.
     */
    private static List<Panel> parsePanels(
            ResourceLocation id, JsonObject root, int duration) {
        if (!root.has("panels")) {
            return List.of();
        }
        JsonArray array = array(root.get("panels"), id + ".panels");
        if (array.size() > MAX_PANELS) {
            throw new JsonParseException(id + ".panels exceeds " + MAX_PANELS);
        }
        List<Panel> result = new ArrayList<>(array.size());
        Set<String> names = new HashSet<>();
        for (int index = 0; index < array.size(); index++) {
            Panel panel = Panel.parse(
                    id + ".panels[" + index + "]",
                    object(array.get(index), id + ".panels[" + index + "]"),
                    duration);
            // Set.add returns false for a name already seen, so two panels named "left" fail on
            // the second one.
            if (!names.add(panel.name)) {
                throw new JsonParseException(
                        id + " has duplicate panel '" + panel.name + "'");
            }
            result.add(panel);
        }
        return result;
    }

    /**
     * Like panels, actor tracks keep file order and must have unique names, checked the same way
     * through a HashSet.
     */
    private static List<ActorTrack> parseActors(
            ResourceLocation id, JsonObject root, int duration) {
        if (!root.has("actors")) {
            return List.of();
        }
        JsonArray array = array(root.get("actors"), id + ".actors");
        if (array.size() > MAX_ACTOR_TRACKS) {
            throw new JsonParseException(id + ".actors exceeds " + MAX_ACTOR_TRACKS);
        }
        List<ActorTrack> result = new ArrayList<>(array.size());
        Set<String> names = new HashSet<>();
        for (int index = 0; index < array.size(); index++) {
            ActorTrack track = ActorTrack.parse(
                    id + ".actors[" + index + "]",
                    object(array.get(index), id + ".actors[" + index + "]"),
                    duration);
            if (!names.add(track.name)) {
                throw new JsonParseException(
                        id + " has duplicate actor track '" + track.name + "'");
            }
            result.add(track);
        }
        return result;
    }

    /**
     * Overall fade at a possibly fractional tick. The fade-in ratio is time / fadeInTicks and the
     * fade-out ratio is (durationTicks - time) / fadeOutTicks; each passes through Mth with bounds
     * 0 and 1, the smaller wins, and smooth shapes it. For duration 80, fade_out 8 and time 76,
     * the fade-out ratio is 4 / 8 = 0.5, below the fade-in ratio, and smooth(0.5) = 0.5. A zero
     * fade length counts as fully in, which also avoids dividing by zero.
     */
    public float envelope(double time) {
        float in = fadeInTicks == 0 ? 1.0f : Mth.m_14036_(
                (float) time / fadeInTicks, 0.0f, 1.0f);
        float out = fadeOutTicks == 0 ? 1.0f : Mth.m_14036_(
                (float) (durationTicks - time) / fadeOutTicks, 0.0f, 1.0f);
        return smooth(Math.min(in, out));
    }

    /**
     * Shapes a 0..1 progress value. Each of the five shapes maps 0 to 0 and 1 to 1.
     */
    public enum Easing {
        LINEAR, IN_QUAD, OUT_QUAD, IN_OUT_CUBIC, OUT_BACK;

        /**
         * Names match case-insensitively and ignore surrounding spaces, so "in_out_cubic" and "
         * Linear " are both accepted.
         */
        static Easing parse(String value, String path) {
            return enumValue(Easing.class, value, path);
        }

        public float apply(float t) {
            t = Mth.m_14036_(t, 0.0f, 1.0f);
            return switch (this) {
                case LINEAR -> t;
                // At t = 0.5, IN_QUAD gives 0.25 and OUT_QUAD gives 0.75.
                case IN_QUAD -> t * t;
                case OUT_QUAD -> 1.0f - (1.0f - t) * (1.0f - t);
                // A cubic rise for the first half mirrored for the second. t = 0.25 gives 4 *
                // 0.015625 = 0.0625, t = 0.75 gives 1 - 0.5^3 / 2 = 0.9375, and both halves meet
                // at 0.5 when t = 0.5.
                case IN_OUT_CUBIC -> t < 0.5f
                        ? 4.0f * t * t * t
                        : 1.0f - (float) Math.pow(-2.0f * t + 2.0f, 3.0) / 2.0f;
                // Overshoots past 1 before settling. At t = 0.5, x = -0.5, giving 1 + 2.70158 *
                // -0.125 + 1.70158 * 0.25 ≈ 1.088. So the eased value passed to the blending code
                // can exceed 1.
                case OUT_BACK -> {
                    float c1 = 1.70158f;
                    float c3 = c1 + 1.0f;
                    float x = t - 1.0f;
                    yield 1.0f + c3 * x * x * x + c1 * x * x;
                }
            };
        }
    }

    /**
     * Roles are written in JSON by name, such as "caster", and parsed through enumValue like the
     * other enums here.
     */
    public enum ActorRole {
        SELF, CASTER, TARGET;

        static ActorRole parse(String value, String path) {
            return enumValue(ActorRole.class, value, path);
        }
    }

    /**
     * Keyframes default to ACTOR space; sampling switches space between keyframes rather than
     * blending it.
     */
    public enum CoordinateSpace {
        WORLD, ACTOR, SCENE;

        static CoordinateSpace parse(String value, String path) {
            return enumValue(CoordinateSpace.class, value, path);
        }
    }

    /** Spatial camera interpolation between keyframes. */
    public enum CameraCurve {
        /**
         * Keyframes default to CATMULL_ROM. CameraTrack.segment reports the end keyframe's curve
         * for each span.
         */
        LINEAR, CATMULL_ROM;

        static CameraCurve parse(String value, String path) {
            return enumValue(CameraCurve.class, value, path);
        }
    }

    /**
     * Panels default to MANGA.
     */
    public enum PanelStyle {
        MANGA, CLEAN, GENJUTSU, SHARINGAN, SHARINGAN_REVEAL;

        static PanelStyle parse(String value, String path) {
            return enumValue(PanelStyle.class, value, path);
        }
    }

    /**
     * Panels default to BUST.
     */
    public enum PortraitFraming {
        FACE, BUST, FULL_BODY;

        static PortraitFraming parse(String value, String path) {
            return enumValue(PortraitFraming.class, value, path);
        }
    }

    /** Timed presentation for one panel. */
    public record Panel(String name, ActorRole actor, PanelStyle style,
                        PortraitFraming framing, int startTick, int endTick,
                        int seed, float entityOffsetX, float entityOffsetY,
                        List<PanelKeyframe> keyframes) {
        /**
         * start is 0..duration-1, and end must exceed start, defaulting to duration. Keyframe
         * ticks are then bounded by start and end rather than by the duration. The name is
         * non-blank and at most 48 characters.
         */
        private static Panel parse(String path, JsonObject root, int duration) {
            rejectUnknown(root, path, Set.of(
                    "name", "actor", "style", "framing", "start", "end", "seed",
                    "entity_offset_x", "entity_offset_y", "keyframes"));
            String name = GsonHelper.m_13906_(root, "name");
            if (name.isBlank() || name.length() > 48) {
                throw new JsonParseException(path + ".name is invalid");
            }
            ActorRole actor = ActorRole.parse(GsonHelper.m_13851_(
                    root, "actor", "caster"), path + ".actor");
            PanelStyle style = PanelStyle.parse(GsonHelper.m_13851_(
                    root, "style", "manga"), path + ".style");
            PortraitFraming framing = PortraitFraming.parse(GsonHelper.m_13851_(
                    root, "framing", "bust"), path + ".framing");
            int start = integer(root, "start", 0, 0, duration - 1);
            int end = integer(root, "end", duration, start + 1, duration);
            // The full int range is allowed, so any explicit seed passes. The default is
            // String.hashCode of the name, which is fixed for a given string, so panels that omit
            // seed but share a name get the same seed.
            int seed = integer(root, "seed", name.hashCode(), Integer.MIN_VALUE, Integer.MAX_VALUE);
            float entityOffsetX = number(root, "entity_offset_x", 0.0f, -0.75f, 0.75f);
            float entityOffsetY = number(root, "entity_offset_y", 0.0f, -0.75f, 0.75f);
            JsonArray array = GsonHelper.m_13933_(root, "keyframes");
            // At least one keyframe is needed because sample reads index 0 unconditionally.
            if (array.size() < 1 || array.size() > 64) {
                throw new JsonParseException(path + ".keyframes must contain 1..64");
            }
            List<PanelKeyframe> keys = new ArrayList<>(array.size());
            // Starting at -1 lets the first keyframe sit on tick 0. tick defaults to the panel
            // start and every earlier key is at or after start, so only the first keyframe may
            // omit tick; a later one without it fails the strictly increasing check.
            int previous = -1;
            for (int index = 0; index < array.size(); index++) {
                PanelKeyframe key = PanelKeyframe.parse(
                        path + ".keyframes[" + index + "]",
                        object(array.get(index), path + ".keyframes[" + index + "]"),
                        start, end);
                if (key.tick <= previous) {
                    throw new JsonParseException(path + ".keyframes ticks must be strictly increasing");
                }
                previous = key.tick;
                keys.add(key);
            }
            return new Panel(name, actor, style, framing, start, end, seed,
                    entityOffsetX, entityOffsetY, List.copyOf(keys));
        }

        /**
         * Both ends are inclusive, so a panel spanning 0 to 40 is still active at 40.0.
         */
        public boolean active(double time) {
            return time >= startTick && time <= endTick;
        }

        /**
         * With a single keyframe, or at or before the first one, the first keyframe holds; at or
         * after the last, the last holds. Otherwise the loop finds the first keyframe b at or
         * after time, takes a as the one before it, and computes the covered fraction. For keys at
         * ticks 10 and 30, time 25 gives delta 15 / 20 = 0.75, which b's easing shapes before each
         * channel is combined.
         */
        public PanelSample sample(double time) {
            PanelKeyframe a = keyframes.get(0);
            if (keyframes.size() == 1 || time <= a.tick) {
                return a.sample();
            }
            PanelKeyframe b = keyframes.get(keyframes.size() - 1);
            if (time >= b.tick) {
                return b.sample();
            }
            for (int index = 1; index < keyframes.size(); index++) {
                b = keyframes.get(index);
                if (time <= b.tick) {
                    a = keyframes.get(index - 1);
                    float delta = (float) ((time - a.tick)
                            / Math.max(1, b.tick - a.tick));
                    // The easing comes from the later keyframe b, so a keyframe's ease shapes the
                    // approach into it rather than the departure from it.
                    float t = b.ease.apply(Mth.m_14036_(delta, 0.0f, 1.0f));
                    // Every channel uses the same eased t; yaw goes through a different Mth method
                    // from the other seven channels.
                    return new PanelSample(
                            Mth.m_14179_(t, a.x, b.x),
                            Mth.m_14179_(t, a.y, b.y),
                            Mth.m_14179_(t, a.width, b.width),
                            Mth.m_14179_(t, a.height, b.height),
                            Mth.m_14179_(t, a.alpha, b.alpha),
                            Mth.m_14179_(t, a.scale, b.scale),
                            Mth.m_14189_(t, a.yaw, b.yaw),
                            Mth.m_14179_(t, a.pitch, b.pitch));
                }
            }
            return b.sample();
        }
    }

    /**
     * One blended panel state: the channels of PanelKeyframe without tick and ease.
     */
    public record PanelSample(float x, float y, float width, float height,
                              float alpha, float scale, float yaw, float pitch) {
    }

    public record PanelKeyframe(int tick, float x, float y, float width,
                                float height, float alpha, float scale,
                                float yaw, float pitch, Easing ease) {
        /**
         * tick defaults to the panel start and must lie in start..end inclusive. Without fields, a
         * keyframe has x 0.60, y 0.05, width 0.38, height 0.30, alpha 1, scale 1, yaw 180 and
         * pitch 0, with in_out_cubic easing. Width and height have a floor of 0.02.
         */
        private static PanelKeyframe parse(String path, JsonObject root, int start, int end) {
            rejectUnknown(root, path, Set.of(
                    "tick", "x", "y", "width", "height", "alpha",
                    "scale", "yaw", "pitch", "ease"));
            int tick = integer(root, "tick", start, start, end);
            float x = number(root, "x", 0.60f, -0.5f, 1.5f);
            float y = number(root, "y", 0.05f, -0.5f, 1.5f);
            float width = number(root, "width", 0.38f, 0.02f, 1.5f);
            float height = number(root, "height", 0.30f, 0.02f, 1.5f);
            float alpha = number(root, "alpha", 1.0f, 0.0f, 1.0f);
            float scale = number(root, "scale", 1.0f, 0.05f, 8.0f);
            float yaw = number(root, "yaw", 180.0f, -720.0f, 720.0f);
            float pitch = number(root, "pitch", 0.0f, -90.0f, 90.0f);
            Easing ease = Easing.parse(GsonHelper.m_13851_(root, "ease", "in_out_cubic"), path + ".ease");
            return new PanelKeyframe(tick, x, y, width, height, alpha, scale, yaw, pitch, ease);
        }

        /**
         * Drops tick and ease, which matter only between keyframes; used for the hold cases in
         * Panel.sample.
         */
        private PanelSample sample() {
            return new PanelSample(x, y, width, height, alpha, scale, yaw, pitch);
        }
    }

    /**
     * Carries roles plus offsets rather than resolved world positions, together with the space the
     * offsets use.
     */
    public record CameraSample(
            ActorRole positionActor, Vec3 positionOffset,
            CoordinateSpace space, ActorRole lookActor,
            Vec3 lookOffset, float fov, float roll) {
    }

    /**
     * progress is already eased by the end keyframe. Outside the keyframe span, start and end are
     * the same keyframe and progress is 0.
     */
    public record ActorSegment(
            ActorKeyframe start, ActorKeyframe end, float progress) {
    }

    /**
     * The four keyframes around a span, for curve sampling. previous and next repeat the start or
     * end keyframe at the ends of the list.
     */
    public record CameraSegment(
            CameraKeyframe previous, CameraKeyframe start,
            CameraKeyframe end, CameraKeyframe next,
            float progress, CameraCurve curve) {
    }

    /**
     * collision defaults to true. keyframes holds 1..128 entries in strictly increasing tick
     * order.
     */
    public record CameraTrack(boolean collision, List<CameraKeyframe> keyframes) {
        private static CameraTrack parse(String path, JsonObject root, int duration) {
            rejectUnknown(root, path, Set.of("collision", "keyframes"));
            boolean collision = bool(root, "collision", true);
            JsonArray array = GsonHelper.m_13933_(root, "keyframes");
            if (array.size() < 1 || array.size() > MAX_CAMERA_KEYS) {
                throw new JsonParseException(path + ".keyframes must contain 1..128");
            }
            List<CameraKeyframe> keys = new ArrayList<>(array.size());
            // As with panels, only the first keyframe may omit tick, because the default tick 0
            // can never exceed an earlier one.
            int previous = -1;
            for (int index = 0; index < array.size(); index++) {
                CameraKeyframe key = CameraKeyframe.parse(
                        path + ".keyframes[" + index + "]",
                        object(array.get(index), path + ".keyframes[" + index + "]"),
                        duration);
                if (key.tick <= previous) {
                    throw new JsonParseException(path + ".keyframes ticks must be strictly increasing");
                }
                previous = key.tick;
                keys.add(key);
            }
            return new CameraTrack(collision, List.copyOf(keys));
        }

        /**
         * Uses the same keyframe search and hold rules as Panel.sample. Position offset, look
         * offset, fov and roll are blended by the eased t taken from b.
         */
        public CameraSample sample(double time) {
            CameraKeyframe a = keyframes.get(0);
            if (keyframes.size() == 1 || time <= a.tick) {
                return a.sample();
            }
            CameraKeyframe b = keyframes.get(keyframes.size() - 1);
            if (time >= b.tick) {
                return b.sample();
            }
            for (int index = 1; index < keyframes.size(); index++) {
                b = keyframes.get(index);
                if (time <= b.tick) {
                    a = keyframes.get(index - 1);
                    float delta = (float) ((time - a.tick)
                            / Math.max(1, b.tick - a.tick));
                    float t = b.ease.apply(Mth.m_14036_(delta, 0.0f, 1.0f));
                    // Roles and coordinate space cannot be blended, so they switch from a to b
                    // once the eased t reaches 0.5. With IN_QUAD, that happens at a raw fraction
                    // of about 0.707, since 0.707^2 ≈ 0.5.
                    ActorRole positionActor =
                            t < 0.5f ? a.positionActor : b.positionActor;
                    ActorRole lookActor =
                            t < 0.5f ? a.lookActor : b.lookActor;
                    CoordinateSpace space =
                            t < 0.5f ? a.space : b.space;
                    return new CameraSample(
                            positionActor,
                            lerp(a.positionOffset, b.positionOffset, t),
                            space,
                            lookActor,
                            lerp(a.lookOffset, b.lookOffset, t),
                            Mth.m_14179_(t, a.fov, b.fov),
                            Mth.m_14179_(t, a.roll, b.roll));
                }
            }
            return b.sample();
        }

        /** Returns the keyframes around the given time, for Catmull-Rom position sampling. */
        public CameraSegment segment(double time) {
            // With a single keyframe, or at or before the first one, all four points are that
            // keyframe and progress is 0, so curve code sees a still point.
            CameraKeyframe first = keyframes.get(0);
            if (keyframes.size() == 1 || time <= first.tick) {
                return new CameraSegment(first, first, first, first, 0.0f, first.curve);
            }
            CameraKeyframe last = keyframes.get(keyframes.size() - 1);
            if (time >= last.tick) {
                return new CameraSegment(last, last, last, last, 0.0f, last.curve);
            }
            for (int index = 1; index < keyframes.size(); index++) {
                CameraKeyframe end = keyframes.get(index);
                if (time <= end.tick) {
                    CameraKeyframe start = keyframes.get(index - 1);
                    float linear = (float) ((time - start.tick)
                            / Math.max(1, end.tick - start.tick));
                    // Neighbours are clamped to the list ends. With keys at ticks 0, 20 and 40 and
                    // time 10, the loop stops at index 1: start is key 0, end is key 1, previous
                    // clamps to key 0 and next is key 2.
                    CameraKeyframe previous = keyframes.get(Math.max(0, index - 2));
                    CameraKeyframe next = keyframes.get(Math.min(
                            keyframes.size() - 1, index + 1));
                    // Both the progress easing and the curve come from end, so a keyframe's ease
                    // and curve govern the span that arrives at it.
                    return new CameraSegment(previous, start, end, next,
                            end.ease.apply(Mth.m_14036_(linear, 0.0f, 1.0f)),
                            end.curve);
                }
            }
            return new CameraSegment(last, last, last, last, 0.0f, last.curve);
        }
    }

    public record CameraKeyframe(
            int tick, ActorRole positionActor, Vec3 positionOffset,
            CoordinateSpace space, ActorRole lookActor,
            Vec3 lookOffset, float fov, float roll,
            Easing ease, CameraCurve curve) {
        /**
         * tick may equal duration, unlike marker and cue ticks, which stop at duration - 1. The
         * defaults are position_actor caster with position_offset (0, 1.7, 3.5), space actor,
         * look_actor caster with look_offset (0, 1.45, 0), fov 55 in 10..120, roll 0 in -30..30,
         * in_out_cubic easing and a catmull_rom curve.
         */
        private static CameraKeyframe parse(String path, JsonObject root, int duration) {
            rejectUnknown(root, path, Set.of(
                    "tick", "position_actor", "position_offset", "space",
                    "look_actor", "look_offset", "fov", "roll", "ease", "curve"));
            int tick = integer(root, "tick", 0, 0, duration);
            ActorRole positionActor = ActorRole.parse(GsonHelper.m_13851_(
                    root, "position_actor", "caster"), path + ".position_actor");
            Vec3 positionOffset = vector(
                    root, "position_offset", new Vec3(0.0, 1.7, 3.5), path);
            CoordinateSpace space = CoordinateSpace.parse(
                    GsonHelper.m_13851_(root, "space", "actor"), path + ".space");
            ActorRole lookActor = ActorRole.parse(GsonHelper.m_13851_(
                    root, "look_actor", "caster"), path + ".look_actor");
            Vec3 lookOffset = vector(
                    root, "look_offset", new Vec3(0.0, 1.45, 0.0), path);
            float fov = number(root, "fov", 55.0f, 10.0f, 120.0f);
            float roll = number(root, "roll", 0.0f, -30.0f, 30.0f);
            Easing ease = Easing.parse(
                    GsonHelper.m_13851_(root, "ease", "in_out_cubic"), path + ".ease");
            CameraCurve curve = CameraCurve.parse(
                    GsonHelper.m_13851_(root, "curve", "catmull_rom"), path + ".curve");
            return new CameraKeyframe(tick, positionActor, positionOffset,
                    space, lookActor, lookOffset, fov, roll, ease, curve);
        }

        /**
         * Drops tick, ease and curve; used for the hold cases in CameraTrack.sample.
         */
        private CameraSample sample() {
            return new CameraSample(positionActor, positionOffset, space,
                    lookActor, lookOffset, fov, roll);
        }
    }

    public record SceneTrack(
            ResourceLocation renderer, int startTick, int endTick,
            int fadeInTicks, int fadeOutTicks, int seed, float intensity,
            float altitude, CameraColorProfile grade,
            CameraLensProfile lens, Set<ActorRole> roles) {
        /**
         * renderer is required and must form a valid ResourceLocation; a null result from that
         * call is reported as an invalid renderer.
         */
        private static SceneTrack parse(String path, JsonObject root, int duration) {
            rejectUnknown(root, path, Set.of(
                    "renderer", "start", "end", "fade_in", "fade_out",
                    "seed", "intensity", "altitude", "grade", "lens", "roles"));
            String rendererValue = GsonHelper.m_13906_(root, "renderer");
            ResourceLocation renderer = ResourceLocation.m_135820_(rendererValue);
            if (renderer == null) {
                throw new JsonParseException(path + ".renderer is invalid");
            }
            // Bounds follow the panel rule: start in 0..duration-1, and end in start+1..duration,
            // defaulting to duration.
            int start = integer(root, "start", 0, 0, duration - 1);
            int end = integer(root, "end", duration, start + 1, duration);
            // Fades are measured against the scene's own span (end - start), not the cinematic
            // duration, and must fit together inside it. Start 10 and end 20 with the default
            // fades gives 6 + 8 = 14 > 10, which throws.
            int fadeIn = integer(root, "fade_in", 6, 0, end - start);
            int fadeOut = integer(root, "fade_out", 8, 0, end - start);
            if (fadeIn + fadeOut > end - start) {
                throw new JsonParseException(path + " fade_in + fade_out exceeds its active duration");
            }
            // Unlike panel seeds, scene seeds default to 0 and must be non-negative.
            int seed = integer(root, "seed", 0, 0, Integer.MAX_VALUE);
            float intensity = number(root, "intensity", 1.0f, 0.0f, 4.0f);
            float altitude = number(root, "altitude", 96.0f, 32.0f, 512.0f);
            // An absent grade or lens object uses that profile's NONE constant.
            CameraColorProfile grade = root.has("grade")
                    ? parseCameraColor(path + ".grade",
                            object(root.get("grade"), path + ".grade"))
                    : CameraColorProfile.NONE;
            CameraLensProfile lens = root.has("lens")
                    ? parseCameraLens(path + ".lens",
                            object(root.get("lens"), path + ".lens"))
                    : CameraLensProfile.NONE;
            EnumSet<ActorRole> roles = EnumSet.noneOf(ActorRole.class);
            if (root.has("roles")) {
                JsonArray values = array(root.get("roles"), path + ".roles");
                // At most one entry per role, so three. Repeats within that limit collapse in the
                // EnumSet: ["caster", "caster"] yields only CASTER.
                if (values.size() > ActorRole.values().length) {
                    throw new JsonParseException(path + ".roles has too many entries");
                }
                for (int index = 0; index < values.size(); index++) {
                    roles.add(ActorRole.parse(GsonHelper.m_13805_(
                            values.get(index), path + ".roles[" + index + "]"),
                            path + ".roles[" + index + "]"));
                }
            }
            // An omitted or empty roles array means caster and target.
            if (roles.isEmpty()) {
                roles.add(ActorRole.CASTER);
                roles.add(ActorRole.TARGET);
            }
            return new SceneTrack(renderer, start, end, fadeIn, fadeOut,
                    seed, intensity, altitude, grade, lens, Set.copyOf(roles));
        }

        /**
         * Inclusive at both ends, like Panel.active.
         */
        public boolean active(double time) {
            return time >= startTick && time <= endTick;
        }

        /**
         * Returns 0 outside the active span. Inside it, returns the smaller of the fade-in ratio
         * from startTick and the fade-out ratio to endTick, shaped by smooth. With start 10, end
         * 50 and fade_in 6, time 13 gives 3 / 6 = 0.5 and smooth(0.5) = 0.5. With fade_in 8, it
         * gives 3 / 8 = 0.375, and 0.140625 * 2.25 ≈ 0.316.
         */
        public float envelope(double time) {
            if (!active(time)) {
                return 0.0f;
            }
            float in = fadeInTicks == 0 ? 1.0f : Mth.m_14036_(
                    (float) (time - startTick) / fadeInTicks, 0.0f, 1.0f);
            float out = fadeOutTicks == 0 ? 1.0f : Mth.m_14036_(
                    (float) (endTick - time) / fadeOutTicks, 0.0f, 1.0f);
            return smooth(Math.min(in, out));
        }
    }

    /**
     * Built only by parseMarkers, which checks the tick, name and actor.
     */
    public record Marker(int tick, String name, ActorRole actor) {
    }

    /**
     * duration is the cue's own length, which parseAnimations limits to the ticks left after tick.
     */
    public record AnimationCue(
            int tick, ActorRole actor, String animation,
            int duration, float speed, boolean mirror) {
    }

    /**
     * actor defaults to target and hideOriginal to true.
     */
    public record ActorTrack(
            String name, ActorRole actor, boolean hideOriginal,
            int startTick, int endTick, List<ActorKeyframe> keyframes) {
        /**
         * Uses the same bounds as panels: start in 0..duration-1, end above start defaulting to
         * duration, and 1..128 keyframes whose ticks lie in start..end and strictly increase, so
         * only the first may omit tick.
         */
        private static ActorTrack parse(String path, JsonObject root, int duration) {
            rejectUnknown(root, path, Set.of(
                    "name", "actor", "hide_original", "start", "end", "keyframes"));
            String name = GsonHelper.m_13906_(root, "name");
            if (name.isBlank() || name.length() > 48) {
                throw new JsonParseException(path + ".name is invalid");
            }
            ActorRole actor = ActorRole.parse(GsonHelper.m_13851_(
                    root, "actor", "target"), path + ".actor");
            boolean hideOriginal = bool(root, "hide_original", true);
            int start = integer(root, "start", 0, 0, duration - 1);
            int end = integer(root, "end", duration, start + 1, duration);
            JsonArray array = GsonHelper.m_13933_(root, "keyframes");
            if (array.size() < 1 || array.size() > MAX_CAMERA_KEYS) {
                throw new JsonParseException(path + ".keyframes must contain 1..128");
            }
            List<ActorKeyframe> keys = new ArrayList<>(array.size());
            int previous = -1;
            for (int index = 0; index < array.size(); index++) {
                ActorKeyframe key = ActorKeyframe.parse(
                        path + ".keyframes[" + index + "]",
                        object(array.get(index), path + ".keyframes[" + index + "]"),
                        start, end);
                if (key.tick <= previous) {
                    throw new JsonParseException(path + ".keyframes ticks must be strictly increasing");
                }
                previous = key.tick;
                keys.add(key);
            }
            return new ActorTrack(name, actor, hideOriginal, start, end, List.copyOf(keys));
        }

        public boolean active(double time) {
            return time >= startTick && time <= endTick;
        }

        /**
         * Finds the span around time as CameraTrack.segment does, but without neighbours. For
         * keyframes at 0 and 20, time 5 gives the linear fraction 5 / 20 = 0.25, which the end
         * keyframe's ease then shapes.
         */
        public ActorSegment segment(double time) {
            ActorKeyframe first = keyframes.get(0);
            if (keyframes.size() == 1 || time <= first.tick) {
                return new ActorSegment(first, first, 0.0f);
            }
            ActorKeyframe last = keyframes.get(keyframes.size() - 1);
            if (time >= last.tick) {
                return new ActorSegment(last, last, 0.0f);
            }
            for (int index = 1; index < keyframes.size(); index++) {
                ActorKeyframe end = keyframes.get(index);
                if (time <= end.tick) {
                    ActorKeyframe start = keyframes.get(index - 1);
                    float linear = (float) ((time - start.tick)
                            / Math.max(1, end.tick - start.tick));
                    return new ActorSegment(start, end,
                            end.ease.apply(Mth.m_14036_(linear, 0.0f, 1.0f)));
                }
            }
            return new ActorSegment(last, last, 0.0f);
        }
    }

    public record ActorKeyframe(
            int tick, ActorRole anchor, Vec3 offset,
            CoordinateSpace space, float yaw, float pitch,
            float roll, float scale, Easing ease) {
        /**
         * tick defaults to the track start. anchor defaults to caster, space to actor, and scale
         * to 1 within 0.05..16. pitch and roll allow -180..180, wider than panel pitch. offset
         * falls back to Vec3.f_82478_.
         */
        private static ActorKeyframe parse(String path, JsonObject root, int start, int end) {
            rejectUnknown(root, path, Set.of(
                    "tick", "anchor", "offset", "space", "yaw",
                    "pitch", "roll", "scale", "ease"));
            int tick = integer(root, "tick", start, start, end);
            ActorRole anchor = ActorRole.parse(GsonHelper.m_13851_(
                    root, "anchor", "caster"), path + ".anchor");
            Vec3 offset = vector(root, "offset", Vec3.f_82478_, path);
            CoordinateSpace space = CoordinateSpace.parse(
                    GsonHelper.m_13851_(root, "space", "actor"), path + ".space");
            float yaw = number(root, "yaw", 0.0f, -720.0f, 720.0f);
            float pitch = number(root, "pitch", 0.0f, -180.0f, 180.0f);
            float roll = number(root, "roll", 0.0f, -180.0f, 180.0f);
            float scale = number(root, "scale", 1.0f, 0.05f, 16.0f);
            Easing ease = Easing.parse(
                    GsonHelper.m_13851_(root, "ease", "in_out_cubic"), path + ".ease");
            return new ActorKeyframe(tick, anchor, offset, space,
                    yaw, pitch, roll, scale, ease);
        }
    }

    /**
     * Combines each of the three components of a and b by the same t through Mth. t arrives
     * already eased, so OUT_BACK values above 1 reach this call unchanged.
     */
    private static Vec3 lerp(Vec3 a, Vec3 b, float t) {
        return new Vec3(
                Mth.m_14139_(t, a.f_82479_, b.f_82479_),
                Mth.m_14139_(t, a.f_82480_, b.f_82480_),
                Mth.m_14139_(t, a.f_82481_, b.f_82481_));
    }

    /**
     * The polynomial 3v^2 - 2v^3 keeps 0, 0.5 and 1 fixed and turns 0.25 into 0.15625, so fades
     * start and finish gently.
     */
    private static float smooth(float value) {
        return value * value * (3.0f - 2.0f * value);
    }

    /**
     * Null covers a missing element, such as the result of get on an absent key. Either way, it
     * throws with the caller's path.
     */
    private static JsonObject object(JsonElement element, String path) {
        if (element == null || !element.isJsonObject()) {
            throw new JsonParseException(path + " must be an object");
        }
        return element.getAsJsonObject();
    }

    private static JsonArray array(JsonElement element, String path) {
        if (element == null || !element.isJsonArray()) {
            throw new JsonParseException(path + " must be an array");
        }
        return element.getAsJsonArray();
    }

    /**
     * Runs before any field is read, so the first unknown key fails the whole parse.
     */
    private static void rejectUnknown(JsonObject object, String path, Set<String> allowed) {
        for (String key : object.keySet()) {
            if (!allowed.contains(key)) {
                throw new JsonParseException(path + " contains unknown field '" + key + "'");
            }
        }
    }

    /**
     * The fallback is range-checked too, so the bounds must include it. With duration 4, an absent
     * fade_in defaults to 6, which exceeds 4 and throws. The message names only the bare key, not
     * the full path.
     */
    private static int integer(JsonObject object, String key, int fallback, int min, int max) {
        int value = object.has(key) ? GsonHelper.m_13927_(object, key) : fallback;
        if (value < min || value > max) {
            throw new JsonParseException(key + " must be in [" + min + ", " + max + "]");
        }
        return value;
    }

    /**
     * Float.isFinite is tested first because NaN fails both the < and > comparisons and would
     * otherwise pass the range test.
     */
    private static float number(JsonObject object, String key, float fallback, float min, float max) {
        float value = object.has(key) ? GsonHelper.m_13915_(object, key) : fallback;
        if (!Float.isFinite(value) || value < min || value > max) {
            throw new JsonParseException(key + " must be finite and in [" + min + ", " + max + "]");
        }
        return value;
    }

    private static boolean bool(JsonObject object, String key, boolean fallback) {
        return object.has(key) ? GsonHelper.m_13912_(object, key) : fallback;
    }

    /**
     * Requires an array of exactly three finite numbers, each within ±256. An absent key returns
     * the fallback as given, without these checks.
     */
    private static Vec3 vector(JsonObject object, String key, Vec3 fallback, String path) {
        if (!object.has(key)) {
            return fallback;
        }
        JsonArray values = array(object.get(key), path + "." + key);
        if (values.size() != 3) {
            throw new JsonParseException(path + "." + key + " must contain exactly 3 numbers");
        }
        double x = finite(values.get(0), path + "." + key + "[0]");
        double y = finite(values.get(1), path + "." + key + "[1]");
        double z = finite(values.get(2), path + "." + key + "[2]");
        if (Math.abs(x) > 256.0 || Math.abs(y) > 256.0 || Math.abs(z) > 256.0) {
            throw new JsonParseException(path + "." + key + " components must be within 256 blocks");
        }
        return new Vec3(x, y, z);
    }

    /**
     * Numbers given as strings are refused, so a quoted "1.5" fails as not a number.
     */
    private static double finite(JsonElement element, String path) {
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw new JsonParseException(path + " must be a number");
        }
        double value = element.getAsDouble();
        if (!Double.isFinite(value)) {
            throw new JsonParseException(path + " must be finite");
        }
        return value;
    }

    /**
     * Trimming and upper-casing with Locale.ROOT keeps matching independent of the default locale,
     * so "in_out_cubic" matches IN_OUT_CUBIC. Any RuntimeException, including the
     * IllegalArgumentException that Enum.valueOf throws for an unknown name, becomes a
     * JsonParseException carrying the path.
     */
    private static <T extends Enum<T>> T enumValue(Class<T> type, String value, String path) {
        try {
            return Enum.valueOf(type, value.trim().toUpperCase(Locale.ROOT));
        } catch (RuntimeException exception) {
            throw new JsonParseException(path + " has invalid value '" + value + "'", exception);
        }
    }

    /**
     * mode defaults to "normal", and an IllegalArgumentException from Mode.parse is rethrown with
     * the path. tint is a three-number vector defaulting to (1, 1, 1), narrowed to 0..1 per
     * component beyond the ±256 limit in vector. tint_strength, desaturation and vignette are 0..1
     * and default to 0, while pulse is capped at 0.25.
     */
    private static CameraColorProfile parseCameraColor(String path, JsonObject root) {
        rejectUnknown(root, path, Set.of(
                "mode", "tint", "tint_strength", "desaturation", "vignette", "pulse"));
        CameraColorProfile.Mode mode;
        try {
            mode = CameraColorProfile.Mode.parse(
                    GsonHelper.m_13851_(root, "mode", "normal"));
        } catch (IllegalArgumentException exception) {
            throw new JsonParseException(path + ".mode must be normal or negative", exception);
        }
        Vec3 tint = vector(root, "tint", new Vec3(1, 1, 1), path);
        if (tint.f_82479_ < 0 || tint.f_82479_ > 1
                || tint.f_82480_ < 0 || tint.f_82480_ > 1
                || tint.f_82481_ < 0 || tint.f_82481_ > 1) {
            throw new JsonParseException(path + ".tint components must be within 0..1");
        }
        return new CameraColorProfile(
                mode,
                (float) tint.f_82479_, (float) tint.f_82480_, (float) tint.f_82481_,
                number(root, "tint_strength", 0.0f, 0.0f, 1.0f),
                number(root, "desaturation", 0.0f, 0.0f, 1.0f),
                number(root, "vignette", 0.0f, 0.0f, 1.0f),
                number(root, "pulse", 0.0f, 0.0f, 0.25f));
    }

    /**
     * Each field may be omitted on its own and then takes its default: compression 1 in
     * 0.55..1.45, breathing 0 in 0..12, and period 80 in 8..400.
     */
    private static CameraLensProfile parseCameraLens(String path, JsonObject root) {
        rejectUnknown(root, path, Set.of("compression", "breathing", "period"));
        return new CameraLensProfile(
                number(root, "compression", 1.0f, 0.55f, 1.45f),
                number(root, "breathing", 0.0f, 0.0f, 12.0f),
                number(root, "period", 80.0f, 8.0f, 400.0f));
    }
}
