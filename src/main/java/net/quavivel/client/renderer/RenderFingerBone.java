/*
 * Draws EntityFingerBone.EC with ModelFingerBone, lit by the world light passed in. The bone is
 * aimed by interpolated yaw and pitch, spun about its own axis and scaled by the entity's scale.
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
import net.minecraft.util.Mth;
import net.quavivel.client.model.ModelFingerBone;
import net.quavivel.entity.EntityFingerBone;

public class RenderFingerBone extends EntityRenderer<EntityFingerBone.EC> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/fingerbone.png");
    private final ModelFingerBone model;

    public RenderFingerBone(EntityRendererProvider.Context manager) {
        super(manager);
        this.f_114477_ = 0.1F;
        this.model = new ModelFingerBone(manager.m_174023_(ModelFingerBone.LAYER_LOCATION));
    }

    @Override
    public void m_7392_(EntityFingerBone.EC entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float scale = entity.getEntityScale();
        // Yaw goes through m_14189_, while pitch uses m_14179_, which the other renderers here use
        // for both.
        float yaw = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
        float pitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch - 180.0F));
        // This spin comes after the pitch, so it turns about the already pitched axis. It grows by
        // 30 per tick and is smoothed by partialTicks.
        poseStack.m_252781_(Axis.f_252436_.m_252977_((entity.f_19797_ + partialTicks) * 30.0F));
        // The scale is uniform and comes last, so it enlarges the turned bone without changing its
        // direction.
        poseStack.m_85841_(scale, scale, scale);
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(TEXTURE));
        // Unlike the arm fist, this uses the passed packedLight, so the bone darkens in shadow.
        this.model.m_7695_(poseStack, vc, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(EntityFingerBone.EC entity) {
        return TEXTURE;
    }
}
