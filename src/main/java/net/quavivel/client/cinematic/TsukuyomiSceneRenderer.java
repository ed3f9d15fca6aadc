/*
 * Runs the Tsukuyomi scene in three phases bound to the scene context. open() builds eight seeded
 * ripple sources. tick() places the victim proxy at the origin and six caster clones on a ring,
 * rebuilding the set of placed keys each tick. renderLevel() draws the plane, ripples and sky in
 * coordinates local to the origin. colorGrade() supplies the camera grade, and close() empties the
 * per-scene state.
 */
package net.quavivel.client.cinematic;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.quavivel.vfx.cameracolor.CameraColorProfile;
import net.quavivel.vfx.infiniteplane.InfinitePlaneVfx;
import net.quavivel.vfx.sky.SkySpriteProfile;
import net.quavivel.vfx.sky.SkySpriteVfx;
import net.quavivel.vfx.waterplane.WaterRippleVfx;

/**
 * The Tsukuyomi world: an endless still sea under a red moon and drifting clouds, the victim
 * staged at the scene origin and the caster's clones standing in a ring around it. Without a
 * shader pack the actors take the inverted executioner/victim palettes and the vanilla moon and
 * cloud textures.
 */
final class TsukuyomiSceneRenderer implements NydoCinematicSceneRegistry.Renderer {
    static final ResourceLocation VANILLA_MOON_TEXTURE =
            new ResourceLocation("minecraft", "textures/environment/moon_phases.png");
    /**
     * Also used by the Shisui genjutsu renderer for its clouds.
     */
    static final ResourceLocation VANILLA_CLOUD_TEXTURE =
            new ResourceLocation("minecraft", "textures/environment/clouds.png");

    /** Caster clones in the ring around the victim. */
    private static final int CLONES = 6;
    private static final double CLONE_RING_RADIUS = 4.5D;
    private static final int RIPPLES = 8;

    /**
     * Empty before open() and after close().
     */
    private WaterRippleVfx.Source[] ripples = new WaterRippleVfx.Source[0];
    /** Keys of the scene actors placed on the last tick. */
    private final Set<String> placedActors = new HashSet<>();

    /** Ripples spread from where the clones stand, each starting at a seeded time. */
    @Override
    public void open(NydoCinematicSceneRegistry.Context context) {
        // Seeding from both the context seed and the track seed gives the same ripple layout and
        // timing every time the same scene plays.
        Random random = new Random(context.seed() ^ context.track().seed());
        ripples = new WaterRippleVfx.Source[RIPPLES];
        for (int i = 0; i < RIPPLES; i++) {
            // Ripples sit at 45-degree steps on the clone ring's radius: source 2 is at angle
            // pi/2, giving x = 0 and z = 4.5.
            double angle = Math.PI * 2.0D * i / RIPPLES;
            float x = (float) (Math.cos(angle) * CLONE_RING_RADIUS);
            float z = (float) (Math.sin(angle) * CLONE_RING_RADIUS);
            // The seeded draws give the third argument 0 to 39, the fourth 60 to 99 and the fifth
            // 0.6 up to 1.0.
            ripples[i] = WaterRippleVfx.Source.oneShot(x, z, random.nextInt(40), 60.0F + random.nextInt(40), 0.6F + random.nextFloat() * 0.4F);
        }
        placedActors.clear();
    }

    @Override
    public void tick(NydoCinematicSceneRegistry.Context context) {
        // Rebuilt each tick, so retainOnly below receives just the keys placed on this tick.
        placedActors.clear();
        Vec3 origin = context.origin();
        int remaining = context.remainingTicks();
        boolean invert = NydoCinematicShaderMaterials.tsukuyomiNeedsPaletteInversion();
        // Actors are staged only for roles the track lists.
        if (context.track().roles().contains(NydoCinematicDefinition.ActorRole.TARGET)) {
            Entity victim = context.director().resolveActor(NydoCinematicDefinition.ActorRole.TARGET);
            // Each proxy is placed with the ticks left in the scene; a null result means nothing
            // was placed and its key stays out of the set.
            Entity proxy = NydoCinematicSceneActors.place("tsukuyomi/victim", victim, origin, 0.0F, 0.0F, remaining);
            if (proxy != null) {
                placedActors.add("tsukuyomi/victim");
                NydoCinematicSceneActors.setPalette(proxy, invert
                        ? NydoCinematicSceneActors.Palette.VICTIM_PALE : NydoCinematicSceneActors.Palette.NATURAL);
            }
        }
        if (context.track().roles().contains(NydoCinematicDefinition.ActorRole.CASTER)) {
            Entity caster = context.director().resolveActor(NydoCinematicDefinition.ActorRole.CASTER);
            for (int i = 0; i < CLONES; i++) {
                double angle = Math.PI * 2.0D * i / CLONES;
                // Each clone stands 60 degrees further round than the last: clone 1 is at about
                // (2.25, 0, 3.90) from the origin, with yaw 150.
                Vec3 at = origin.m_82520_(Math.cos(angle) * CLONE_RING_RADIUS, 0.0D, Math.sin(angle) * CLONE_RING_RADIUS);
                // Each clone faces the victim at the centre.
                float yaw = (float) Math.toDegrees(angle) + 90.0F;
                // Keys clone_0 to clone_5 stay the same from tick to tick, so each tick places the
                // same six keys again.
                String key = "tsukuyomi/clone_" + i;
                Entity proxy = NydoCinematicSceneActors.place(key, caster, at, yaw, 0.0F, remaining);
                if (proxy != null) {
                    placedActors.add(key);
                    NydoCinematicSceneActors.hideHeldItems(proxy);
                    NydoCinematicSceneActors.setPalette(proxy, invert
                            ? NydoCinematicSceneActors.Palette.EXECUTIONER_BLACK : NydoCinematicSceneActors.Palette.NATURAL);
                }
            }
        }
        // Only this tick's keys are handed on, so a role that stops resolving leaves its keys out
        // of the set.
        NydoCinematicSceneActors.retainOnly(placedActors);
    }

    /** Drawn once per frame, after entities, in scene-local space centred on the origin. */
    @Override
    public void renderLevel(NydoCinematicSceneRegistry.Context context, RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        // The scene's alpha times the track intensity scales every layer drawn below.
        float strength = context.alpha() * context.track().intensity();
        Vec3 camera = event.getCamera().m_90583_();
        Vec3 localCamera = camera.m_82546_(context.origin());
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        // Translating by the negative camera offset lets each effect draw in coordinates relative
        // to the scene origin.
        pose.m_85837_(-localCamera.f_82479_, -localCamera.f_82480_, -localCamera.f_82481_);
        InfinitePlaneVfx.render(pose, localCamera, NydoCinematicShaderMaterials.tsukuyomiPlane(), strength);
        WaterRippleVfx.render(pose, ripples, NydoCinematicShaderMaterials.tsukuyomiRipples(), context.time(), strength);
        SkySpriteVfx.render(pose, SkySpriteProfile.TSUKUYOMI, NydoCinematicShaderMaterials.tsukuyomiMoon(),
                NydoCinematicShaderMaterials.tsukuyomiClouds(), context.time(), strength, context.track().seed());
        // Pops the pose pushed above; an unbalanced stack would shift everything drawn later in
        // the frame.
        pose.m_85849_();
    }

    @Override
    public CameraColorProfile colorGrade(NydoCinematicSceneRegistry.Context context) {
        // The track's grade setting is turned into a camera colour profile by the shader-material
        // lookup.
        return NydoCinematicShaderMaterials.tsukuyomiGrade(context.track().grade());
    }

    @Override
    public void close() {
        // Drops the per-scene keys and ripples so nothing carries over once the scene ends.
        placedActors.clear();
        ripples = new WaterRippleVfx.Source[0];
    }
}
