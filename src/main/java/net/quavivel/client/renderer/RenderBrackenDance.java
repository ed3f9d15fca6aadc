/*
 * Draws the bracken dance bone spike as a ModelSpike with the spike_bone texture. The model is
 * rotated to the entity's interpolated yaw and pitch and sized by the visual scale the entity
 * gives for this partial tick. It uses the packedLight passed in and an untinted colour at full
 * alpha. m_5523_ returns true for every entity and camera.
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
import net.quavivel.client.model.ModelSpike;
import net.quavivel.item.ItemShikotsumyaku;

public class RenderBrackenDance extends EntityRenderer<ItemShikotsumyaku.EntityBrackenDance> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/spike_bone.png");
    private final ModelSpike<ItemShikotsumyaku.EntityBrackenDance> model;

    public RenderBrackenDance(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.1F;
        this.model = new ModelSpike<>(context.m_174023_(ModelSpike.LAYER_LOCATION));
    }

    @Override
    public boolean m_5523_(ItemShikotsumyaku.EntityBrackenDance entity, Frustum camera, double camX, double camY, double camZ) {
        return true;
    }

    @Override
    public void m_7392_(ItemShikotsumyaku.EntityBrackenDance entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // getVisualScale receives partialTicks, so the size can change between ticks rather than
        // only once per tick.
        float scale = entity.getVisualScale(partialTicks);
        // Yaw interpolates with Mth.m_14189_ and pitch with Mth.m_14179_, each from the previous
        // to the current angle.
        float yaw = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
        float pitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());

        poseStack.m_85836_();
        // Yaw is applied before pitch, so the pitch tilts the model after it has been turned.
        // Scaling comes last, so it does not change the rotation angles.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch - 180.0F));
        poseStack.m_85841_(scale, scale, scale);

        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        // The packedLight passed in is used unchanged, unlike the fixed light used by the dragon
        // renderer.
        this.model.m_7695_(poseStack, consumer, packedLight, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(ItemShikotsumyaku.EntityBrackenDance entity) {
        return TEXTURE;
    }
}
