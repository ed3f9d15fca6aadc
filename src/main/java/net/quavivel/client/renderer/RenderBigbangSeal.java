/*
 * Draws one tinted quad attached to the EntityBigbang's target. The quad is turned by the target's
 * body yaw and sized from the target's width and height, and it grows and becomes more opaque as
 * getAccumulatedPower rises toward 100. Nothing is drawn without a target or outside the tick
 * window checked in m_7392_. m_5523_ returns true, so that check never rejects it.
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
import net.minecraft.world.entity.LivingEntity;
import net.quavivel.entity.EntityBigbang;

import org.joml.Matrix4f;

public class RenderBigbangSeal extends EntityRenderer<EntityBigbang> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/tsuchigumoseal.png");

    public RenderBigbangSeal(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public boolean m_5523_(EntityBigbang entity, Frustum frustum, double camX, double camY, double camZ) {
        return true;
    }

    @Override
    public void m_7392_(EntityBigbang entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        LivingEntity target = entity.getTargetEntity();
        if(target == null) {
            return;
        }
        // Drawing happens only while f_19797_ is between 21 and 219 inclusive.
        if(entity.f_19797_ <= 20 || entity.f_19797_ >= 220) {
            return;
        }

        // The pulse is timed from the target's own f_19797_ plus partialTicks, not from this
        // entity's.
        float animTick = target.f_19797_ + partialTicks;
        float bodyYaw = Mth.m_14189_(partialTicks, target.f_20884_, target.f_20883_);
        // Power is divided by 100 and clamped to 0..1, so a power of 50 gives 0.5, and 100 or more
        // gives 1.
        float atk = Mth.m_14036_(entity.getAccumulatedPower() / 100.0F, 0.0F, 1.0F);
        // Each size has a floor. A target width of 0.6 gives 0.6 × 1.35 = 0.81, which is raised to
        // 0.95. Both sizes then scale from 0.90× at zero power to 1.25× at full power.
        float baseWidth = Math.max(0.95F, target.m_20205_() * 1.35F);
        float baseHeight = Math.max(1.15F, target.m_20206_() * 0.76F);
        float width = baseWidth * (0.90F + 0.35F * atk);
        float height = baseHeight * (0.90F + 0.35F * atk);

        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180F - bodyYaw));
        // Offsets follow the target's size. A target 1.8 high and 0.6 wide moves the quad by
        // -0.522 on the second axis and -(0.33 + 0.025) = -0.355 on the third.
        poseStack.m_85837_(0.0D, -target.m_20206_() * 0.29D, -target.m_20205_() * 0.55D - 0.025D);

        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        // With a middle factor of 0 and atk 0.5, alpha is 0.45 + 0.10 = 0.55. With a middle factor
        // of 1 and atk 1, it is 0.45 + 0.175 + 0.20 = 0.825.
        float alpha = 0.45F + 0.35F * Mth.m_14031_(animTick * 0.12F) * 0.5F + 0.20F * atk;
        quad(poseStack, consumer, 15728880, -width * 0.5F, -height * 0.5F, width * 0.5F, height * 0.5F, 0.0F, alpha);

        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * Emits four vertices in the order (x0, y0), (x1, y0), (x1, y1), (x0, y1). Their second
     * coordinate pairs run (0, 1), (1, 1), (1, 0), (0, 0), so the image's v = 0 edge sits at y1.
     * Every vertex shares the four values (1, 0.125, 0.125, a), the light value passed in and the
     * triple (0, 0, -1).
     */
    private static void quad(PoseStack poseStack, VertexConsumer consumer, int packedLight, float x0, float y0, float x1, float y1, float z, float a) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        consumer.m_252986_(matrix, x0, y0, z).m_85950_(1.0F, 0.125F, 0.125F, a).m_7421_(0.0F, 1.0F)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0F, 0.0F, -1.0F).m_5752_();
        consumer.m_252986_(matrix, x1, y0, z).m_85950_(1.0F, 0.125F, 0.125F, a).m_7421_(1.0F, 1.0F)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0F, 0.0F, -1.0F).m_5752_();
        consumer.m_252986_(matrix, x1, y1, z).m_85950_(1.0F, 0.125F, 0.125F, a).m_7421_(1.0F, 0.0F)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0F, 0.0F, -1.0F).m_5752_();
        consumer.m_252986_(matrix, x0, y1, z).m_85950_(1.0F, 0.125F, 0.125F, a).m_7421_(0.0F, 0.0F)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_5601_(0.0F, 0.0F, -1.0F).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(EntityBigbang entity) {
        return TEXTURE;
    }
}
