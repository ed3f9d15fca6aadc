package net.quavivel.client.cinematic;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.quavivel.vfx.sky.SkySpriteProfile;
import net.quavivel.vfx.sky.SkySpriteVfx;

/**
 * Shisui's genjutsu: a dark void with the caster's eye opening into the Mangekyo before the
 * viewer, which then rises to hang in the sky as a moon. The first half of the scene shows the
 * eye, the second the moon, with a cross-fade between them.
 */
final class ShisuiGenjutsuSceneRenderer implements NydoCinematicSceneRegistry.Renderer {
    private static final ResourceLocation MOON =
            new ResourceLocation("quavivel", "textures/vfx/cinematic/shisui/mangekyo.png");
    /** Scene progress at which the eye has turned into the moon; the fade spans 0.1 either side. */
    private static final float EYE_TO_MOON = 0.5F;

    /** The caster's skin, resolved when the scene opens, for the face round the eye. */
    private ResourceLocation skin;

    @Override
    public void open(NydoCinematicSceneRegistry.Context context) {
        Entity caster = context.director().resolveActor(NydoCinematicDefinition.ActorRole.CASTER);
        // Resolved once per opening and released in close().
        skin = ShisuiEyeStage.resolveSkin(caster);
    }

    /** Progress through the scene's own window, 0 to 1. */
    static float progress(NydoCinematicSceneRegistry.Context context) {
        NydoCinematicDefinition.SceneTrack track = context.track();
        // At least 1 tick, so a zero-length track does not divide by zero. With start 100, end 300
        // and time 200, progress is 0.5.
        float span = Math.max(1, track.endTick() - track.startTick());
        return (float) Math.max(0.0D, Math.min(1.0D, (context.time() - track.startTick()) / span));
    }

    @Override
    public void renderLevel(NydoCinematicSceneRegistry.Context context, RenderLevelStageEvent event) {
        // Drawn only at this stage, so other stages add nothing for the scene.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        float strength = context.alpha() * context.track().intensity();
        float t = progress(context);
        // Eye weight is full until t = 0.4 and zero from t = 0.6. At t = 0.5 it is half of
        // strength.
        float eye = strength * Math.max(0.0F, Math.min(1.0F, (EYE_TO_MOON + 0.1F - t) / 0.2F));
        // Eye and moon weights always add up to strength, so the cross-fade never dims the scene
        // overall.
        float moon = strength - eye;
        Vec3 localCamera = event.getCamera().m_90583_().m_82546_(context.origin());
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        // Shifts the drawing into scene-local space so positions are relative to the scene origin.
        // The push and pop around it must stay paired.
        pose.m_85837_(-localCamera.f_82479_, -localCamera.f_82480_, -localCamera.f_82481_);
        ShisuiEyeStage.renderVoid(pose.m_85850_().m_252922_(), localCamera, strength);
        ShisuiEyeStage.render(pose.m_85850_().m_252922_(), skin, (float) context.time(), eye);
        SkySpriteVfx.render(pose, SkySpriteProfile.SHISUI, MOON, TsukuyomiSceneRenderer.VANILLA_CLOUD_TEXTURE,
                context.time(), moon, context.track().seed());
        pose.m_85849_();
    }

    @Override
    public void close() {
        skin = null;
    }
}
