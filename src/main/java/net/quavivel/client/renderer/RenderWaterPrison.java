package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.client.model.ModelWaterPrisonSphere;
import net.quavivel.entity.EntityWaterPrison;

/**
 * Water prison: a slowly turning translucent water sphere around the prison's box, swelling from
 * nothing over its first 10 ticks.
 */
public class RenderWaterPrison extends EntityRenderer<EntityWaterPrison.EC> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/water_flow_surface.png");
    /** The sphere model is 5 units (5/16 block) across, so 3.2 makes it one block. */
    private static final float MODEL_TO_BLOCK = 3.2F;
    private final ModelWaterPrisonSphere model;

    public RenderWaterPrison(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
        this.model = new ModelWaterPrisonSphere(context.m_174023_(ModelWaterPrisonSphere.LAYER_LOCATION));
    }

    @Override
    public void m_7392_(EntityWaterPrison.EC entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float age = entity.f_19797_ + partialTicks;
        float size = Math.max(entity.m_20205_(), entity.m_20206_()) * MODEL_TO_BLOCK * Mth.m_14036_(age / 10.0F, 0.0F, 1.0F);
        // The model's animation is only its spin, driven by age.
        this.model.m_6973_(entity, 0.0F, 0.0F, age, 0.0F, 0.0F);
        poseStack.m_85836_();
        poseStack.m_85837_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
        poseStack.m_85841_(size, size, size);
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        this.model.m_7695_(poseStack, vc, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 0.6F);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(EntityWaterPrison.EC entity) {
        return TEXTURE;
    }
}
