/*
 * Draws the small bijudama as one flat textured square that spins in its own plane. The entity's
 * scale both lifts the square above the entity origin and sizes it. A rotation from f_114476_ then
 * orients it, and a spin of 60 degrees per tick turns it. Every vertex is opaque white with the
 * fixed 0xF000F0 light, so packedLight does not affect the square.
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
import net.quavivel.entity.EntityEightTails;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class RenderSmallBijudama extends EntityRenderer<EntityEightTails.EntitySmallBijudama>
{
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/bijudama.png");

    public RenderSmallBijudama(EntityRendererProvider.Context context)
    {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(EntityEightTails.EntitySmallBijudama entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight)
    {
        float scale = entity.getEntityScale();
        poseStack.m_85836_();
        // The lift is applied before the scale, so it is in unscaled units and tracks the size:
        // scale 2 raises the square by 0.75.
        poseStack.m_85837_(0.0, 0.375 * scale, 0.0);
        poseStack.m_85841_(scale, scale, scale);
        poseStack.m_252781_(this.f_114476_.m_253208_());
        // At 60 degrees per tick the square makes a full turn every 6 ticks.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(60.0F * (entity.f_19797_ + partialTicks)));

        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        // The corners are 0.4 from the centre, so the square is 0.8 units wide before scaling and
        // 1.6 at scale 2. V runs from 1 at the bottom to 0 at the top.
        vertex(vc, pose, normal, -0.4F, -0.4F, 0.0F, 0.0F, 1.0F);
        vertex(vc, pose, normal, 0.4F, -0.4F, 0.0F, 1.0F, 1.0F);
        vertex(vc, pose, normal, 0.4F, 0.4F, 0.0F, 1.0F, 0.0F);
        vertex(vc, pose, normal, -0.4F, 0.4F, 0.0F, 0.0F, 0.0F);

        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    private static void vertex(VertexConsumer vc, Matrix4f pose, Matrix3f normal, float x, float y, float z, float u, float v)
    {
        vc.m_252986_(pose, x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_252939_(normal, 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(EntityEightTails.EntitySmallBijudama entity)
    {
        return TEXTURE;
    }
}
