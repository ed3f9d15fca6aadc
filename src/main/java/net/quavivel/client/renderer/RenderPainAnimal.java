/*
 * Renders the Pain animal entity with one fixed texture and draws its model slightly smaller than
 * its authored size.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelPainAnimal;
import net.quavivel.entity.EntityPainAnimal;

public class RenderPainAnimal extends RenderBase<EntityPainAnimal.EntityCustom> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/pain_animal.png");

    public RenderPainAnimal(EntityRendererProvider.Context context) {
        super(context, new ModelPainAnimal(context.m_174023_(ModelPainAnimal.LAYER_LOCATION)));
    }

    @Override
    protected void m_7546_(EntityPainAnimal.EntityCustom entity, PoseStack poseStack, float partialTickTime) {
        // Uniform 0.875 scale on every axis: a model 2 blocks tall is drawn 1.75 blocks tall.
        poseStack.m_85841_(0.875F, 0.875F, 0.875F);
    }

    @Override
    public ResourceLocation m_5478_(EntityPainAnimal.EntityCustom entity) {
        return TEXTURE;
    }
}
