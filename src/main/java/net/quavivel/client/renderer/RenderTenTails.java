/*
 * Renders the ten-tailed boss through BijuMobRenderer with a FuuinBeamLayer attached, always at
 * full brightness. The render entry first reports to RenderPipelineProbeClient, then writes the
 * entity's transparency into the model and delegates. Afterwards it resets the model alpha to 1,
 * so that alpha holds only for the duration of this call.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.RenderPipelineProbeClient;
import net.quavivel.client.model.ModelTenTails;
import net.quavivel.entity.EntityTenTails;

public class RenderTenTails extends BijuMobRenderer<EntityTenTails.EntityCustom, ModelTenTails<EntityTenTails.EntityCustom>> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("quavivel", "textures/tentailsl1.png");

    public RenderTenTails(EntityRendererProvider.Context context) {
        super(context, new ModelTenTails<EntityTenTails.EntityCustom>(), 24.0F);
        this.m_115326_(new FuuinBeamLayer<>(this));
    }

    @Override
    public ResourceLocation m_5478_(EntityTenTails.EntityCustom entity) {
        return TEXTURE;
    }

    @Override
    protected RenderType m_7225_(EntityTenTails.EntityCustom entity, boolean visible, boolean translucent, boolean outline) {
        // Any transparency below 1 gets the translucent type; 1 or above gets the opaque type.
        return entity.getTransparency() < 1.0F
                ? RenderType.m_110473_(this.m_5478_(entity))
                : RenderType.m_110458_(this.m_5478_(entity));
    }

    @Override
    public void m_7392_(EntityTenTails.EntityCustom entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        RenderPipelineProbeClient.onRendererEntered("RenderTenTails.render", entity, packedLight, buffer);
        float alpha = entity.getTransparency();
        // Near-zero transparency counts as opaque: 0.03 is drawn at alpha 1.0, while 0.5 is kept.
        // The render type above still reads the raw value, so 0.03 still selects the translucent
        // type.
        if (alpha <= 0.05F) alpha = 1.0F;

        this.f_115290_.setRenderAlpha(alpha);

        // Always render at full brightness instead of the sampled light.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, 15728880);
        this.f_115290_.setRenderAlpha(1.0F);
    }

    @Override
    protected void m_7546_(EntityTenTails.EntityCustom entity, PoseStack poseStack, float partialTickTime) {
        // No extra scaling.
    }
}
