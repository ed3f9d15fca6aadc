/*
 * Maps scene ids to Renderer implementations and drives the one named by the active cinematic's
 * scene track. tick, renderLevel and renderOverlay each build a Context from NydoCinematicDirector
 * and skip work when no scene is running; only tick also closes the renderer then. activate opens
 * a renderer once per renderer, id and seed, closing the previous session first. Closing also
 * resets every scene actor, so actor copies live only as long as one renderer session.
 */
package net.quavivel.client.cinematic;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.quavivel.Quavivel;
import net.quavivel.vfx.cameracolor.CameraColorProfile;
import net.quavivel.vfx.cameracolor.CameraColorVfx;

/** Client VFX registry for named scene compositions. */
public final class NydoCinematicSceneRegistry {
    public static final ResourceLocation TSUKUYOMI =
            new ResourceLocation("quavivel", "tsukuyomi");

    public static final ResourceLocation SHISUI =
            new ResourceLocation("quavivel", "shisui");

    /**
     * First registration of an id wins and duplicates throw.
     */
    private static final Map<ResourceLocation, Renderer> RENDERERS = new LinkedHashMap<>();
    private static Renderer activeRenderer;
    private static ResourceLocation activeId;
    /**
     * Long.MIN_VALUE together with a null activeRenderer marks that no session is open.
     */
    private static long activeSeed = Long.MIN_VALUE;

    static {
        // Runs at class load, so both built-in ids are registered before any lookup.
        register(TSUKUYOMI, new TsukuyomiSceneRenderer());
        register(SHISUI, new ShisuiGenjutsuSceneRenderer());
    }

    private NydoCinematicSceneRegistry() {
    }

    public static void register(ResourceLocation id, Renderer renderer) {
        if (id == null || renderer == null) {
            throw new IllegalArgumentException("Scene id/renderer cannot be null");
        }
        Renderer previous = RENDERERS.putIfAbsent(id, renderer);
        if (previous != null) {
            throw new IllegalStateException("Duplicate NYDO cinematic scene " + id);
        }
    }

    /**
     * Distant Horizons isolation is synced before the context check, so it switches off on the
     * first tick after the scene ends; this is the only path that closes an idle renderer.
     */
    public static void tick() {
        NydoDistantHorizonsCinematicCompat.sync(requiresDistantHorizonsIsolation());
        Context context = context(0.0F);
        if (context == null) {
            closeActiveRenderer();
            return;
        }
        activate(context);
        activeRenderer.tick(context);
    }

    public static void renderLevel(RenderLevelStageEvent event) {
        Context context = context(event.getPartialTick());
        if (context == null) {
            return;
        }
        activate(context);
        activeRenderer.renderLevel(context, event);
    }

    public static void renderOverlay(GuiGraphics graphics, float partialTick, int width, int height) {
        Context context = context(partialTick);
        if (context == null) {
            return;
        }
        activate(context);
        // Grade strength is alpha times track intensity; alpha 0.5 with intensity 0.8 gives 0.4.
        // The grade is drawn before the renderer's own overlay.
        CameraColorVfx.render(
                graphics,
                width,
                height,
                activeRenderer.colorGrade(context),
                context.alpha() * context.track().intensity(),
                context.time()
        );
        activeRenderer.renderOverlay(context, graphics, width, height);
    }

    public static boolean contains(ResourceLocation id) {
        return RENDERERS.containsKey(id);
    }

    public static void reset() {
        NydoDistantHorizonsCinematicCompat.reset();
        closeActiveRenderer();
    }

    /**
     * A failing close is logged and the state is still cleared; actors are reset even when no
     * renderer was open.
     */
    private static void closeActiveRenderer() {
        if (activeRenderer != null) {
            try {
                activeRenderer.close();
            } catch (RuntimeException exception) {
                Quavivel.LOGGER.error("Failed to close NYDO cinematic scene {}", activeId, exception);
            }
        }
        NydoCinematicSceneActors.reset();
        activeRenderer = null;
        activeId = null;
        activeSeed = Long.MIN_VALUE;
    }

    /**
     * True only for the two built-in ids while the director is active with a scene, whether or not
     * the scene is inside its active time.
     */
    private static boolean requiresDistantHorizonsIsolation() {
        NydoCinematicDirector director = NydoCinematicDirector.get();
        NydoCinematicDefinition definition = director.definition();
        if (!director.isActive() || definition == null || definition.scene == null) {
            return false;
        }
        ResourceLocation renderer = definition.scene.renderer();
        return TSUKUYOMI.equals(renderer) || SHISUI.equals(renderer);
    }

    /**
     * Null when the director is inactive, there is no scene, the scene is not active at the
     * elapsed time, there is no origin, or the renderer id is unregistered, which logs a warning
     * on every call. Alpha multiplies the definition and scene envelopes.
     */
    private static Context context(float partialTick) {
        NydoCinematicDirector director = NydoCinematicDirector.get();
        NydoCinematicDefinition definition = director.definition();
        if (!director.isActive() || definition == null || definition.scene == null) {
            return null;
        }
        double time = director.elapsed(partialTick);
        if (!definition.scene.active(time)) {
            return null;
        }
        Vec3 origin = director.sceneOrigin();
        if (origin == null) {
            return null;
        }
        Renderer renderer = RENDERERS.get(definition.scene.renderer());
        if (renderer == null) {
            Quavivel.LOGGER.warn("Missing NYDO scene renderer {} for cinematic {}",
                    definition.scene.renderer(), definition.id);
            return null;
        }
        float alpha = definition.envelope(time) * definition.scene.envelope(time);
        return new Context(director, definition, definition.scene, origin, time,
                alpha, director.seed(), renderer);
    }

    private static void activate(Context context) {
        // A session is kept only for the same renderer instance, id and seed; a new seed for the
        // same cinematic closes and reopens it.
        if (activeRenderer == context.renderer
                && context.track.renderer().equals(activeId)
                && context.seed == activeSeed) {
            return;
        }
        closeActiveRenderer();
        activeRenderer = context.renderer;
        activeId = context.track.renderer();
        activeSeed = context.seed;
        activeRenderer.open(context);
    }

    public record Context(
            NydoCinematicDirector director,
            NydoCinematicDefinition definition,
            NydoCinematicDefinition.SceneTrack track,
            Vec3 origin,
            double time,
            float alpha,
            long seed,
            Renderer renderer
    ) {
        /**
         * Treats time as ticks: durationTicks 100 at time 37.6 gives 63, and any time past the end
         * gives 1.
         */
        public int remainingTicks() {
            return Math.max(1, definition.durationTicks - (int) Math.floor(time));
        }
    }

    /**
     * Only renderLevel must be implemented; the default colour grade is the track's own.
     */
    public interface Renderer {
        default void open(Context context) {
        }

        default void tick(Context context) {
        }

        void renderLevel(Context context, RenderLevelStageEvent event);

        default CameraColorProfile colorGrade(Context context) {
            return context.track().grade();
        }

        default void renderOverlay(Context context, GuiGraphics graphics, int width, int height) {
        }

        default void close() {
        }
    }
}
