/*
 * Draws the prison entity with its model at 2.5 times size, turned 180 degrees about
 * Axis.f_252529_, once the entity is more than five ticks old.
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
import net.quavivel.client.model.ModelAdamantinePrison;
import net.quavivel.entity.EntityAdamantinePrison;

public class RenderAdamantinePrison extends EntityRenderer<EntityAdamantinePrison> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/adamintine_prison.png");
    private final ModelAdamantinePrison model;

    public RenderAdamantinePrison(EntityRendererProvider.Context context){
        super(context);
        this.f_114477_ = 0.0F;
        // Built from the layer at ModelAdamantinePrison.LAYER_LOCATION when the renderer is
        // created, and reused for every prison entity this renderer draws.
        this.model = new ModelAdamantinePrison(context.m_174023_(ModelAdamantinePrison.LAYER_LOCATION));
    }

    @Override
    public void m_7392_(EntityAdamantinePrison entity, float yaw, float partialTicks, PoseStack pose, MultiBufferSource buffer, int packedLight) {
        // With f_19797_ at 5 or less, the method returns before both the model and super.m_7392_,
        // so nothing at all is drawn on those frames; drawing starts at 6.
        if (entity.f_19797_ <= 5) {
            return;
        }
        pose.m_85836_();
        pose.m_85841_(2.5f, 2.5f, 2.5f);
        pose.m_252781_(Axis.f_252529_.m_252977_(-180.0F));
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(TEXTURE));
        // All four color factors are 1, so the texture is drawn untinted and its own alpha is left
        // unchanged.
        this.model.m_7695_(pose, vc, packedLight, OverlayTexture.f_118083_, 1f, 1f, 1f,1f);
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTicks, pose, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(EntityAdamantinePrison entity) {
        return TEXTURE;
    }
}
