/*
 * Renders the GeckoLib Yata mirror model through a single shared instance. The tint passed to
 * renderTinted is stored in fields, and actuallyRender forces those fields onto every draw.
 * renderTinted makes two passes over YataMirrorAnimatable.INSTANCE: one with an emissive
 * translucent type at the requested alpha, then a slightly enlarged additive glow whose scale and
 * alpha grow with impactFlash. The tint fields must be set before the render calls that read them,
 * and each call overwrites the colour left by the previous one.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelYataMirror;
import net.quavivel.client.susanoo.SusanooRenderEngine;
import net.quavivel.client.susanoo.YataMirrorAnimatable;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

public final class RenderYataMirror extends GeoObjectRenderer<YataMirrorAnimatable> {

    public static final RenderYataMirror INSTANCE = new RenderYataMirror();

    /**
     * Read only by actuallyRender; they hold opaque white until renderTinted first sets them.
     */
    private float tintRed = 1f;
    private float tintGreen = 1f;
    private float tintBlue = 1f;
    private float tintAlpha = 1f;

    private RenderYataMirror() {
        super(new ModelYataMirror());
    }

    /**
     * Renders the mirror tinted with the given colour, then a slightly larger additive glow pass
     * whose strength grows with {@code impactFlash}.
     */
    public void renderTinted(PoseStack poseStack, MultiBufferSource buffers, int rgb, float alphaByte, float impactFlash) {
        this.tintRed = ((rgb >> 16) & 0xFF) / 255.0f;
        this.tintGreen = ((rgb >> 8) & 0xFF) / 255.0f;
        this.tintBlue = (rgb & 0xFF) / 255.0f;
        // Only an upper cap is applied; e.g. 1.4 becomes 1 and 0.3 stays 0.3.
        this.tintAlpha = Math.min(1f, alphaByte);

        ResourceLocation texture = this.getTextureLocation(YataMirrorAnimatable.INSTANCE);
        RenderType additive = SusanooRenderEngine.emissiveTranslucent(texture);
        VertexConsumer additiveVc = buffers.m_6299_(additive);
        super.render(poseStack, YataMirrorAnimatable.INSTANCE, buffers, additive, additiveVc, 15728880);

        poseStack.m_85836_();
        // e.g. impactFlash 1 gives scale 1.06 and glow alpha 0.40, while impactFlash 0 gives scale
        // 1.025 and alpha 0.16.
        float scale = 1.025f + impactFlash * 0.035f;
        poseStack.m_85841_(scale, scale, scale);
        // Overwriting the alpha after the first pass lets the glow use its own strength while
        // keeping the same RGB.
        this.tintAlpha = 0.16f + impactFlash * 0.24f;
        RenderType glow = NarutoRenderTypes.additiveEntity(texture);
        super.render(poseStack, YataMirrorAnimatable.INSTANCE, buffers, glow, buffers.m_6299_(glow), 15728880);
        poseStack.m_85849_();
    }

    @Override
    public void actuallyRender(
            PoseStack poseStack,
            YataMirrorAnimatable animatable,
            BakedGeoModel model,
            RenderType renderType,
            MultiBufferSource bufferSource,
            VertexConsumer buffer,
            boolean isReRender,
            float partialTick,
            int packedLight,
            int packedOverlay,
            float red,
            float green,
            float blue,
            float alpha) {
        // The light, overlay and colour values GeckoLib passes in are discarded in favour of the
        // fixed light 15728880, OverlayTexture.f_118083_ and the stored tint.
        super.actuallyRender(
                poseStack,
                animatable,
                model,
                renderType,
                bufferSource,
                buffer,
                isReRender,
                partialTick,
                15728880,
                OverlayTexture.f_118083_,
                this.tintRed,
                this.tintGreen,
                this.tintBlue,
                this.tintAlpha);
    }
}
