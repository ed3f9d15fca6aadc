/*
 * Renders the four-tails mob through the shared BijuMobRenderer, with its own model and texture
 * and an added FuuinBeamLayer. Before each render it tells the model whether to hide mounted
 * first-person parts, as BijuMountedFirstPerson decides, and clears that flag afterwards.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelFourTails;
import net.quavivel.entity.EntityFourTails;

public class RenderFourTails
        extends BijuMobRenderer<EntityFourTails.EntityCustom, ModelFourTails<EntityFourTails.EntityCustom>> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("quavivel", "textures/fourtails.png");

    public RenderFourTails(EntityRendererProvider.Context context) {
        super(context, new ModelFourTails<>(), 4.625f);
        m_115326_(new FuuinBeamLayer<>(this));
    }

    @Override
    public ResourceLocation m_5478_(EntityFourTails.EntityCustom entity) {
        return TEXTURE;
    }

    @Override
    protected RenderType m_7225_(EntityFourTails.EntityCustom entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        return RenderType.m_110458_(m_5478_(entity));
    }

    @Override
    public void m_7392_(EntityFourTails.EntityCustom entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        f_115290_.setHideMountedFirstPersonParts(BijuMountedFirstPerson.shouldHideMountedParts(entity));
        try {
            // The finally block resets the flag even if rendering throws. This keeps the hidden
            // state from carrying over from one render call to the next.
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        } finally {
            f_115290_.setHideMountedFirstPersonParts(false);
        }
    }

    /**
     * Empty override, so this hook does nothing for this mob.
     */
    @Override
    protected void m_7546_(EntityFourTails.EntityCustom entity, PoseStack poseStack, float partialTickTime) {
    }
}
