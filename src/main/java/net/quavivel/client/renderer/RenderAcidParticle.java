/*
 * Draws each acid particle entity as one small textured quad, taking its texture cell and ARGB
 * tint from the entity and skipping any particle whose alpha is zero.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityAcidScattering;

import org.joml.Matrix4f;

public class RenderAcidParticle extends EntityRenderer<EntityAcidScattering.EntityAcidParticle> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/particles.png");
    /**
     * Width of one texture cell as a fraction of the sheet, so the sheet is read as an 8 by 8 grid
     * of frames.
     */
    private static final float CELL = 0.125F;

    public RenderAcidParticle(EntityRendererProvider.Context context){
        super(context);
        this.f_114477_ = 0;
    }

    @Override
    public void m_7392_(EntityAcidScattering.EntityAcidParticle entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        int color = entity.getColorInt();
        // color is packed ARGB: for 0x80FF4000, a = 128, r = 255, g = 64, b = 0. An alpha of 0
        // returns before any transform or vertex is emitted.
        int a = (color >>> 24) & 255;
        if (a <= 0) {
            return;
        }
        int frameU = entity.getParticleTextureU();
        int frameV = entity.getParticleTextureV();
        // Frame indices become a cell rectangle: frameU 3 and frameV 1 give u 0.375 to 0.5 and v
        // 0.125 to 0.25.
        float u0 = frameU * CELL;
        float u1 = u0 + CELL;
        float v0 = frameV * CELL;
        float v1 = v0 + CELL;
        int r = (color >>> 16) & 255;
        int g = (color >>> 8) & 255;
        int b = color & 255;
        poseStack.m_85836_();
        poseStack.m_252781_(this.f_114476_.m_253208_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        // getScale() is passed for all three components, so the 0.2 by 0.2 quad keeps its square
        // shape at any size.
        poseStack.m_85841_(entity.getScale(), entity.getScale(), entity.getScale());
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // The quad is centered on x and rises from y 0 to 0.2. The lower vertices take v1 and the
        // upper ones v0, so the top row of the cell appears at the top of the quad.
        vertex(vc, matrix, -0.1F, 0.0F, 0.0F, u0, v1, packedLight, r, g, b, a);
        vertex(vc, matrix, 0.1F, 0.0F, 0.0F, u1, v1, packedLight, r, g, b, a);
        vertex(vc, matrix, 0.1F, 0.2F, 0.0F, u1, v0, packedLight, r, g, b, a);
        vertex(vc, matrix, -0.1F, 0.2F, 0.0F, u0, v0, packedLight, r, g, b, a);
        poseStack.m_85849_();
    }

    /**
     * Writes one vertex with the given tint and packed light; every vertex gets the same fixed
     * normal (0, 1, 0), whichever way the quad ends up facing.
     */
    private static void vertex(VertexConsumer vc, Matrix4f matrix, float x, float y, float z, float u, float v, int packedLight, int r, int g, int b, int a) {
        vc.m_252986_(matrix, x, y, z)
                .m_6122_(r, g, b, a)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_5601_(0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(EntityAcidScattering.EntityAcidParticle entity) {
        return TEXTURE;
    }
}
