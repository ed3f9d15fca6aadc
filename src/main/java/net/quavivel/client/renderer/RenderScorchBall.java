/*
 * Draws the scorch ball as a single textured square that turns to face the camera, sized by the
 * entity's own scale and spinning in its own plane. The render method builds the pose, and quad
 * emits four corners through pv. pv writes every vertex with white colour, a fixed light value and
 * a normal along local Z, so the ball's brightness does not depend on the world light passed in.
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
import net.quavivel.item.ItemShakuton;

import org.joml.Matrix4f;

public class RenderScorchBall extends EntityRenderer<ItemShakuton.EntityScorchBall> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel","textures/fireball2.png");

    public RenderScorchBall(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.1f;
    }

    @Override
    public void m_7392_(ItemShakuton.EntityScorchBall pEntity, float pEntityYaw, float pPartialTicks, PoseStack pPoseStack, MultiBufferSource pBuffer, int pPackedLight) {
        float scale = pEntity.getEntityScale();
        pPoseStack.m_85836_();
        // The lift is applied before scaling, so it is measured in world units and puts the
        // square's centre at half its height. With scale 2 the centre sits 1.0 block up, and the
        // unit square, scaled to 2 blocks, starts at the entity origin.
        pPoseStack.m_85837_(0, 0.5d * scale, 0);
        pPoseStack.m_85841_(scale, scale, scale);
        // The camera orientation followed by a half turn about Y turns the square to face the
        // viewer.
        pPoseStack.m_252781_(this.f_114476_.m_253208_());
        pPoseStack.m_252781_(Axis.f_252436_.m_252977_(180F));
        // Spin in the square's plane at 9 degrees per tick, one full turn every 40 ticks.
        pPoseStack.m_252781_(Axis.f_252403_.m_252977_(9f * (pPartialTicks + (float) pEntity.f_19797_)));
        VertexConsumer vc = pBuffer.m_6299_(RenderType.m_110473_(TEXTURE));
        // The position matrix is read once after every transform; pv reads the normal matrix again
        // from the same pose for each vertex.
        Matrix4f mat = pPoseStack.m_85850_().m_252922_();
        quad(vc, pPoseStack, mat);
        pPoseStack.m_85849_();
        super.m_7392_(pEntity, pEntityYaw, pPartialTicks, pPoseStack, pBuffer, pPackedLight);
    }

    /**
     * The bottom corners get v=1 and the top corners v=0, so the top row of the texture lands at
     * +Y and the image appears upright.
     */
    private static void quad(VertexConsumer vc, PoseStack ps, Matrix4f mat) {
        pv(vc, ps, mat, -0.5F, -0.5F, 0.0F, 0.0F, 1.0F);
        pv(vc, ps, mat, 0.5F, -0.5F, 0.0F, 1.0F, 1.0F);
        pv(vc, ps, mat, 0.5F, 0.5F, 0.0F, 1.0F, 0.0F);
        pv(vc, ps, mat, -0.5F, 0.5F, 0.0F, 0.0F, 0.0F);
    }

    private static void pv(VertexConsumer vc, PoseStack ps, Matrix4f mat, float x, float y, float z, float u, float v) {
        // The light value is a constant rather than the packed light given to the render method,
        // so the ball looks equally bright in dark and lit places.
        vc.m_252986_(mat, x, y, z)
                .m_6122_(0xFF, 0xFF, 0xFF, 0xFF)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_252939_(ps.m_85850_().m_252943_(), 0, 0, 1)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(ItemShakuton.EntityScorchBall pEntity) {
        return TEXTURE;
    }
}
