package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Short-lived special effect: a camera-facing flash the size of the effect entity's box, turning
 * as it flares up over 4 ticks and fading out over the next 16.
 */
public class RenderSpecialEffect<T extends Entity> extends EntityRenderer<T> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/special_effect.png");

    public RenderSpecialEffect(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float age = entity.f_19797_ + partialTicks;
        float alpha = age < 4.0F ? age / 4.0F : Mth.m_14036_(1.0F - (age - 4.0F) / 16.0F, 0.0F, 1.0F);
        if (alpha > 0.0F) {
            float size = Math.max(entity.m_20205_(), entity.m_20206_());
            poseStack.m_85836_();
            poseStack.m_85837_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
            poseStack.m_85841_(size, size, size);
            poseStack.m_252781_(this.f_114476_.m_253208_());
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(20.0F * age));
            SpriteQuad.draw(poseStack, buffer.m_6299_(RenderType.m_110473_(TEXTURE)), 255, 255, 255, (int) (255 * alpha));
            poseStack.m_85849_();
        }
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return TEXTURE;
    }
}
