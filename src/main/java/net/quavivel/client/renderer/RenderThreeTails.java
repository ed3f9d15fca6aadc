/*
 * Renders the three-tailed beast with its model, a FuuinBeamLayer and the opaque render type. The
 * render entry sets the model's hide-mounted-first-person flag from BijuMountedFirstPerson,
 * delegates to BijuMobRenderer, and clears the flag in a finally block. This way the flag never
 * outlives one call, even if rendering throws.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelThreeTails;
import net.quavivel.entity.EntityThreeTails;

public class RenderThreeTails extends BijuMobRenderer<EntityThreeTails.EntityCustom, ModelThreeTails<EntityThreeTails.EntityCustom>> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("quavivel", "textures/threetails.png");

    public RenderThreeTails(EntityRendererProvider.Context context) {
        super(context, new ModelThreeTails<EntityThreeTails.EntityCustom>(), 10.0F);
        this.m_115326_(new FuuinBeamLayer<>(this));
    }

    @Override
    public ResourceLocation m_5478_(EntityThreeTails.EntityCustom entity) {
        return TEXTURE;
    }

    @Override
    protected RenderType m_7225_(EntityThreeTails.EntityCustom entity, boolean visible, boolean translucent, boolean outline) {
        // Always the opaque type, whatever the visible, translucent or outline arguments say.
        return RenderType.m_110458_(this.m_5478_(entity));
    }

    @Override
    public void m_7392_(EntityThreeTails.EntityCustom entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Hide the mounted first-person parts for this render pass only, and
        // always restore them afterwards.
        this.f_115290_.setHideMountedFirstPersonParts(BijuMountedFirstPerson.shouldHideMountedParts(entity));
        // The finally block leaves the flag cleared for the next entity drawn with this model,
        // even when the delegated render throws.
        try {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        } finally {
            this.f_115290_.setHideMountedFirstPersonParts(false);
        }
    }

    @Override
    protected void m_7546_(EntityThreeTails.EntityCustom entity, PoseStack poseStack, float partialTickTime) {
        // No extra scaling.
    }
}
