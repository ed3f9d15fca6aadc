/*
 * Draws a crystal model at the prison entity's position, turned by its interpolated yaw and pitch
 * and scaled by the entity's own scale. The model is tinted with the colour the entity reports.
 * Culling is bypassed, and each call keeps its transforms inside one push and pop, so the stack is
 * left as it was.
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
import net.quavivel.client.model.ModelCrystal;
import net.quavivel.entity.EntityCrystalPrison;

public class RenderCrystalPrison extends EntityRenderer<EntityCrystalPrison.EC> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/crystal_pink.png");
    private final ModelCrystal<EntityCrystalPrison.EC> MODEL;

    public RenderCrystalPrison(EntityRendererProvider.Context manager) {
        super(manager);
        this.MODEL = new ModelCrystal<>(manager.m_174023_(ModelCrystal.LAYER_LOCATION));
    }
    @Override
    public boolean m_5523_(EntityCrystalPrison.EC livingEntity, net.minecraft.client.renderer.culling.Frustum camera, double camX, double camY, double camZ) {
        return true;
    }

    @Override
    public void m_7392_(EntityCrystalPrison.EC entity, float entityYaw, float partialTicks, PoseStack matrixStack, MultiBufferSource buffer, int packedLight) {
        float scale = entity.getEntityScale();
        
        // Yaw and pitch blend the previous and current values by partialTicks.
        float yaw = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
        float pitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());
        
        matrixStack.m_85836_();
        
        // Apply entity rotation
        matrixStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        // Subtracting 180 from the pitch turns the model over; at pitch 0 the rotation is -180.
        matrixStack.m_252781_(Axis.f_252529_.m_252977_(pitch - 180.0F));
        
        // Apply entity scale
        matrixStack.m_85841_(scale, scale, scale);
        
        VertexConsumer ivertexbuilder = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        
        // Unpack the entity's ARGB color
        int argb = entity.getColor(); // Returns 0xAARRGGBB integer
        // Each channel is shifted down, masked to one byte and divided by 255. For 0x80FF0000, a
        // is 128/255, about 0.50, r is 1.0, and g and b are 0.
        float a = ((argb >>> 24) & 0xFF) / 255.0f;
        float r = ((argb >>> 16) & 0xFF) / 255.0f;
        float g = ((argb >>> 8) & 0xFF) / 255.0f;
        float b = (argb & 0xFF) / 255.0f;
        
        this.MODEL.m_7695_(matrixStack, ivertexbuilder, 15728880, OverlayTexture.f_118083_, r, g, b, a);
        matrixStack.m_85849_();
    }
    @Override
    public ResourceLocation m_5478_(EntityCrystalPrison.EC entity) {
        return TEXTURE;
    }
}
