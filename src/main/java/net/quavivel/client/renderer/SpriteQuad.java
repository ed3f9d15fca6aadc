package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import org.joml.Matrix4f;

/**
 * One full-bright textured quad spanning -0.5 to 0.5 in the pose's X-Y plane, shared by the
 * sprite renderers (orbs, flares, paper tags). The caller turns the pose to face the camera or
 * wherever the quad should face.
 */
final class SpriteQuad {
    private SpriteQuad() {
    }

    static void draw(PoseStack poseStack, VertexConsumer vc, int red, int green, int blue, int alpha) {
        Matrix4f mat = poseStack.m_85850_().m_252922_();
        // v is 1 on the lower edge and 0 on the top, so the texture is drawn upright.
        vertex(vc, poseStack, mat, -0.5F, -0.5F, 0.0F, 1.0F, red, green, blue, alpha);
        vertex(vc, poseStack, mat, 0.5F, -0.5F, 1.0F, 1.0F, red, green, blue, alpha);
        vertex(vc, poseStack, mat, 0.5F, 0.5F, 1.0F, 0.0F, red, green, blue, alpha);
        vertex(vc, poseStack, mat, -0.5F, 0.5F, 0.0F, 0.0F, red, green, blue, alpha);
    }

    private static void vertex(VertexConsumer vc, PoseStack ps, Matrix4f mat, float x, float y, float u, float v,
            int red, int green, int blue, int alpha) {
        vc.m_252986_(mat, x, y, 0.0F)
                .m_6122_(red, green, blue, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_252939_(ps.m_85850_().m_252943_(), 0, 0, 1)
                .m_5752_();
    }
}
