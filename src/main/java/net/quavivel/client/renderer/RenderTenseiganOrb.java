package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityTenseiganOrbs;

/**
 * Tenseigan orb: a glowing sprite that always faces the camera, sized by the orb's scale and
 * slowly turning.
 */
public class RenderTenseiganOrb extends EntityRenderer<EntityTenseiganOrbs> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/tenseigan_orb.png");

    public RenderTenseiganOrb(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(EntityTenseiganOrbs entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float scale = entity.getEntityScale();
        poseStack.m_85836_();
        // Centred on the orb's middle rather than its feet.
        poseStack.m_85837_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
        poseStack.m_85841_(scale, scale, scale);
        poseStack.m_252781_(this.f_114476_.m_253208_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        // 6 degrees per tick: one turn every 60 ticks.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(6.0F * (entity.f_19797_ + partialTicks)));
        SpriteQuad.draw(poseStack, buffer.m_6299_(RenderType.m_110473_(TEXTURE)), 255, 255, 255, 255);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(EntityTenseiganOrbs entity) {
        return TEXTURE;
    }
}
