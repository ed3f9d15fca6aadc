/*
 * Draws a lightning ring entity as one textured square that spins, pulses and fades in. Each
 * frame, size, opacity and spin are derived from the entity's tick count plus partialTicks. The
 * pose is then pushed, lifted, scaled and rotated. Four corners are emitted through vertex() into
 * the texture's render type, and the pose is popped before the inherited method runs.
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
import net.quavivel.entity.EntityLaserCircus;

public class RenderLaserRing extends EntityRenderer<EntityLaserCircus.EntityRing> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/ring_lightning.png");

    public RenderLaserRing(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.1f;
    }

    @Override
    public boolean m_5523_(EntityLaserCircus.EntityRing entity, Frustum frustum, double x, double y, double z) {
        // Answers true whatever frustum and coordinates are passed in.
        return true;
    }

    @Override
    public void m_7392_(EntityLaserCircus.EntityRing entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float age = entity.f_19797_ + partialTicks;
        // fade restarts every 5 ticks. At age 7.5 it is 1 - 2.5/5 = 0.5, so scale below becomes
        // 1.5. Over each cycle the square shrinks from size 3 toward 0, then jumps back.
        float fade = 1.0f - (age % 5) / 5;
        float scale = fade * 3;
        // Alpha ramps linearly over the first 30 ticks and then holds. Age 15 gives (int) 127.5 =
        // 127, and age 30 or more gives 255.
        int alpha = (int) (255 * Math.min(age / 30, 1));
        poseStack.m_85836_();
        // Lifts the ring 0.5 up before scaling, so the lift is not affected by the pulse.
        poseStack.m_85837_(0, 0.5, 0);
        poseStack.m_85841_(scale, scale, scale);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-entity.m_146908_()));
        // Spins 9 degrees per tick of age, one full turn every 40 ticks.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(age * 9));
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        // Corners run counterclockwise around a unit square centred on the origin, with v = 1 at
        // the bottom edge and v = 0 at the top.
        vertex(poseStack, consumer, -0.5f, -0.5f, 0f, 0f, 1f, alpha);
        vertex(poseStack, consumer, 0.5f, -0.5f, 0f, 1f, 1f, alpha);
        vertex(poseStack, consumer, 0.5f, 0.5f, 0f, 1f, 0f, alpha);
        vertex(poseStack, consumer, -0.5f, 0.5f, 0f, 0f, 0f, alpha);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    private void vertex(PoseStack poseStack, VertexConsumer consumer, float x, float y, float z, float u, float v, int alpha) {
        // Every vertex is white, tinted only by the computed alpha. Each one carries the constant
        // 15728880 and a normal of (0, 1, 0).
        consumer.m_252986_(poseStack.m_85850_().m_252922_(), x, y, z).m_6122_(255, 255, 255, alpha).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(poseStack.m_85850_().m_252943_(), 0, 1, 0).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(EntityLaserCircus.EntityRing entity) {
        return TEXTURE;
    }
}
