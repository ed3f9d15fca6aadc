/*
 * Parses one VFX effect definition from a JSON object into an immutable value, refusing any key it
 * does not recognise and any value outside its fixed range. parse first reads and cross-checks the
 * top-level keys. It then hands each entry of the emitters array to Emitter.parse, which builds a
 * Material and validates the shape, collision, atlas and geometry_settings blocks. After every
 * emitter exists, the private constructor sums particle counts, per-particle vertex estimates and
 * distinct materials, and enforces per-effect budgets, so construction is the last validation
 * step. The static helpers at the bottom do the key-level type, range, color and enum checks for
 * every level, and validation failures are raised as JsonParseException.
 */
package net.quavivel.client.vfx;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Strictly validated immutable VFX effect definition parsed from JSON. */
public final class NydoVfxDefinition {
    /**
     * Only this version is accepted: parse reads 'schema' with this value as fallback, minimum and
     * maximum alike, so any other number already fails the range check.
     */
    public static final int SCHEMA_VERSION = 1;

    public final ResourceLocation id;
    /**
     * Effect length in ticks, 1..1200 with fallback 20; every emitter's start, duration and start
     * + duration must fit inside it.
     */
    public final int durationTicks;
    /**
     * Read from 'priority' in 0..3, fallback 1.
     */
    public final int priority;
    /**
     * Range 4..256, fallback 96.
     */
    public final float maxDistance;
    /**
     * Read from the 'bounds' key, 0.1..128, fallback 8.
     */
    public final float boundsRadius;
    /**
     * When false, parse rejects stop_when_source_missing=true, preserve_trigger_offset=false,
     * follow_source_direction=true and any scale mode other than FIXED.
     */
    public final boolean followSource;
    public final boolean stopWhenSourceMissing;
    /**
     * Parsed from source_anchor with 'origin' as fallback; unlike the other source options it is
     * not tied to followSource.
     */
    public final SourceAnchor sourceAnchor;
    /**
     * Falls back to true, so only an explicit false needs follow_source.
     */
    public final boolean preserveTriggerOffset;
    public final boolean followSourceDirection;
    /**
     * Always set, to MOTION when source_direction is absent, but an explicitly written
     * source_direction requires followSourceDirection.
     */
    public final SourceDirection sourceDirection;
    public final boolean hideInFirstPerson;
    public final SourceScaleMode sourceScaleMode;
    /** True when the source scale mode is anything other than FIXED. */
    public final boolean inheritSourceScale;
    /**
     * The four scale tuning values are read whatever the mode, so they are kept even when
     * sourceScaleMode is FIXED; floor never exceeds limit.
     */
    public final float sourceScaleBase;
    public final float sourceScalePower;
    public final float sourceScaleFloor;
    public final float sourceScaleLimit;
    /**
     * Unmodifiable copy made with List.copyOf, in the order of the JSON array.
     */
    public final List<Emitter> emitters;
    /**
     * Sum of every emitter's maxParticles, at most 4096.
     */
    public final int declaredParticleCapacity;
    /**
     * Sum of maxParticles times estimatedVertexCost over all emitters, at most 65536, which is why
     * the int cast in the constructor cannot truncate.
     */
    public final int declaredVertexCapacity;
    /**
     * Count of distinct Material values by equals and hashCode, at most 12.
     */
    public final int materialCount;

    /**
     * Stores the parsed values and then enforces the per-effect budgets, throwing
     * JsonParseException so that a definition over budget is never constructed; parse is the only
     * caller in this class.
     */
    private NydoVfxDefinition(ResourceLocation id, int durationTicks, int priority, float maxDistance,
                              float boundsRadius, boolean followSource, boolean stopWhenSourceMissing,
                              SourceAnchor sourceAnchor, boolean preserveTriggerOffset,
                              boolean followSourceDirection, SourceDirection sourceDirection,
                              boolean hideInFirstPerson, SourceScaleMode sourceScaleMode,
                              float sourceScaleBase, float sourceScalePower, float sourceScaleFloor,
                              float sourceScaleLimit, List<Emitter> emitters) {
        this.id = id;
        this.durationTicks = durationTicks;
        this.priority = priority;
        this.maxDistance = maxDistance;
        this.boundsRadius = boundsRadius;
        this.followSource = followSource;
        this.stopWhenSourceMissing = stopWhenSourceMissing;
        this.sourceAnchor = sourceAnchor;
        this.preserveTriggerOffset = preserveTriggerOffset;
        this.followSourceDirection = followSourceDirection;
        this.sourceDirection = sourceDirection;
        this.hideInFirstPerson = hideInFirstPerson;
        this.sourceScaleMode = sourceScaleMode;
        this.inheritSourceScale = sourceScaleMode != SourceScaleMode.FIXED;
        this.sourceScaleBase = sourceScaleBase;
        this.sourceScalePower = sourceScalePower;
        this.sourceScaleFloor = sourceScaleFloor;
        this.sourceScaleLimit = sourceScaleLimit;
        this.emitters = List.copyOf(emitters);
        // Particles fit in an int: at most 64 emitters of 8192 each is 524288. Vertices need a
        // long: a fire_cloud with 64 segments and bounce costs 64*68*4 + 64*48 = 20480 per
        // particle, 8192 of those give about 1.7e8, and 64 such emitters pass the int range.
        int particles = 0;
        long vertices = 0;
        Set<Material> materials = new HashSet<>();
        for (Emitter emitter : emitters) {
            particles += emitter.maxParticles;
            // The (long) cast makes the multiplication itself 64-bit; without it the int product
            // would be computed first and could wrap before being widened.
            vertices += (long)emitter.maxParticles * emitter.estimatedVertexCost;
            materials.add(emitter.material);
        }
        // Example: three emitters left at the max_particles fallback of 2048 total 6144 and fail
        // here, although each one alone passes Emitter.parse.
        if (particles > 4096) {
            throw new JsonParseException(id + " declares " + particles + " particles; per-effect limit is 4096");
        }
        // Example: two billboard emitters of 2048 particles cost 2 * 2048 * 4 = 16384 vertices,
        // well inside; one fire_cloud at the 20-segment fallback costs 1920 per particle, so 34
        // particles give 65280 and pass while 35 give 67200 and fail.
        if (vertices > 65536L) {
            throw new JsonParseException(id + " declares " + vertices + " vertices; per-effect limit is 65536");
        }
        // Emitters whose materials agree in texture, blend, shader, depthWrite and fullbright
        // count once, through Material.equals and hashCode in the HashSet.
        if (materials.size() > 12) {
            throw new JsonParseException(id + " declares " + materials.size() + " materials; per-effect limit is 12");
        }
        this.declaredParticleCapacity = particles;
        this.declaredVertexCapacity = (int)vertices;
        this.materialCount = materials.size();
    }

    /**
     * Validates the document in a fixed order: unknown keys, top-level scalars and their
     * cross-rules, then each emitter in array order, then the budgets inside the constructor. The
     * first violation throws and nothing partial is returned; id serves as the stored identifier
     * and as the prefix of error paths.
     */
    public static NydoVfxDefinition parse(ResourceLocation id, JsonElement element) {
        JsonObject root = requireObject(element, id.toString());
        // Rejecting unknown keys before anything else means a misspelt key fails loudly instead of
        // leaving its setting at the fallback.
        rejectUnknown(root, id.toString(), Set.of("schema", "duration", "priority", "max_distance", "bounds",
            "follow_source", "stop_when_source_missing", "source_anchor", "preserve_trigger_offset",
            "follow_source_direction", "source_direction", "hide_in_first_person",
            "inherit_source_scale", "source_scale_mode", "source_scale_base", "source_scale_power",
            "source_scale_floor", "source_scale_limit", "emitters"));
        int schema = integer(root, "schema", SCHEMA_VERSION, SCHEMA_VERSION, SCHEMA_VERSION);
        if (schema != SCHEMA_VERSION) throw new JsonParseException(id + " uses unsupported NYDO VFX schema " + schema);
        // Read before the emitters because Emitter.parse bounds each emitter's start and duration
        // by it.
        int duration = integer(root, "duration", 20, 1, 1200);
        int priority = integer(root, "priority", 1, 0, 3);
        float maxDistance = number(root, "max_distance", 96f, 4f, 256f);
        float boundsRadius = number(root, "bounds", 8f, 0.1f, 128f);
        boolean followSource = bool(root, "follow_source", false);
        boolean stopWhenSourceMissing = bool(root, "stop_when_source_missing", false);
        // Any spelling accepted by enumValue works, since matching is case-insensitive.
        SourceAnchor sourceAnchor = SourceAnchor.parse(GsonHelper.m_13851_(root, "source_anchor", "origin"), id + ".source_anchor");
        boolean preserveTriggerOffset = bool(root, "preserve_trigger_offset", true);
        boolean followSourceDirection = bool(root, "follow_source_direction", false);
        // Parsed even when the key is absent, so an invalid value reports an unknown-value error
        // before the follow_source_direction rule below is reached.
        SourceDirection sourceDirection = SourceDirection.parse(
            GsonHelper.m_13851_(root, "source_direction", "motion"), id + ".source_direction");
        // Tests presence, not value: writing source_direction: 'motion' explicitly still requires
        // follow_source_direction=true.
        if (!followSourceDirection && root.has("source_direction")) {
            throw new JsonParseException(id + ".source_direction requires follow_source_direction=true");
        }
        boolean hideInFirstPerson = bool(root, "hide_in_first_person", false);
        // Legacy boolean consulted only when source_scale_mode is absent: true maps to
        // ENTITY_WIDTH, false or missing to FIXED.
        boolean legacyInheritSourceScale = bool(root, "inherit_source_scale", false);
        SourceScaleMode sourceScaleMode = root.has("source_scale_mode")
            ? SourceScaleMode.parse(GsonHelper.m_13906_(root, "source_scale_mode"), id + ".source_scale_mode")
            : legacyInheritSourceScale ? SourceScaleMode.ENTITY_WIDTH : SourceScaleMode.FIXED;
        // When both keys are written they must agree on whether scaling is on: inherit true with
        // mode 'fixed', or inherit false with 'entity_bounds', throws; inherit true with
        // 'entity_bounds' is accepted and keeps ENTITY_BOUNDS.
        if (root.has("source_scale_mode") && root.has("inherit_source_scale")
            && legacyInheritSourceScale != (sourceScaleMode != SourceScaleMode.FIXED)) {
            throw new JsonParseException(id + " has conflicting inherit_source_scale and source_scale_mode values");
        }
        float sourceScaleBase = number(root, "source_scale_base", 1f, 0.01f, 128f);
        float sourceScalePower = number(root, "source_scale_power", 1f, 0.1f, 2f);
        float sourceScaleFloor = number(root, "source_scale_floor", 0.25f, 0.01f, 16f);
        float sourceScaleLimit = number(root, "source_scale_limit", 16f, 0.25f, 32f);
        // The two ranges overlap between 0.25 and 16, so floor 8 with limit 4 passes each range
        // check yet fails here.
        if (sourceScaleFloor > sourceScaleLimit) {
            throw new JsonParseException(id + ".source_scale_floor cannot exceed source_scale_limit");
        }
        // Every listed option is compared with its fallback, so only a value that differs from the
        // fallback trips this rule; the scale tuning keys base, power, floor and limit are not
        // covered.
        if (!followSource && (stopWhenSourceMissing || !preserveTriggerOffset || followSourceDirection
                || sourceScaleMode != SourceScaleMode.FIXED)) {
            throw new JsonParseException(id + " source tracking options require follow_source=true");
        }
        // 'emitters' has no fallback here and must be an array.
        JsonArray emitterArray = GsonHelper.m_13933_(root, "emitters");
        // Requires 1..64 entries; the upper bound keeps the constructor's int particle sum far
        // from overflow.
        if (emitterArray.size() == 0 || emitterArray.size() > 64) {
            throw new JsonParseException(id + ".emitters must contain 1..64 emitters");
        }
        List<Emitter> emitters = new ArrayList<>(emitterArray.size());
        // Names must be unique within the effect; because Emitter.parse uses 'emitter' as the name
        // fallback, two unnamed emitters collide and throw.
        Set<String> emitterNames = new HashSet<>();
        for (int index = 0; index < emitterArray.size(); index++) {
            // The indexed path prefixes the emitter-level error messages, so a failure points at
            // the exact array entry, e.g. id.emitters[1].
            Emitter emitter = Emitter.parse(id + ".emitters[" + index + "]",
                requireObject(emitterArray.get(index), id + ".emitters[" + index + "]"), duration);
            if (!emitterNames.add(emitter.name)) {
                throw new JsonParseException(id + " contains duplicate emitter name '" + emitter.name + "'");
            }
            emitters.add(emitter);
        }
        // The budget checks run inside this constructor call, only after every emitter has parsed
        // successfully.
        return new NydoVfxDefinition(id, duration, priority, maxDistance, boundsRadius, followSource,
            stopWhenSourceMissing, sourceAnchor, preserveTriggerOffset,
            followSourceDirection, sourceDirection, hideInFirstPerson, sourceScaleMode,
            sourceScaleBase, sourceScalePower, sourceScaleFloor, sourceScaleLimit, emitters);
    }

    /**
     * Matched case-insensitively through enumValue, so JSON writes 'water_lance' for WATER_LANCE.
     * The chosen geometry drives Emitter's estimatedVertexCost and decides which geometry_settings
     * keys, collision modes and responses Emitter.parse accepts.
     */
    public enum Geometry {
        BILLBOARD, DIRECTIONAL_BILLBOARD, CROSS, CUBE, RING, IMPACT_DOME, STREAK, SHOCK_WAVE,
        CHAKRA_SPHERE, CHAKRA_ORBITS, SPIRAL_VORTEX, FUTON_SHURIKEN, WIND_GUST,
        TAPERED_STREAK, LIGHTNING_BOLT, TRAIL, FLAME, FIRE_WISP, FIRE_VOLUME, FIRE_CLOUD,
        WATER_HELIX, WATER_LANCE, WATER_RIBBON, WATER_DRAGON_HEAD;

        static Geometry parse(String value, String path) { return enumValue(Geometry.class, value, path); }
    }

    /**
     * Read from source_anchor with 'origin' as fallback.
     */
    public enum SourceAnchor {
        ORIGIN, CENTER, EYES, MAIN_HAND, OWNER_CENTER;

        static SourceAnchor parse(String value, String path) {
            return enumValue(SourceAnchor.class, value, path);
        }
    }

    /**
     * Read from source_direction with 'motion' as fallback, and only allowed in JSON together with
     * follow_source_direction.
     */
    public enum SourceDirection {
        MOTION, LOOK, BLADE, PROJECTILE_DISC;

        static SourceDirection parse(String value, String path) {
            return enumValue(SourceDirection.class, value, path);
        }
    }

    /** Sprite-like geometries that accept geometry_settings.sag besides the directional volumes. */
    static boolean sagPositionedGeometry(Geometry geometry) {
        // Emitter.parse accepts sag > 0 when this returns true or when the geometry is one of the
        // directional collision volumes.
        return geometry == Geometry.BILLBOARD || geometry == Geometry.DIRECTIONAL_BILLBOARD
            || geometry == Geometry.STREAK || geometry == Geometry.TAPERED_STREAK
            || geometry == Geometry.CUBE || geometry == Geometry.IMPACT_DOME
            || geometry == Geometry.TRAIL;
    }

    /**
     * FIXED turns source scaling off; ENTITY_WIDTH is also what the legacy
     * inherit_source_scale=true maps to.
     */
    public enum SourceScaleMode {
        FIXED, ENTITY_WIDTH, ENTITY_BOUNDS;

        static SourceScaleMode parse(String value, String path) {
            return enumValue(SourceScaleMode.class, value, path);
        }
    }

    /**
     * Read from shape.type with 'point' as fallback; only POINT qualifies for the impact, bounce
     * and surface_flow collision responses.
     */
    public enum SpawnShape {
        POINT, SPHERE, RING, CONE, BOX, BOX_PERIMETER, LINE;

        static SpawnShape parse(String value, String path) { return enumValue(SpawnShape.class, value, path); }
    }

    /**
     * Read from shape.direction with 'forward' as fallback.
     */
    public enum DirectionMode {
        FORWARD, BACKWARD, RADIAL, RANDOM, SHAPE, TARGET, BODY_TANGENT, SURFACE_TANGENT;

        static DirectionMode parse(String value, String path) { return enumValue(DirectionMode.class, value, path); }
    }

    /**
     * WORLD is accepted only for the directional volume geometries or for billboard and streak
     * sprites using the CLIP response.
     */
    public enum CollisionMode {
        NONE, WORLD;

        static CollisionMode parse(String value, String path) {
            return enumValue(CollisionMode.class, value, path);
        }
    }

    /** How world collision treats fluid blocks. */
    public enum FluidCollision {
        /**
         * Read from collision.fluids with 'ignore' as fallback; writing the key at all needs
         * collision mode WORLD.
         */
        IGNORE, SURFACE;

        static FluidCollision parse(String value, String path) {
            return enumValue(FluidCollision.class, value, path);
        }
    }

    /**
     * IMPACT, BOUNCE and SURFACE_FLOW require WORLD mode and a follow_origin point fire_cloud;
     * BOUNCE and SURFACE_FLOW also add ringSegments * 48 to the vertex estimate.
     */
    public enum CollisionResponse {
        CLIP, IMPACT, BOUNCE, SURFACE_FLOW;

        static CollisionResponse parse(String value, String path) {
            return enumValue(CollisionResponse.class, value, path);
        }
    }

    public enum BlendMode {
        ALPHA, ADDITIVE;

        static BlendMode parse(String value, String path) { return enumValue(BlendMode.class, value, path); }
    }

    /**
     * STANDARD is accepted only for fullbright materials; LIT and PROCEDURAL allow
     * fullbright=false.
     */
    public enum ShaderMode {
        STANDARD, LIT, PROCEDURAL;

        static ShaderMode parse(String value, String path) { return enumValue(ShaderMode.class, value, path); }
    }

    /**
     * Render settings for one emitter; equality over all five fields lets the definition count how
     * many distinct materials an effect uses.
     */
    public static final class Material {
        public final ResourceLocation texture;
        public final BlendMode blend;
        public final ShaderMode shader;
        public final boolean depthWrite;
        public final boolean fullbright;

        private Material(ResourceLocation texture, BlendMode blend, ShaderMode shader,
                         boolean depthWrite, boolean fullbright) {
            this.texture = texture;
            this.blend = blend;
            this.shader = shader;
            this.depthWrite = depthWrite;
            this.fullbright = fullbright;
        }

        /**
         * Called with an empty object when the emitter has no material block, so the fallbacks
         * pass through the same checks: texture quavivel:textures/white_square.png, blend alpha,
         * shader standard, fullbright true, depth_write false.
         */
        static Material parse(String path, JsonObject object) {
            rejectUnknown(object, path, Set.of("texture", "blend", "shader", "depth_write", "fullbright"));
            String textureText = GsonHelper.m_13851_(object, "texture", "quavivel:textures/white_square.png");
            ResourceLocation texture;
            // Any runtime exception from the ResourceLocation constructor is wrapped so a
            // malformed texture string reports its JSON path.
            try { texture = new ResourceLocation(textureText); }
            catch (RuntimeException exception) {
                throw new JsonParseException(path + ".texture is not a ResourceLocation: " + textureText, exception);
            }
            // Textures in the minecraft namespace are rejected.
            if ("minecraft".equals(texture.m_135827_())) {
                throw new JsonParseException(path + ".texture may not use vanilla Minecraft assets: " + texture);
            }
            BlendMode blend = BlendMode.parse(GsonHelper.m_13851_(object, "blend", "alpha"), path + ".blend");
            ShaderMode shader = ShaderMode.parse(GsonHelper.m_13851_(object, "shader", "standard"), path + ".shader");
            boolean fullbright = bool(object, "fullbright", true);
            // Example: {fullbright: false} alone fails because shader falls back to standard;
            // adding shader: 'lit' makes it valid.
            if (!fullbright && shader == ShaderMode.STANDARD) {
                throw new JsonParseException(path + " non-fullbright materials require shader 'lit' or 'procedural'");
            }
            return new Material(texture, blend, shader, bool(object, "depth_write", false), fullbright);
        }

        /**
         * Enums compare by identity and the texture by value, matching the fields hashCode
         * combines.
         */
        @Override public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof Material material)) return false;
            return depthWrite == material.depthWrite && fullbright == material.fullbright
                && texture.equals(material.texture) && blend == material.blend && shader == material.shader;
        }

        /**
         * Combines the same five fields equals compares, with the usual 31 multiplier, so equal
         * materials land in one HashSet bucket.
         */
        @Override public int hashCode() {
            int result = texture.hashCode();
            result = 31 * result + blend.hashCode();
            result = 31 * result + shader.hashCode();
            result = 31 * result + Boolean.hashCode(depthWrite);
            result = 31 * result + Boolean.hashCode(fullbright);
            return result;
        }
    }

    /**
     * One particle source inside an effect, immutable after parse. Every field is range-checked by
     * parse before the constructor runs, and estimatedVertexCost is derived in the constructor
     * from the geometry, segment count and a few geometry_settings.
     */
    public static final class Emitter {
        public final String name;
        /**
         * 0..effect duration, fallback 0.
         */
        public final int startTick;
        /**
         * 0 means burst only; a positive rate requires it to be positive, and start + duration
         * then may not pass the effect duration.
         */
        public final int durationTicks;
        /**
         * 0..4096; burst and ratePerTick may not both be zero.
         */
        public final int burst;
        /**
         * 0..1024 per tick, fallback 0.
         */
        public final float ratePerTick;
        /**
         * 1..8192 per emitter, fallback 2048, though the effect-wide sum is capped at 4096.
         */
        public final int maxParticles;
        public final Geometry geometry;
        public final SpawnShape shape;
        public final DirectionMode directionMode;
        /**
         * shape.offset as [x,y,z] with finite values; shapeScale below holds each axis in 0.05..8,
         * fallback (1,1,1).
         */
        public final Vec3 offset;
        public final Vec3 shapeScale;
        public final float radius;
        /**
         * Never exceeds radius, because radius is read first and used as the upper bound.
         */
        public final float innerRadius;
        public final float length;
        /**
         * Degrees, 0..180, fallback 20.
         */
        public final float coneDegrees;
        /**
         * The min/max pairs for speed, lifetime, rotation and spin come from range(): a single
         * number gives equal ends, a two-element array must be ordered.
         */
        public final float speedMin;
        public final float speedMax;
        public final float lifetimeMin;
        public final float lifetimeMax;
        /**
         * Gravity -10..10 fallback 0, drag 0..1 fallback 0.98, turbulence 0..4, vortex 0..8 and
         * vortexPull -4..4.
         */
        public final float gravity;
        public final float drag;
        public final float turbulence;
        public final float vortex;
        public final float vortexPull;
        public final float rotationMin;
        public final float rotationMax;
        public final float spinMin;
        public final float spinMax;
        public final NydoCurve size;
        public final float sizeVariation;
        public final NydoCurve alpha;
        /**
         * Packed ARGB ints from color(); six-digit input gets alpha 0xFF, and both ends fall back
         * to opaque white.
         */
        public final int colorStart;
        public final int colorEnd;
        public final float colorVariation;
        public final Material material;
        public final boolean followOrigin;
        public final boolean alignToSpawnDirection;
        public final CollisionMode collisionMode;
        public final CollisionResponse collisionResponse;
        public final float collisionPadding;
        public final float collisionDeformation;
        public final float collisionProbeRadius;
        public final float collisionRestitution;
        public final float collisionSpread;
        public final float collisionLift;
        /**
         * frameCount lies in 1..atlasColumns * atlasRows, with each atlas dimension in 1..32.
         */
        public final int atlasColumns;
        public final int atlasRows;
        public final int frameCount;
        /**
         * geometry_settings.segments, 3..64 with fallback 20; it multiplies into most of the
         * vertex estimates.
         */
        public final int ringSegments;
        public final float ringThickness;
        public final float arcDegrees;
        /**
         * 0..1; a positive value doubles the per-segment cost of SHOCK_WAVE and WIND_GUST.
         */
        public final float waveEdge;
        /** Roll angle in radians. */
        public final float waveRoll;
        public final boolean waveLayFlat;
        public final float streakLength;
        public final float lightningJitter;
        public final int lightningBranches;
        public final float lightningBranchLength;
        public final float lightningCore;
        public final float lightningLeader;
        /**
         * 1..20, fallback 3; like the other lightning settings it may only be written for
         * LIGHTNING_BOLT.
         */
        public final int lightningTopologyTicks;
        /** Front scale, only allowed on fire_cloud geometry. */
        public final float fireCloudFrontScale;
        public final float sag;
        /**
         * Falls back to streakLength when sag_length is absent.
         */
        public final float sagLength;
        public final float helixTurns;
        public final float helixFlare;
        public final float helixWave;
        public final float helixCrest;
        /**
         * Read from 'lobes' in 0..16; SPIRAL_VORTEX and CHAKRA_ORBITS also use it in the vertex
         * estimate.
         */
        public final float waterLobes;
        public final float waterRim;
        public final float waterCurl;
        public final float waterSwirl;
        /**
         * Radians, 0..2π with a full turn as fallback; waterSeatBias below lies in -π..π.
         */
        public final float waterSeatArc;
        public final float waterSeatBias;
        public final float waterTaper;
        public final float waterFlow;
        public final float waterFlowTile;
        public final float waterBloom;
        public final float waterGlow;
        public final float nearFade;
        /**
         * mouth 0..1 and horns 0..2; no geometry rule restricts these two keys.
         */
        public final float headMouth;
        public final float headHorns;
        public final FluidCollision collisionFluids;
        public final ResourceLocation collisionImpact;
        public final ResourceLocation collisionImpactWater;
        /**
         * 1..200, fallback 6; read for every emitter even though the impact effects it paces need
         * world collision.
         */
        public final int collisionImpactInterval;
        /**
         * 2..16 points with fallback 8, configurable only on TRAIL, where the cost is (trailPoints
         * - 1) * 4.
         */
        public final int trailPoints;
        public final float trailTaper;
        public final float trailMinDistance;
        /**
         * Always greater than trailMinDistance on a TRAIL emitter.
         */
        public final float trailBreakDistance;
        /** Conservative per-particle mesh-vertex estimate used to validate the per-effect vertex budget. */
        public final int estimatedVertexCost;

        /**
         * Only stores values and derives the vertex estimate; all range and combination checks
         * happen in parse before this is called.
         */
        private Emitter(String name, int startTick, int durationTicks, int burst, float ratePerTick,
                        int maxParticles, Geometry geometry, SpawnShape shape, DirectionMode directionMode,
                        Vec3 offset, Vec3 shapeScale, float radius, float innerRadius, float length,
                        float coneDegrees, float speedMin, float speedMax, float lifetimeMin,
                        float lifetimeMax, float gravity, float drag, float turbulence, float vortex,
                        float vortexPull, float rotationMin,
                        float rotationMax, float spinMin, float spinMax, NydoCurve size, float sizeVariation,
                        NydoCurve alpha, int colorStart, int colorEnd, float colorVariation,
                        Material material, boolean followOrigin, boolean alignToSpawnDirection,
                        CollisionMode collisionMode, CollisionResponse collisionResponse,
                        float collisionPadding, float collisionDeformation,
                        float collisionProbeRadius, float collisionRestitution, float collisionSpread,
                        float collisionLift, int atlasColumns, int atlasRows,
                        int frameCount, int ringSegments, float ringThickness, float arcDegrees,
                        float waveEdge, float waveRoll, boolean waveLayFlat, float streakLength,
                        float lightningJitter, int lightningBranches, float lightningBranchLength,
                        float lightningCore, float lightningLeader, int lightningTopologyTicks,
                        float fireCloudFrontScale, int trailPoints, float trailTaper, float trailMinDistance,
                        float trailBreakDistance, float sag, float sagLength, float helixTurns,
                        float helixFlare, float helixWave, float helixCrest, float waterLobes,
                        float waterRim, float waterCurl, float waterSwirl,
                        float waterSeatArc, float waterSeatBias, float waterTaper,
                        float waterFlow, float waterFlowTile, float waterBloom, float waterGlow, float nearFade,
                        float headMouth, float headHorns, FluidCollision collisionFluids, ResourceLocation collisionImpact,
                        ResourceLocation collisionImpactWater, int collisionImpactInterval) {
            this.name = name; this.startTick = startTick; this.durationTicks = durationTicks;
            this.burst = burst; this.ratePerTick = ratePerTick; this.maxParticles = maxParticles;
            this.geometry = geometry; this.shape = shape; this.directionMode = directionMode;
            this.offset = offset; this.shapeScale = shapeScale; this.radius = radius;
            this.innerRadius = innerRadius; this.length = length; this.coneDegrees = coneDegrees;
            this.speedMin = speedMin; this.speedMax = speedMax; this.lifetimeMin = lifetimeMin;
            this.lifetimeMax = lifetimeMax; this.gravity = gravity; this.drag = drag;
            this.turbulence = turbulence; this.vortex = vortex; this.vortexPull = vortexPull;
            this.rotationMin = rotationMin;
            this.rotationMax = rotationMax; this.spinMin = spinMin;
            this.spinMax = spinMax; this.size = size; this.sizeVariation = sizeVariation;
            this.alpha = alpha; this.colorStart = colorStart; this.colorEnd = colorEnd;
            this.colorVariation = colorVariation; this.material = material;
            this.followOrigin = followOrigin; this.alignToSpawnDirection = alignToSpawnDirection;
            this.collisionMode = collisionMode; this.collisionResponse = collisionResponse;
            this.collisionPadding = collisionPadding; this.collisionDeformation = collisionDeformation;
            this.collisionProbeRadius = collisionProbeRadius;
            this.collisionRestitution = collisionRestitution;
            this.collisionSpread = collisionSpread; this.collisionLift = collisionLift;
            this.atlasColumns = atlasColumns;
            this.atlasRows = atlasRows; this.frameCount = frameCount; this.ringSegments = ringSegments;
            this.ringThickness = ringThickness; this.arcDegrees = arcDegrees;
            this.waveEdge = waveEdge; this.waveRoll = waveRoll; this.waveLayFlat = waveLayFlat;
            this.streakLength = streakLength;
            this.lightningJitter = lightningJitter; this.lightningBranches = lightningBranches;
            this.lightningBranchLength = lightningBranchLength; this.lightningCore = lightningCore;
            this.lightningLeader = lightningLeader;
            this.lightningTopologyTicks = lightningTopologyTicks;
            this.fireCloudFrontScale = fireCloudFrontScale;
            this.trailPoints = trailPoints; this.trailTaper = trailTaper;
            this.trailMinDistance = trailMinDistance; this.trailBreakDistance = trailBreakDistance;
            this.sag = sag; this.sagLength = sagLength;
            this.helixTurns = helixTurns; this.helixFlare = helixFlare; this.helixWave = helixWave;
            this.helixCrest = helixCrest; this.waterLobes = waterLobes; this.waterRim = waterRim;
            this.waterCurl = waterCurl;
            this.waterSwirl = waterSwirl; this.waterSeatArc = waterSeatArc;
            this.waterSeatBias = waterSeatBias;
            this.waterTaper = waterTaper; this.waterFlow = waterFlow;
            this.waterFlowTile = waterFlowTile; this.waterBloom = waterBloom; this.waterGlow = waterGlow;
            this.nearFade = nearFade; this.headMouth = headMouth; this.headHorns = headHorns;
            this.collisionFluids = collisionFluids;
            this.collisionImpact = collisionImpact;
            this.collisionImpactWater = collisionImpactWater;
            this.collisionImpactInterval = collisionImpactInterval;
            // Per-particle vertex estimate for each geometry, checked against the per-effect budget.
            int vertexCost = switch (geometry) {
                case BILLBOARD, DIRECTIONAL_BILLBOARD, STREAK, TAPERED_STREAK -> 4;
                case CROSS -> 8;
                case CUBE -> 24;
                case RING -> ringSegments * 4;
                // A positive edge doubles the per-segment quads: 20 segments cost 80 without an
                // edge and 160 with one.
                case WIND_GUST -> ringSegments * (waveEdge > 0f ? 8 : 4);
                case SHOCK_WAVE -> ringSegments * (waveEdge > 0f ? 8 : 4);
                case SPIRAL_VORTEX -> ringSegments * Math.max(1,
                    Mth.m_14045_(Math.round(waterLobes), 1, 12)) * 8;
                // lobes is rounded and held to at least 1: 20 segments with 3 lobes cost 20*3*4 =
                // 240 at crest 0 and 480 with any positive crest.
                case CHAKRA_ORBITS -> ringSegments * Math.max(1, Math.round(waterLobes)) * (helixCrest > 0f ? 8 : 4);
                case FUTON_SHURIKEN -> ringSegments * 4 * 36;
                case CHAKRA_SPHERE -> ringSegments * Math.max(3, ringSegments / 2) * 4;
                case IMPACT_DOME -> ringSegments * Math.max(3, ringSegments / 4) * 4;
                // With 20 segments and the fallback of 2 branches: 20*12 + 2*10*12 = 480.
                case LIGHTNING_BOLT -> ringSegments * 12
                    + lightningBranches * Math.max(3, ringSegments / 2) * 12;
                // The fallback of 8 points gives 28, the maximum of 16 gives 60.
                case TRAIL -> (trailPoints - 1) * 4;
                case FLAME -> ringSegments * 16;
                case FIRE_WISP -> ringSegments * 8;
                case FIRE_VOLUME -> ringSegments * 8 * 4;
                case FIRE_CLOUD -> ringSegments * (ringSegments + 4) * 4;
                case WATER_HELIX -> ringSegments * (helixCrest > 0f ? 8 : 4);
                case WATER_LANCE -> ringSegments * ringSegments * 4;
                case WATER_RIBBON -> ringSegments * 4;
                // Fixed cost, independent of segments.
                case WATER_DRAGON_HEAD -> 2568;
            };
            // Extra per-particle cost for the bouncing and flowing responses; a 20-segment
            // fire_cloud with BOUNCE costs 1920 + 960 = 2880.
            if (collisionResponse == CollisionResponse.BOUNCE
                || collisionResponse == CollisionResponse.SURFACE_FLOW) vertexCost += ringSegments * 12 * 4;
            this.estimatedVertexCost = vertexCost;
        }

        /**
         * Reads the emitter block by block (timing, shape, motion, appearance, material,
         * collision, atlas, geometry_settings), then applies the geometry-specific rules. Each
         * nested block is read from an empty object when absent, so its fallbacks are
         * range-checked too; effectDuration is the parent's already validated duration.
         */
        static Emitter parse(String path, JsonObject object, int effectDuration) {
            rejectUnknown(object, path, Set.of("name", "start", "duration", "burst", "rate", "max_particles",
                "geometry", "shape", "speed", "lifetime", "gravity", "drag", "near_fade", "turbulence", "vortex",
                "vortex_pull", "rotation", "spin", "size", "size_variation", "alpha", "color", "color_variation",
                "material", "collision", "follow_origin", "align_to_spawn_direction",
                "atlas", "geometry_settings"));
            String name = GsonHelper.m_13851_(object, "name", "emitter");
            // Length is counted in UTF-16 chars, so 1..64 is measured on the raw string.
            if (name.isBlank() || name.length() > 64) throw new JsonParseException(path + ".name must contain 1..64 non-blank characters");
            // Start and duration are each bounded by the effect duration on their own; their sum
            // is checked below only when duration > 0.
            int start = integer(object, "start", 0, 0, effectDuration);
            int duration = integer(object, "duration", 0, 0, effectDuration);
            int burst = integer(object, "burst", 0, 0, 4096);
            float rate = number(object, "rate", 0f, 0f, 1024f);
            // A burst-only emitter with rate 0 may keep duration 0; an emitter with a rate needs a
            // spawn window.
            if (burst == 0 && rate == 0f) throw new JsonParseException(path + " must define a positive burst or rate");
            if (rate > 0f && duration == 0) throw new JsonParseException(path + ".duration must be positive when rate is used");
            // Example: effect duration 20 with start 15 and duration 10 gives 25 and throws; start
            // 15 with duration 5 is accepted.
            if (duration > 0 && start + duration > effectDuration) {
                throw new JsonParseException(path + " exceeds the parent effect duration");
            }
            // A single emitter above 4096 passes here but can never pass the effect-wide particle
            // sum in the constructor.
            int maxParticles = integer(object, "max_particles", 2048, 1, 8192);
            Geometry geometry = Geometry.parse(GsonHelper.m_13851_(object, "geometry", "billboard"), path + ".geometry");

            // A missing block becomes an empty object so the same unknown-key and fallback checks
            // apply.
            JsonObject shapeObject = object.has("shape") ? requireObject(object.get("shape"), path + ".shape") : new JsonObject();
            rejectUnknown(shapeObject, path + ".shape", Set.of("type", "offset", "scale", "radius", "inner_radius",
                "length", "angle", "direction"));
            SpawnShape shape = SpawnShape.parse(GsonHelper.m_13851_(shapeObject, "type", "point"), path + ".shape.type");
            Vec3 offset = vector(shapeObject.get("offset"), path + ".shape.offset", Vec3.f_82478_);
            Vec3 shapeScale = positiveVector(shapeObject.get("scale"), path + ".shape.scale", new Vec3(1.0, 1.0, 1.0), 0.05, 8.0);
            float radius = number(shapeObject, "radius", 0f, 0f, 128f);
            // The upper bound is the radius just read, so with radius left at 0 any positive
            // inner_radius is rejected.
            float innerRadius = number(shapeObject, "inner_radius", 0f, 0f, radius);
            float length = number(shapeObject, "length", 0f, 0f, 256f);
            float coneDegrees = number(shapeObject, "angle", 20f, 0f, 180f);
            DirectionMode direction = DirectionMode.parse(GsonHelper.m_13851_(shapeObject, "direction", "forward"), path + ".shape.direction");

            // range() fallbacks: speed 0, lifetime 20 with a minimum of 1, rotation and spin 0 and
            // allowed down to -3600.
            float[] speed = range(object.get("speed"), path + ".speed", 0f, 0f, 32f);
            float[] lifetime = range(object.get("lifetime"), path + ".lifetime", 20f, 1f, 600f);
            float[] rotation = range(object.get("rotation"), path + ".rotation", 0f, -3600f, 3600f);
            float[] spin = range(object.get("spin"), path + ".spin", 0f, -3600f, 3600f);
            NydoCurve size = NydoCurve.parse(object.get("size"), path + ".size", 1f, 0f, 128f);
            float sizeVariation = number(object, "size_variation", 0f, 0f, 0.75f);
            NydoCurve alpha = NydoCurve.parse(object.get("alpha"), path + ".alpha", 1f, 0f, 1f);
            JsonObject colors = object.has("color") ? requireObject(object.get("color"), path + ".color") : new JsonObject();
            rejectUnknown(colors, path + ".color", Set.of("start", "end"));
            // Both ends fall back to '#FFFFFFFF', opaque white.
            int colorStart = color(GsonHelper.m_13851_(colors, "start", "#FFFFFFFF"), path + ".color.start");
            int colorEnd = color(GsonHelper.m_13851_(colors, "end", "#FFFFFFFF"), path + ".color.end");
            float colorVariation = number(object, "color_variation", 0f, 0f, 0.45f);
            JsonObject materialObject = object.has("material") ? requireObject(object.get("material"), path + ".material")
                : new JsonObject();
            Material material = Material.parse(path + ".material", materialObject);
            JsonObject collisionObject = object.has("collision") ? requireObject(object.get("collision"), path + ".collision") : new JsonObject();
            rejectUnknown(collisionObject, path + ".collision", Set.of("mode", "response", "padding", "deformation",
                "probe_radius", "restitution", "spread", "lift", "fluids", "impact_effect",
                "impact_water_effect", "impact_interval"));
            CollisionMode collisionMode = CollisionMode.parse(GsonHelper.m_13851_(collisionObject, "mode", "none"), path + ".collision.mode");
            CollisionResponse collisionResponse = CollisionResponse.parse(
                GsonHelper.m_13851_(collisionObject, "response", "clip"), path + ".collision.response");
            float collisionPadding = number(collisionObject, "padding", 0.08f, 0f, 4f);
            float collisionDeformation = number(collisionObject, "deformation", 0f, 0f, 2f);
            float collisionProbeRadius = number(collisionObject, "probe_radius", 0f, 0f, 16f);
            float collisionRestitution = number(collisionObject, "restitution", 0.35f, 0f, 1f);
            float collisionSpread = number(collisionObject, "spread", 1f, 0f, 4f);
            // near_fade belongs to the emitter object, not the collision block, despite its place
            // among the collision reads.
            float nearFade = number(object, "near_fade", 0f, 0f, 16f);
            float collisionLift = number(collisionObject, "lift", 0.28f, 0f, 2f);
            FluidCollision collisionFluids = FluidCollision.parse(
                GsonHelper.m_13851_(collisionObject, "fluids", "ignore"), path + ".collision.fluids");
            // null when absent; a non-null id is later restricted to world collision on
            // directional volume geometries.
            ResourceLocation collisionImpact = optionalId(collisionObject, "impact_effect", path + ".collision.impact_effect");
            ResourceLocation collisionImpactWater = optionalId(collisionObject,
                "impact_water_effect", path + ".collision.impact_water_effect");
            int collisionImpactInterval = integer(collisionObject, "impact_interval", 6, 1, 200);
            float vortex = number(object, "vortex", 0f, 0f, 8f);
            float vortexPull = number(object, "vortex_pull", 0f, -4f, 4f);
            boolean followOrigin = bool(object, "follow_origin", false);
            boolean alignToSpawnDirection = bool(object, "align_to_spawn_direction", false);
            if (alignToSpawnDirection && geometry != Geometry.LIGHTNING_BOLT) {
                throw new JsonParseException(path + ".align_to_spawn_direction requires geometry='lightning_bolt'");
            }
            // These volume geometries may use world collision with any response, sag and impact
            // effects.
            boolean directionalCollisionGeometry = geometry == Geometry.FLAME || geometry == Geometry.FIRE_VOLUME
                || geometry == Geometry.FIRE_CLOUD || geometry == Geometry.WATER_HELIX
                || geometry == Geometry.WATER_LANCE || geometry == Geometry.WATER_RIBBON
                || geometry == Geometry.WATER_DRAGON_HEAD;
            // Sprites qualify for world collision only with the CLIP response, which is also the
            // response fallback.
            boolean spriteClip = (geometry == Geometry.BILLBOARD || geometry == Geometry.DIRECTIONAL_BILLBOARD
                || geometry == Geometry.STREAK || geometry == Geometry.TAPERED_STREAK)
                && collisionResponse == CollisionResponse.CLIP;
            // Example: a 'cube' with mode 'world' fails; a 'billboard' with mode 'world' and the
            // clip fallback passes.
            if (collisionMode == CollisionMode.WORLD && !directionalCollisionGeometry && !spriteClip) {
                throw new JsonParseException(path + ".collision.mode='world' requires a directional volume "
                    + "geometry or a billboard/streak with response 'clip'");
            }
            if (collisionMode == CollisionMode.NONE
                && (collisionResponse == CollisionResponse.IMPACT
                    || collisionResponse == CollisionResponse.BOUNCE
                    || collisionResponse == CollisionResponse.SURFACE_FLOW)) {
                throw new JsonParseException(path + ".collision impact/bounce/surface_flow responses "
                    + "require collision.mode='world'");
            }
            // Since fire_cloud is a directional volume, these responses end up needing all of:
            // mode world, geometry fire_cloud, shape point and follow_origin true.
            if ((collisionResponse == CollisionResponse.IMPACT
                    || collisionResponse == CollisionResponse.BOUNCE
                    || collisionResponse == CollisionResponse.SURFACE_FLOW)
                    && (geometry != Geometry.FIRE_CLOUD || shape != SpawnShape.POINT
                        || !followOrigin)) {
                throw new JsonParseException(path + ".collision impact/bounce/surface_flow responses require "
                    + "a follow_origin point fire_cloud");
            }

            JsonObject atlas = object.has("atlas") ? requireObject(object.get("atlas"), path + ".atlas") : new JsonObject();
            rejectUnknown(atlas, path + ".atlas", Set.of("columns", "rows", "frames"));
            int columns = integer(atlas, "columns", 1, 1, 32);
            int rows = integer(atlas, "rows", 1, 1, 32);
            // Example: columns 4 and rows 2 allow frames 1..8; the fallback of 1 always fits.
            int frames = integer(atlas, "frames", 1, 1, columns * rows);
            JsonObject geometryObject = object.has("geometry_settings")
                ? requireObject(object.get("geometry_settings"), path + ".geometry_settings") : new JsonObject();
            rejectUnknown(geometryObject, path + ".geometry_settings", Set.of("segments", "thickness",
                "arc_degrees", "edge", "roll", "lay_flat", "length", "front_scale", "sag", "turns",
                "flare", "wave", "crest", "lobes", "rim", "curl", "swirl", "seat_arc", "seat_bias",
                "sag_length", "taper", "flow", "flow_tile", "bloom", "glow", "mouth", "horns",
                "trail_points", "trail_taper",
                "trail_min_distance", "trail_break_distance", "jitter", "branches", "branch_length",
                "core", "leader", "topology_ticks"));
            // Every setting is read and range-checked before the per-geometry rules below, so an
            // out-of-range value reports a range error even on a geometry that would reject the
            // key anyway.
            int segments = integer(geometryObject, "segments", 20, 3, 64);
            float thickness = number(geometryObject, "thickness", 0.08f, 0.005f, 4f);
            float arc = number(geometryObject, "arc_degrees", 360f, 1f, 360f);
            float waveEdge = number(geometryObject, "edge", 0f, 0f, 1f);
            // Degrees to radians.
            float waveRoll = number(geometryObject, "roll", 0f, -90f, 90f) * 0.017453292f;
            boolean waveLayFlat = bool(geometryObject, "lay_flat", false);
            float streakLength = number(geometryObject, "length", 1.5f, 0.01f, 192f);
            float lightningJitter = number(geometryObject, "jitter", 0.16f, 0f, 1.5f);
            int lightningBranches = integer(geometryObject, "branches", 2, 0, 8);
            float lightningBranchLength = number(geometryObject, "branch_length", 0.42f, 0.05f, 1f);
            float lightningCore = number(geometryObject, "core", 0.92f, 0f, 1f);
            float lightningLeader = number(geometryObject, "leader", 0f, 0f, 0.9f);
            int lightningTopologyTicks = integer(geometryObject, "topology_ticks", 3, 1, 20);
            float fireCloudFrontScale = number(geometryObject, "front_scale", 1f, 0.25f, 4f);
            float sag = number(geometryObject, "sag", 0f, 0f, 4f);
            // The fallback is the streakLength just read, so sag_length follows 'length' unless
            // written itself.
            float sagLength = number(geometryObject, "sag_length", streakLength, 0.01f, 192f);
            float helixTurns = number(geometryObject, "turns", 1.4f, -8f, 8f);
            float helixFlare = number(geometryObject, "flare", 2.2f, 0.25f, 8f);
            float helixWave = number(geometryObject, "wave", 0f, 0f, 1f);
            float helixCrest = number(geometryObject, "crest", 0f, 0f, 1f);
            float waterLobes = number(geometryObject, "lobes", 0f, 0f, 16f);
            float waterRim = number(geometryObject, "rim", 0f, 0f, 1f);
            float waterCurl = number(geometryObject, "curl", 0f, -6f, 6f);
            float waterSwirl = number(geometryObject, "swirl", 0f, -6f, 6f);
            float waterSeatArc = number(geometryObject, "seat_arc", 6.2831855f, 0f, 6.2831855f);
            float waterSeatBias = number(geometryObject, "seat_bias", 0f, -3.1415927f, 3.1415927f);
            float waterTaper = number(geometryObject, "taper", 0f, 0f, 1f);
            float waterFlow = number(geometryObject, "flow", 0f, -8f, 8f);
            float waterFlowTile = number(geometryObject, "flow_tile", 1f, 0.25f, 8f);
            float waterBloom = number(geometryObject, "bloom", 1f, 0.25f, 4f);
            float waterGlow = number(geometryObject, "glow", 0f, 0f, 1f);
            float headMouth = number(geometryObject, "mouth", 0f, 0f, 1f);
            float headHorns = number(geometryObject, "horns", 0f, 0f, 2f);
            int trailPoints = integer(geometryObject, "trail_points", 8, 2, 16);
            float trailTaper = number(geometryObject, "trail_taper", 1.25f, 0f, 4f);
            float trailMinDistance = number(geometryObject, "trail_min_distance", 0.08f, 0.005f, 8f);
            float trailBreakDistance = number(geometryObject, "trail_break_distance", 6f, 0.05f, 128f);
            // Most rules below test key presence, not value: writing a setting at its own fallback
            // on a disallowed geometry still throws.
            if (geometry != Geometry.TRAIL && (geometryObject.has("trail_points") || geometryObject.has("trail_taper")
                    || geometryObject.has("trail_min_distance") || geometryObject.has("trail_break_distance"))) {
                throw new JsonParseException(path + ".geometry_settings trail options require geometry='trail'");
            }
            if (geometry != Geometry.FIRE_CLOUD && geometryObject.has("front_scale")) {
                throw new JsonParseException(path + ".geometry_settings.front_scale requires geometry='fire_cloud'");
            }
            if (geometry != Geometry.LIGHTNING_BOLT && (geometryObject.has("jitter")
                    || geometryObject.has("branches") || geometryObject.has("branch_length")
                    || geometryObject.has("core") || geometryObject.has("leader")
                    || geometryObject.has("topology_ticks"))) {
                throw new JsonParseException(path + ".geometry_settings lightning options require "
                    + "geometry='lightning_bolt'");
            }
            // Triggers on vortex > 0 or any non-zero vortex_pull when these four volumes also use
            // follow_origin.
            if ((vortex > 0f || vortexPull != 0f) && followOrigin && (geometry == Geometry.FIRE_CLOUD
                    || geometry == Geometry.WATER_LANCE || geometry == Geometry.WATER_HELIX
                    || geometry == Geometry.WATER_RIBBON)) {
                throw new JsonParseException(path + " vortex has no effect on a follow_origin volume mesh");
            }
            if (geometry != Geometry.SHOCK_WAVE && geometry != Geometry.WIND_GUST
                    && (geometryObject.has("edge") || geometryObject.has("roll")
                        || geometryObject.has("lay_flat"))) {
                throw new JsonParseException(path + ".geometry_settings edge/roll/lay_flat require "
                    + "geometry='shock_wave' or 'wind_gust'");
            }
            if (geometry != Geometry.WATER_HELIX && geometry != Geometry.SPIRAL_VORTEX
                    && geometry != Geometry.WIND_GUST && geometryObject.has("turns")) {
                throw new JsonParseException(path + ".geometry_settings.turns requires geometry="
                    + "'water_helix', 'spiral_vortex' or 'wind_gust'");
            }
            if (geometry != Geometry.WATER_HELIX && geometry != Geometry.SHOCK_WAVE
                    && geometry != Geometry.SPIRAL_VORTEX && geometry != Geometry.FUTON_SHURIKEN
                    && geometry != Geometry.CHAKRA_ORBITS && geometry != Geometry.WIND_GUST
                    && geometryObject.has("crest")) {
                throw new JsonParseException(path + ".geometry_settings.crest requires geometry="
                    + "'water_helix', 'shock_wave', 'spiral_vortex', 'futon_shuriken', "
                    + "'chakra_orbits' or 'wind_gust'");
            }
            // The four water volumes share permission for flare and bloom, and are among the
            // geometries allowed flow, glow and wave.
            boolean waterVolume = geometry == Geometry.WATER_HELIX || geometry == Geometry.WATER_LANCE
                || geometry == Geometry.WATER_RIBBON || geometry == Geometry.WATER_DRAGON_HEAD;
            if (!waterVolume && (geometryObject.has("flare") || geometryObject.has("bloom"))) {
                throw new JsonParseException(path + ".geometry_settings flare/bloom require a water volume "
                    + "geometry");
            }
            if (!waterVolume && geometry != Geometry.CHAKRA_SPHERE && geometry != Geometry.CHAKRA_ORBITS
                    && geometry != Geometry.WIND_GUST
                    && (geometryObject.has("flow") || geometryObject.has("flow_tile")
                        || geometryObject.has("glow"))) {
                throw new JsonParseException(path + ".geometry_settings flow/glow require a flowing surface "
                    + "geometry");
            }
            if (!waterVolume && geometry != Geometry.SHOCK_WAVE && geometry != Geometry.SPIRAL_VORTEX
                    && geometry != Geometry.CHAKRA_SPHERE && geometry != Geometry.CHAKRA_ORBITS
                    && geometryObject.has("wave")) {
                throw new JsonParseException(path + ".geometry_settings.wave requires a water volume "
                    + "geometry, 'shock_wave', 'spiral_vortex' or 'chakra_sphere'");
            }
            if (geometry != Geometry.WATER_LANCE && geometry != Geometry.SHOCK_WAVE
                    && geometry != Geometry.SPIRAL_VORTEX && geometry != Geometry.CHAKRA_SPHERE
                    && geometry != Geometry.CHAKRA_ORBITS && geometryObject.has("lobes")) {
                throw new JsonParseException(path + ".geometry_settings.lobes requires geometry="
                    + "'water_lance', 'shock_wave', 'spiral_vortex' or 'chakra_sphere'");
            }
            if (geometry != Geometry.WATER_LANCE && geometry != Geometry.WIND_GUST
                    && geometryObject.has("taper")) {
                throw new JsonParseException(path + ".geometry_settings.taper requires geometry="
                    + "'water_lance' or 'wind_gust'");
            }
            // Geometries allowed the 'rim' setting.
            boolean inkedGeometry = geometry == Geometry.WATER_LANCE || geometry == Geometry.WATER_RIBBON
                || geometry == Geometry.WATER_DRAGON_HEAD || geometry == Geometry.CHAKRA_SPHERE
                || geometry == Geometry.CHAKRA_ORBITS || geometry == Geometry.SPIRAL_VORTEX
                || geometry == Geometry.FUTON_SHURIKEN;
            if (!inkedGeometry && geometryObject.has("rim")) {
                throw new JsonParseException(path + ".geometry_settings rim requires an inked water "
                    + "geometry");
            }
            if (geometry != Geometry.WATER_RIBBON && geometryObject.has("curl")) {
                throw new JsonParseException(path + ".geometry_settings.curl requires geometry="
                    + "'water_ribbon'");
            }
            if (geometry != Geometry.WATER_RIBBON && geometry != Geometry.CHAKRA_SPHERE
                    && geometry != Geometry.CHAKRA_ORBITS && geometryObject.has("swirl")) {
                throw new JsonParseException(path + ".geometry_settings.swirl requires geometry="
                    + "'water_ribbon', 'chakra_sphere' or 'chakra_orbits'");
            }
            // sag is checked by value, unlike the presence checks around it, so an explicit sag of
            // 0 is accepted on any geometry.
            if (sag > 0f && !directionalCollisionGeometry && !sagPositionedGeometry(geometry)) {
                throw new JsonParseException(path + ".geometry_settings.sag requires a directional volume "
                    + "or a sprite");
            }
            // fluids is tested by presence, so even an explicit 'ignore' needs collision mode
            // world.
            if (collisionMode != CollisionMode.WORLD && (collisionImpact != null || collisionImpactWater != null
                    || collisionObject.has("fluids"))) {
                throw new JsonParseException(path + ".collision impact/fluid options require "
                    + "collision.mode='world'");
            }
            // Checked after the world-mode rule, so an impact effect on a non-volume geometry with
            // mode none reports the mode error first.
            if ((collisionImpact != null || collisionImpactWater != null)
                    && !directionalCollisionGeometry) {
                throw new JsonParseException(path + ".collision impact effects require a directional volume "
                    + "geometry");
            }
            // Only TRAIL compares the two; the fallbacks 6 and 0.08 satisfy it.
            if (geometry == Geometry.TRAIL && trailBreakDistance <= trailMinDistance) {
                throw new JsonParseException(path + ".geometry_settings.trail_break_distance must exceed "
                    + "trail_min_distance");
            }
            // gravity, drag and turbulence are read inside this call, after every other check, so
            // their range errors surface last.
            return new Emitter(name, start, duration, burst, rate, maxParticles, geometry, shape, direction,
                offset, shapeScale, radius, innerRadius, length, coneDegrees, speed[0], speed[1], lifetime[0], lifetime[1],
                number(object, "gravity", 0f, -10f, 10f), number(object, "drag", 0.98f, 0f, 1f),
                number(object, "turbulence", 0f, 0f, 4f), vortex, vortexPull, rotation[0], rotation[1], spin[0], spin[1],
                size, sizeVariation, alpha, colorStart, colorEnd, colorVariation, material,
                followOrigin, alignToSpawnDirection, collisionMode, collisionResponse, collisionPadding,
                collisionDeformation, collisionProbeRadius, collisionRestitution, collisionSpread,
                collisionLift, columns, rows, frames, segments, thickness, arc, waveEdge,
                waveRoll, waveLayFlat, streakLength, lightningJitter, lightningBranches,
                lightningBranchLength, lightningCore, lightningLeader, lightningTopologyTicks,
                fireCloudFrontScale, trailPoints, trailTaper, trailMinDistance, trailBreakDistance,
                sag, sagLength, helixTurns, helixFlare, helixWave, helixCrest, waterLobes,
                waterRim, waterCurl, waterSwirl, waterSeatArc, waterSeatBias, waterTaper,
                waterFlow, waterFlowTile, waterBloom, waterGlow, nearFade, headMouth, headHorns,
                collisionFluids, collisionImpact, collisionImpactWater, collisionImpactInterval);
        }
    }

    /**
     * Also rejects a missing element (null), so callers test optional blocks with has() before
     * calling.
     */
    private static JsonObject requireObject(JsonElement element, String path) {
        if (element == null || !element.isJsonObject()) throw new JsonParseException(path + " must be a JSON object");
        return element.getAsJsonObject();
    }

    /**
     * Throws at the first key outside allowed, in the object's key iteration order.
     */
    private static void rejectUnknown(JsonObject object, String path, Set<String> allowed) {
        for (String key : object.keySet()) {
            if (!allowed.contains(key)) throw new JsonParseException(path + " contains unknown key '" + key + "'");
        }
    }

    /**
     * The range test applies to whatever value comes back, fallback included.
     */
    private static int integer(JsonObject object, String key, int fallback, int min, int max) {
        int value = GsonHelper.m_13824_(object, key, fallback);
        if (value < min || value > max) throw new JsonParseException(key + " must be inside [" + min + "," + max + "]");
        return value;
    }

    /**
     * Float.isFinite is needed because NaN fails both the < and > comparisons and would otherwise
     * pass the range test.
     */
    private static float number(JsonObject object, String key, float fallback, float min, float max) {
        float value = GsonHelper.m_13820_(object, key, fallback);
        if (!Float.isFinite(value) || value < min || value > max) {
            throw new JsonParseException(key + " must be finite and inside [" + min + "," + max + "]");
        }
        return value;
    }

    private static boolean bool(JsonObject object, String key, boolean fallback) {
        return GsonHelper.m_13855_(object, key, fallback);
    }

    /**
     * Returns null for an absent key; a string that yields no id becomes a JsonParseException
     * carrying the path.
     */
    private static ResourceLocation optionalId(JsonObject object, String key, String path) {
        if (!object.has(key)) return null;
        String value = GsonHelper.m_13906_(object, key);
        ResourceLocation id = ResourceLocation.m_135820_(value);
        if (id == null) throw new JsonParseException(path + " is not a ResourceLocation: " + value);
        return id;
    }

    /**
     * Absent or JSON null yields the fallback; anything else must be an array of exactly three
     * elements with finite values, such as [0, 1.5, 0].
     */
    private static Vec3 vector(JsonElement element, String path, Vec3 fallback) {
        if (element == null || element.isJsonNull()) return fallback;
        if (!element.isJsonArray() || element.getAsJsonArray().size() != 3) {
            throw new JsonParseException(path + " must be [x,y,z]");
        }
        JsonArray array = element.getAsJsonArray();
        double x = array.get(0).getAsDouble();
        double y = array.get(1).getAsDouble();
        double z = array.get(2).getAsDouble();
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
            throw new JsonParseException(path + " values must be finite");
        }
        return new Vec3(x, y, z);
    }

    private static Vec3 positiveVector(JsonElement element, String path, Vec3 fallback, double minimum,
                                       double maximum) {
        // The fallback also goes through the bounds, so callers pass one inside them; (1,1,1) lies
        // inside 0.05..8.
        Vec3 value = vector(element, path, fallback);
        if (value.f_82479_ < minimum || value.f_82479_ > maximum || value.f_82480_ < minimum
                || value.f_82480_ > maximum || value.f_82481_ < minimum || value.f_82481_ > maximum) {
            throw new JsonParseException(path + " values must be inside [" + minimum + "," + maximum + "]");
        }
        return value;
    }

    /**
     * Accepts a single number, returned as [v, v], or an ordered two-element array: lifetime [10,
     * 30] gives min 10 and max 30, while [30, 10] throws. A missing or null element gives
     * [fallback, fallback] without a range check.
     */
    private static float[] range(JsonElement element, String path, float fallback, float min, float max) {
        if (element == null || element.isJsonNull()) return new float[] {fallback, fallback};
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
            float value = element.getAsFloat();
            checkRange(value, min, max, path);
            return new float[] {value, value};
        }
        if (element.isJsonArray() && element.getAsJsonArray().size() == 2) {
            float first = element.getAsJsonArray().get(0).getAsFloat();
            float second = element.getAsJsonArray().get(1).getAsFloat();
            checkRange(first, min, max, path + "[0]");
            checkRange(second, min, max, path + "[1]");
            if (first > second) throw new JsonParseException(path + " minimum exceeds maximum");
            return new float[] {first, second};
        }
        throw new JsonParseException(path + " must be a number or [min,max]");
    }

    /**
     * Shared by both range() forms; the isFinite test is needed for the same NaN reason as in
     * number().
     */
    private static void checkRange(float value, float min, float max, String path) {
        if (!Float.isFinite(value) || value < min || value > max) {
            throw new JsonParseException(path + " must be finite and inside [" + min + "," + max + "]");
        }
    }

    /**
     * Accepts an optional '#' and then 6 or 8 hex digits. Six digits get alpha 0xFF, so '#FF8800'
     * becomes 0xFFFF8800; eight are read as AARRGGBB, so '#80FF0000' keeps alpha 0x80.
     */
    private static int color(String text, String path) {
        String value = text.startsWith("#") ? text.substring(1) : text;
        long parsed;
        try {
            // The length test throws NumberFormatException inside the try so it reaches the same
            // catch as a parse failure: 'FFF' parses to 0xFFF yet is rejected.
            parsed = Long.parseUnsignedLong(value, 16);
            if (value.length() == 6) parsed |= 0xFF_000000L;
            if (value.length() != 6 && value.length() != 8) throw new NumberFormatException();
        } catch (NumberFormatException exception) {
            throw new JsonParseException(path + " must be #RRGGBB or #AARRGGBB");
        }
        // Narrowing keeps the low 32 bits, so alpha lands in the top byte and any color with alpha
        // 0x80 or more becomes a negative int.
        return (int)parsed;
    }

    /**
     * Upper-casing with Locale.ROOT keeps the mapping independent of the default locale, so
     * 'lightning_bolt' matches LIGHTNING_BOLT everywhere; an unmatched name is reported with its
     * JSON path.
     */
    private static <E extends Enum<E>> E enumValue(Class<E> type, String value, String path) {
        try { return Enum.valueOf(type, value.toUpperCase(Locale.ROOT)); }
        catch (IllegalArgumentException exception) {
            throw new JsonParseException(path + " has unknown value '" + value + "'");
        }
    }
}
