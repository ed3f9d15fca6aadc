/*
 * Draws EntityFiveTails.EntityCustom through BijuMobRenderer with ModelFiveTails, one fixed
 * texture and a FuuinBeamLayer. Before each draw, the model is told whether to hide its mounted
 * first-person parts, as BijuMountedFirstPerson decides, and the flag is cleared afterwards.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelFiveTails;
import net.quavivel.entity.EntityFiveTails;

public class RenderFiveTails extends BijuMobRenderer<EntityFiveTails.EntityCustom, ModelFiveTails<EntityFiveTails.EntityCustom>> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/fivetails.png");

    public RenderFiveTails(EntityRendererProvider.Context manager) {
        super(manager, new ModelFiveTails<EntityFiveTails.EntityCustom>(), 10.0f);
        this.m_115326_(new FuuinBeamLayer<EntityFiveTails.EntityCustom, ModelFiveTails<EntityFiveTails.EntityCustom>>(this));
    }

    @Override
    public ResourceLocation m_5478_(EntityFiveTails.EntityCustom entity) {
        return TEXTURE;
    }

    @Override
    protected RenderType m_7225_(EntityFiveTails.EntityCustom entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        return RenderType.m_110458_(m_5478_(entity));
    }

    /**
     * The body is empty and super is not called, so the inherited pose change before drawing does
     * not happen.
     */
    @Override
    protected void m_7546_(EntityFiveTails.EntityCustom entity, PoseStack poseStack, float partialTickTime) {
    }

    @Override
    public void m_7392_(EntityFiveTails.EntityCustom entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        ((ModelFiveTails<?>) this.f_115290_).setHideMountedFirstPersonParts(BijuMountedFirstPerson.shouldHideMountedParts(entity));
        // The finally block clears the flag even if rendering throws, so the shared model never
        // stays hidden for the next Five Tails drawn.
        try {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        } finally {
            ((ModelFiveTails<?>) this.f_115290_).setHideMountedFirstPersonParts(false);
        }
    }

}
