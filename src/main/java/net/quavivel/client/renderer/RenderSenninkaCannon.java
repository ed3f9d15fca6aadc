/*
 * Draws a gold beam as a set of nested translucent shells built by hand from quads, with no model
 * involved. Age drives the texture scroll along the beam and the spin about its axis. It also
 * drives a time factor that sets how tall the shells reach and how many are drawn. The vertex
 * helper writes every corner with the same white colour, fixed light and upward normal; only
 * position, UV and alpha vary.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.item.ItemSenninka;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class RenderSenninkaCannon extends EntityRenderer<ItemSenninka.EntityMultiCannon>
{
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/beam_gold.png");

    public RenderSenninkaCannon(EntityRendererProvider.Context context)
    {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public boolean m_5523_(ItemSenninka.EntityMultiCannon entity, Frustum frustum, double camX, double camY, double camZ)
    {
        // Returns true for any entity, frustum and camera position, so the beam is submitted even
        // when the entity's own position is out of view.
        return true;
    }

    @Override
    public void m_7392_(ItemSenninka.EntityMultiCannon entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight)
    {
        float age = entity.f_19797_ + partialTicks;
        float scroll = age * 0.01F;
        // The lower bound keeps the geometry from collapsing when the entity reports a zero or
        // negative length.
        float length = Math.max(entity.getBeamLength(), 0.1F);
        float yaw = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
        float pitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());
        // Growth runs from 0 to 1 over the first 100 ticks and stays at 1 after that.
        float growth = Math.min(age / 100.0F, 1.0F);
        float compressed = growth - 0.5F;
        // Time is 1 - 15 * (growth - 0.5)^4. It peaks at 1 at age 50 and falls to 1 - 15 * 0.0625
        // = 0.0625 at ages 0 and 100, which the bound on the next line keeps as its floor.
        float time = 1.0F - compressed * compressed * compressed * compressed * 15.0F;
        time = Mth.m_14036_(time, 0.0625F, 1.0F);

        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F - pitch));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(age * 90.0F));

        VertexConsumer vertexConsumer = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        int sides = 8;
        float vBottom = -scroll;
        // V spans length / 32, so the texture repeats once every 32 units along the beam, and both
        // ends shift by the scroll value to animate it.
        float vTop = length / 32.0F - scroll;
        // About one ring per 0.05 of time, with at least one. For example, time 1 gives 20 rings.
        int rings = Math.max(1, Mth.m_14167_(time / 0.05F));
        for (int ring = 1; ring <= rings; ring++)
        {
            // Each ring's top radius grows by 0.05 per ring up to the time value, so the inner
            // rings are narrower. Every ring shares the same top height, length * time.
            float shell = Math.min(time, ring * 0.05F);
            float radiusScale = shell * length * 0.5F;
            float topY = length * time;
            for (int side = 0; side < sides; side++)
            {
                float angle0 = side * 6.2831855F / sides;
                float angle1 = (side + 1) * 6.2831855F / sides;
                float x0 = Mth.m_14031_(angle0);
                float z0 = Mth.m_14089_(angle0);
                float x1 = Mth.m_14031_(angle1);
                float z1 = Mth.m_14089_(angle1);
                float u0 = side / (float) sides;
                float u1 = (side + 1) / (float) sides;
                // Each quad joins a unit-radius bottom edge at y 0 with alpha 0.15 to a top edge
                // scaled by radiusScale with alpha 0, so each shell fades out toward its top.
                vertex(vertexConsumer, pose, normal, x0, 0.0F, z0, u0, vBottom, 0.15F);
                vertex(vertexConsumer, pose, normal, x1, 0.0F, z1, u1, vBottom, 0.15F);
                vertex(vertexConsumer, pose, normal, x1 * radiusScale, topY, z1 * radiusScale, u1, vTop, 0.0F);
                vertex(vertexConsumer, pose, normal, x0 * radiusScale, topY, z0 * radiusScale, u0, vTop, 0.0F);
            }
        }

        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    private static void vertex(VertexConsumer vertexConsumer, Matrix4f pose, Matrix3f normal,
            float x, float y, float z, float u, float v, float alpha)
    {
        vertexConsumer.m_252986_(pose, x, y, z)
                .m_85950_(1.0F, 1.0F, 1.0F, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_252939_(normal, 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(ItemSenninka.EntityMultiCannon entity)
    {
        return TEXTURE;
    }
}
