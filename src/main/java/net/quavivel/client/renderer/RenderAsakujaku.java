/*
 * Draws the Asakujaku entity as a single fireball-textured square, rotated by an orientation from
 * f_114476_ and then spun in its own plane as it ages.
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
import net.quavivel.entity.EntityEightGates;

import org.joml.Matrix4f;

public class RenderAsakujaku extends EntityRenderer<EntityEightGates.EntityAsakujaku> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/fireball.png");

    public RenderAsakujaku(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0;
    }

    @Override
    public void m_7392_(EntityEightGates.EntityAsakujaku entity, float yaw, float partialTicks, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        // Adding partialTicks lets the spin angle change between ticks instead of jumping once per
        // tick.
        float age = entity.f_19797_ + partialTicks;
        pose.m_85836_();
        pose.m_85841_(0.8F, 0.8F, 0.8F);
        pose.m_252781_(this.f_114476_.m_253208_());
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        // Spins 30 degrees per tick: at age 3.5 the angle is 105 degrees, and a full turn takes 12
        // ticks.
        pose.m_252781_(Axis.f_252403_.m_252977_(age * 30.0F));
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(TEXTURE));
        Matrix4f matrix = pose.m_85850_().m_252922_();
        quad(consumer, pose, matrix);
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTicks, pose, buffers, packedLight);
    }

    /**
     * A unit square centered on the origin, shrunk to 0.8 by the earlier scale; the lower vertices
     * take v 1, so the texture's top row lands at the top.
     */
    private static void quad(VertexConsumer consumer, PoseStack pose, Matrix4f matrix) {
        putVertex(consumer, pose, matrix, -0.5F, -0.5F, 0.0F, 0.0F, 1.0F);
        putVertex(consumer, pose, matrix, 0.5F, -0.5F, 0.0F, 1.0F, 1.0F);
        putVertex(consumer, pose, matrix, 0.5F, 0.5F, 0.0F, 1.0F, 0.0F);
        putVertex(consumer, pose, matrix, -0.5F, 0.5F, 0.0F, 0.0F, 0.0F);
    }

    /**
     * Color is fixed opaque white, and light is the constant 15728880 rather than the packedLight
     * argument, so the light value passed in for the entity is ignored for this quad. The normal
     * (0, 0, 1) goes through pose.m_85850_().m_252943_() instead of being written raw.
     */
    private static void putVertex(VertexConsumer consumer, PoseStack pose, Matrix4f matrix, float x, float y, float z, float u, float v) {
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(pose.m_85850_().m_252943_(), 0.0F, 0.0F, 1.0F)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(EntityEightGates.EntityAsakujaku entity) {
        return TEXTURE;
    }
}
