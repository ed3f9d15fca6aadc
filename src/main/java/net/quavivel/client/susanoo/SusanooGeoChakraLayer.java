/*
 * Re-renders the whole baked model up to twice per frame. First comes a smoke pass, then a surface
 * pass, and SusanooRenderBudget gates each one on its own. Both passes take colour from one Paint
 * resolved for the current age, each uses its own render type, buffer, scale and alpha from
 * SusanooRenderEngine, and each draws with fixed light and overlay values. Each pass's uniform
 * scale is applied between a pair of pose-stack calls around its reRender, so the scale stays
 * within that pass.
 */
package net.quavivel.client.susanoo;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.quavivel.entity.EntitySusanooBase;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/** Geckolib secondary layer: an inset smoke envelope plus a scaled chakra surface. */
public final class SusanooGeoChakraLayer<T extends EntitySusanooBase & GeoAnimatable>
        extends GeoRenderLayer<T> {
    public SusanooGeoChakraLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, T entity, BakedGeoModel bakedModel,
                       RenderType renderType, MultiBufferSource bufferSource,
                       VertexConsumer buffer, float partialTick, int packedLight,
                       int packedOverlay) {
        // The paint is resolved once per frame, so the smoke and the surface share the same colour
        // and scale values.
        SusanooRenderEngine.Paint paint = SusanooRenderEngine.resolve(
                entity,
                entity.getSusanooPhase(),
                entity.f_19797_ + partialTick);

        // The smoke and surface checks are independent, so a frame may draw both passes, one of
        // them, or neither.
        if (SusanooRenderBudget.rendersSmoke(entity)) {
            RenderType smokeType = SusanooRenderEngine.smokeRenderType(paint);
            VertexConsumer smokeBuffer = SusanooRenderEngine.smokeBuffer(
                    bufferSource,
                    paint,
                    entity.f_19797_ + partialTick);
            poseStack.m_85836_();
            // The smoke pass is scaled uniformly by the paint's inset factor around the model
            // origin.
            poseStack.m_85841_(paint.smokeInsetScale(), paint.smokeInsetScale(), paint.smokeInsetScale());
            getRenderer().reRender(
                    bakedModel,
                    poseStack,
                    bufferSource,
                    entity,
                    smokeType,
                    smokeBuffer,
                    partialTick,
                    15728880,
                    OverlayTexture.f_118083_,
                    paint.red(),
                    paint.green(),
                    paint.blue(),
                    SusanooRenderEngine.smokeAlpha(paint));
            poseStack.m_85849_();
        }

        if (SusanooRenderBudget.rendersSurface(entity)) {
            // This one flag selects the render type, the buffer and the scale together, so all
            // three stay consistent for the same surface mode.
            boolean exteriorSurface = SusanooRenderBudget.usesExteriorSurface(entity);
            RenderType surfaceType = SusanooRenderEngine.surfaceRenderType(paint, exteriorSurface);
            // The alpha is computed once and given to both the buffer and reRender, so the two
            // cannot differ within a frame.
            float surfaceAlpha = SusanooRenderEngine.surfaceAlpha(
                    paint,
                    entity.getSusanooPhase());
            VertexConsumer surfaceBuffer = SusanooRenderEngine.surfaceBuffer(
                    bufferSource,
                    paint,
                    entity.f_19797_ + partialTick,
                    exteriorSurface,
                    surfaceAlpha);
            poseStack.m_85836_();
            // The scale depends on both the paint and the surface mode. Like the smoke pass, it is
            // uniform on all three axes.
            float surfaceScale = SusanooRenderEngine.surfaceScale(paint, exteriorSurface);
            poseStack.m_85841_(surfaceScale, surfaceScale, surfaceScale);
            getRenderer().reRender(
                    bakedModel,
                    poseStack,
                    bufferSource,
                    entity,
                    surfaceType,
                    surfaceBuffer,
                    partialTick,
                    15728880,
                    OverlayTexture.f_118083_,
                    paint.red(),
                    paint.green(),
                    paint.blue(),
                    surfaceAlpha);
            poseStack.m_85849_();
        }
    }
}
