/*
 * Renders this tailed creature through BijuMobRenderer with its own model, texture and an added
 * FuuinBeamLayer. Its render type comes from m_110458_ on the texture. Before each render it tells
 * the model, based on BijuMountedFirstPerson, whether to hide parts for a mounted first-person
 * view, and it clears that flag afterwards.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelSevenTails;
import net.quavivel.entity.EntitySevenTails;

public class RenderSevenTails extends BijuMobRenderer<EntitySevenTails.EntityCustom, ModelSevenTails<EntitySevenTails.EntityCustom>>
{
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/seventails.png");

    public RenderSevenTails(EntityRendererProvider.Context context) {
        super(context, new ModelSevenTails<>(), 7.0F);
        this.m_115326_(new FuuinBeamLayer<>(this));
    }

    @Override
    public ResourceLocation m_5478_(EntitySevenTails.EntityCustom entity) {
        return TEXTURE;
    }


    @Override
    protected RenderType m_7225_(EntitySevenTails.EntityCustom bee, boolean bodyVisible, boolean translucent, boolean glowing) {
        // Ignores the visibility and glow flags and uses the same type for every entity.
        return RenderType.m_110458_(this.m_5478_(bee));
    }

    @Override
    public void m_7392_(EntitySevenTails.EntityCustom entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        ((ModelSevenTails)this.f_115290_).setHideMountedFirstPersonParts(BijuMountedFirstPerson.shouldHideMountedParts(entity));
        // The renderer holds a single model instance that is reused across entities. Clearing the
        // flag in finally means an exception during rendering cannot leave parts hidden for the
        // next entity drawn.
        try {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        } finally {
            ((ModelSevenTails)this.f_115290_).setHideMountedFirstPersonParts(false);
        }
    }

    /**
     * Left empty, so no transform is added to the pose at this step.
     */
    @Override
    protected void m_7546_(EntitySevenTails.EntityCustom livingEntity, PoseStack matrixStackIn, float partialTickTime)
    {

    }

}
