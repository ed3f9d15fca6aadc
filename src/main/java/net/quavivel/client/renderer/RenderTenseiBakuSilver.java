package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.entity.EntityTenseiBakuSilver;

/**
 * Silver Wheel Rebirth Explosion: a silver flare held in front of the user. It swells in over the
 * first 10 ticks to a size set by the jutsu's power (power 10 gives 1.5 blocks), pulses while it
 * lasts and fades over the last 10 ticks of its duration.
 */
public class RenderTenseiBakuSilver extends EntityRenderer<EntityTenseiBakuSilver> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/beam_silver.png");

    public RenderTenseiBakuSilver(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(EntityTenseiBakuSilver entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float age = entity.f_19797_ + partialTicks;
        float grow = Mth.m_14036_(age / 10.0F, 0.0F, 1.0F);
        float pulse = 1.0F + 0.08F * Mth.m_14031_(age * 0.6F);
        float size = entity.getPower() * 0.15F * grow * pulse;
        // The client entity has no duration of its own (it is set on the server), so it stays
        // fully opaque there.
        int duration = entity.getDuration();
        float fade = duration > 0 ? Mth.m_14036_((duration - age) / 10.0F, 0.0F, 1.0F) : 1.0F;
        poseStack.m_85836_();
        poseStack.m_85841_(size, size, size);
        poseStack.m_252781_(this.f_114476_.m_253208_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(-12.0F * age));
        SpriteQuad.draw(poseStack, buffer.m_6299_(RenderType.m_110473_(TEXTURE)), 230, 235, 245, (int) (255 * fade));
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(EntityTenseiBakuSilver entity) {
        return TEXTURE;
    }
}
