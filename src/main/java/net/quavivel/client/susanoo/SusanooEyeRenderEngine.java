/*
 * Draws an emissive eye part in up to three passes of the same model. The first is a core pass
 * with the part's own texture. The next two, a tinted rim pass and a larger halo pass, use one
 * neutral texture with an additive overlay type and are skipped when the texture's file name
 * contains "eye". Each pass multiplies the scale of the chosen pivot bone and restores it
 * afterwards. Rim and halo colours come from SusanooRenderEngine.resolve, and their scale, alpha
 * and pulse come from an EyeStyle chosen by the authored phase.
 */
package net.quavivel.client.susanoo;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.client.renderer.NarutoRenderTypes;
import net.quavivel.entity.EntitySusanooBase;
import net.quavivel.susanoo.SasukeSusanooAnimations;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;

public final class SusanooEyeRenderEngine {
    private static final ResourceLocation NEUTRAL_GLOW =
            new ResourceLocation("quavivel", "textures/white_square.png");

    public static <T extends EntitySusanooBase & GeoAnimatable> void render(
            GeoRenderer<T> renderer, BakedGeoModel model, PoseStack poseStack,
            MultiBufferSource buffers, T entity, GeoBone eyeRoot,
            ResourceLocation coreTexture, float partialTick) {
        // The pivot is the bone under eyeRoot with the most cubes. Scaling it changes the size of
        // the visible geometry even when eyeRoot itself has no cubes.
        GeoBone geometryPivot = geometryPivot(eyeRoot);
        renderPass(renderer, model, poseStack, buffers, entity, geometryPivot,
                NarutoRenderTypes.susanooEyeCore(coreTexture), partialTick,
                1.0F, 1.0F, 1.0F, 1.0F, 1.0F);

        // Dedicated eye textures get only the core pass, without rim and halo glow.
        if (isEyeMaterial(coreTexture)) return;

        float age = entity.f_19797_ + partialTick;
        int phase = SasukeSusanooAnimations.authoredPhase(entity.getSusanooPhase());
        EyeStyle style = EyeStyle.forPhase(phase);
        // Offsetting the periodic input by phase × 0.73 gives each phase a different starting
        // point in the pulse.
        float pulse = 0.5F + 0.5F * Mth.m_14031_(age * style.pulseSpeed() + phase * 0.73F);
        SusanooRenderEngine.Paint paint =
                SusanooRenderEngine.resolve(entity, entity.getSusanooPhase(), age);

        float hotMix = style.hotMix();
        // The rim colour moves each paint channel toward 1.0 by hotMix, giving a lighter colour
        // than the halo, which uses the paint colour directly.
        renderPass(renderer, model, poseStack, buffers, entity, geometryPivot,
                NarutoRenderTypes.additiveOverlayNoCull(NEUTRAL_GLOW), partialTick,
                style.rimScale(),
                Mth.m_14179_(hotMix, paint.red(), 1.0F),
                Mth.m_14179_(hotMix, paint.green(), 1.0F),
                Mth.m_14179_(hotMix, paint.blue(), 1.0F),
                SusanooRenderEngine.eyeGlowAlpha(style.rimAlpha() + pulse * style.rimPulse()));

        // At phase 2 with pulse at 1, the halo scale is 1.050 + 0.010 = 1.060. The rim stays at a
        // fixed 1.020.
        renderPass(renderer, model, poseStack, buffers, entity, geometryPivot,
                NarutoRenderTypes.additiveOverlayNoCull(NEUTRAL_GLOW), partialTick,
                style.haloScale() + pulse * style.haloScalePulse(),
                paint.red(), paint.green(), paint.blue(),
                SusanooRenderEngine.eyeGlowAlpha(style.haloAlpha() + pulse * style.haloPulse()));
    }

    /**
     * Only the last path segment is checked. "textures/eye_core.png" returns true, while
     * "textures/eyes/armor.png" returns false.
     */
    private static boolean isEyeMaterial(ResourceLocation texture) {
        String path = texture.m_135815_();
        int separator = path.lastIndexOf('/');
        String fileName = separator >= 0 ? path.substring(separator + 1) : path;
        return fileName.contains("eye");
    }

    private static <T extends EntitySusanooBase & GeoAnimatable> void renderPass(
            GeoRenderer<T> renderer, BakedGeoModel model, PoseStack poseStack,
            MultiBufferSource buffers, T entity, GeoBone eyeRoot, RenderType renderType,
            float partialTick, float scale, float red, float green, float blue, float alpha) {
        // The original scales are saved so the finally block can restore them exactly. Without
        // this, each pass would compound the scale onto the next one and onto the following frame.
        float scaleX = eyeRoot.getScaleX();
        float scaleY = eyeRoot.getScaleY();
        float scaleZ = eyeRoot.getScaleZ();
        eyeRoot.setScaleX(scaleX * scale);
        eyeRoot.setScaleY(scaleY * scale);
        eyeRoot.setScaleZ(scaleZ * scale);
        try {
            VertexConsumer vertexConsumer = buffers.m_6299_(renderType);
            renderer.reRender(model, poseStack, buffers, entity, renderType, vertexConsumer,
                    partialTick, 15728880, OverlayTexture.f_118083_,
                    red, green, blue, Mth.m_14036_(alpha, 0.0F, 1.0F));
        } finally {
            eyeRoot.setScaleX(scaleX);
            eyeRoot.setScaleY(scaleY);
            eyeRoot.setScaleZ(scaleZ);
        }
    }

    /**
     * Searches the tree depth-first. A candidate with cubes replaces the current best when its
     * cube count is greater than or equal to the best's, so on a tie the later bone wins. If no
     * bone has cubes, the root itself is returned.
     */
    private static GeoBone geometryPivot(GeoBone root) {
        GeoBone best = root;
        for (GeoBone child : root.getChildBones()) {
            GeoBone candidate = geometryPivot(child);
            if (!candidate.getCubes().isEmpty() && candidate.getCubes().size() >= best.getCubes().size())
                best = candidate;
        }
        return best;
    }

    private SusanooEyeRenderEngine() {}

    private record EyeStyle(float pulseSpeed, float hotMix, float rimScale, float rimAlpha,
                            float rimPulse, float haloScale, float haloScalePulse,
                            float haloAlpha, float haloPulse) {
        /**
         * Phases 2 to 5 have explicit styles. Phase 2 has the largest rim and halo and the fastest
         * pulse, and these values decrease toward phase 5. Every other phase uses the smallest
         * style.
         */
        private static EyeStyle forPhase(int phase) {
            return switch (phase) {
                case 5 -> new EyeStyle(0.24F, 0.42F, 1.014F, 0.30F, 0.08F,
                        1.035F, 0.007F, 0.10F, 0.05F);
                case 4 -> new EyeStyle(0.26F, 0.44F, 1.016F, 0.31F, 0.09F,
                        1.040F, 0.008F, 0.11F, 0.05F);
                case 3 -> new EyeStyle(0.28F, 0.46F, 1.018F, 0.32F, 0.10F,
                        1.045F, 0.009F, 0.12F, 0.06F);
                case 2 -> new EyeStyle(0.30F, 0.48F, 1.020F, 0.34F, 0.10F,
                        1.050F, 0.010F, 0.13F, 0.06F);
                default -> new EyeStyle(0.22F, 0.40F, 1.012F, 0.29F, 0.08F,
                        1.030F, 0.006F, 0.09F, 0.04F);
            };
        }
    }
}
