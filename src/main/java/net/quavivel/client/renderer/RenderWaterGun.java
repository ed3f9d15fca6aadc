package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.quavivel.client.model.ModelSphere;

/**
 * Water gun bullet: a small translucent water sphere filling the bullet's box, drawn with the
 * same sphere model as the water cannonball.
 */
public class RenderWaterGun<T extends Entity> extends EntityRenderer<T> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/water_flow_surface.png");
    /** The sphere model is 5 units (5/16 block) across, so 3.2 makes it one block. */
    private static final float MODEL_TO_BLOCK = 3.2F;
    private final ModelSphere model;

    public RenderWaterGun(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.1F;
        this.model = new ModelSphere(context.m_174023_(ModelSphere.LAYER_LOCATION));
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float size = entity.m_20205_() * MODEL_TO_BLOCK;
        poseStack.m_85836_();
        poseStack.m_85837_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
        poseStack.m_85841_(size, size, size);
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        this.model.m_7695_(poseStack, vc, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 0.8F);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return TEXTURE;
    }
}
