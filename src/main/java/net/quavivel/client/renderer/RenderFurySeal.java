/*
 * Draws a pulsing, red-tinted seal quad on the entity's target, turned by the target's
 * interpolated body yaw. Size and offsets are recomputed each frame from the target's width and
 * height, so the seal follows the target's dimensions. With no target nothing is drawn, not even
 * the inherited rendering.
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
import net.quavivel.entity.EntityFury;

import org.joml.Matrix4f;

public class RenderFurySeal extends EntityRenderer<EntityFury> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/fury_seal.png");

    public RenderFurySeal(EntityRendererProvider.Context context) {
        super(context);
        f_114477_ = 0.0F;
    }

    @Override
    public boolean m_5523_(EntityFury entity, Frustum frustum, double camX, double camY, double camZ) {
        // Returns true for every entity and camera, so the frustum is never checked.
        return true;
    }

    @Override
    public void m_7392_(EntityFury entity, float entityYaw, float partialTicks, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        LivingEntity target = entity.getTarget();
        if (target == null) {
            return;
        }

        float age = (float) entity.f_19797_ + partialTicks;
        float bodyYaw = Mth.m_14189_(partialTicks, target.f_20884_, target.f_20883_);
        // The pulse swings between 0.77 and 0.93 with a period of about 42 ticks (2π/0.15).
        float pulse = 0.85F + 0.08F * Mth.m_14031_(age * 0.15F);
        // Floors keep the seal from shrinking below a minimum size. A target width of 0.6 gives
        // 0.75, which is raised to 0.85; a height of 1.8 gives 1.296, which is above the 1.05
        // floor. Both are then multiplied by pulse.
        float width = Math.max(0.85F, target.m_20205_() * 1.25F) * pulse;
        float height = Math.max(1.05F, target.m_20206_() * 0.72F) * pulse;

        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        // Moves down by 28% of the target's height and out by 52% of its width plus 0.02, measured
        // in the rotated frame.
        poseStack.m_85837_(0.0D, -((double) target.m_20206_()) * 0.28D,
                ((double) target.m_20205_()) * 0.52D + 0.02D);

        VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        // The quad is centred on the offset point at z=0 with alpha 0.82, and it uses a fixed
        // packed light value instead of packedLight.
        quad(poseStack, vc, 15728880, -width * 0.5F, -height * 0.5F, width * 0.5F, height * 0.5F, 0.0F, 0.82F);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    private static void quad(PoseStack poseStack, VertexConsumer vc, int light, float x0, float y0, float x1, float y1,
            float z, float alpha) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // Every vertex has the same red tint, alpha, light and a normal along -z; v runs from 1 at
        // the bottom edge to 0 at the top.
        vc.m_252986_(matrix, x0, y0, z).m_85950_(1.0F, 0.18F, 0.18F, alpha).m_7421_(0.0F, 1.0F)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0.0F, 0.0F, -1.0F).m_5752_();
        vc.m_252986_(matrix, x1, y0, z).m_85950_(1.0F, 0.18F, 0.18F, alpha).m_7421_(1.0F, 1.0F)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0.0F, 0.0F, -1.0F).m_5752_();
        vc.m_252986_(matrix, x1, y1, z).m_85950_(1.0F, 0.18F, 0.18F, alpha).m_7421_(1.0F, 0.0F)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0.0F, 0.0F, -1.0F).m_5752_();
        vc.m_252986_(matrix, x0, y1, z).m_85950_(1.0F, 0.18F, 0.18F, alpha).m_7421_(0.0F, 0.0F)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0.0F, 0.0F, -1.0F).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(EntityFury entity) {
        return TEXTURE;
    }
}
