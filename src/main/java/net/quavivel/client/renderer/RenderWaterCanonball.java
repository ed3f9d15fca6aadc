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
import net.quavivel.client.model.ModelSphere;
import net.quavivel.entity.EntityWaterCanonball;

/**
 * Water cannonball: the translucent water sphere, one block across per unit of scale, centred on
 * the ball and rolling as it flies.
 */
public class RenderWaterCanonball extends EntityRenderer<EntityWaterCanonball.EC> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/water_flow_surface.png");
    /** The sphere model is 5 units (5/16 block) across, so 3.2 makes it one block. */
    private static final float MODEL_TO_BLOCK = 3.2F;
    private final ModelSphere model;

    public RenderWaterCanonball(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.3F;
        this.model = new ModelSphere(context.m_174023_(ModelSphere.LAYER_LOCATION));
    }

    @Override
    public void m_7392_(EntityWaterCanonball.EC entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float scale = entity.getEntityScale();
        poseStack.m_85836_();
        poseStack.m_85837_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
        poseStack.m_85841_(scale * MODEL_TO_BLOCK, scale * MODEL_TO_BLOCK, scale * MODEL_TO_BLOCK);
        // 15 degrees per tick about X: the ball rolls forward as it flies.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-entity.m_146908_()));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(15.0F * (entity.f_19797_ + partialTicks)));
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        this.model.m_7695_(poseStack, vc, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 0.7F);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(EntityWaterCanonball.EC entity) {
        return TEXTURE;
    }
}
