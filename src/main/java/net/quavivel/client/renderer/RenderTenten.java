/*
 * Renders the Tenten entity through RenderBase with a ModelBiped64Slim baked from its layer
 * location and one fixed texture. It draws the entity at seven eighths of the model's size.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelBiped64Slim;
import net.quavivel.entity.EntityTenten;

public class RenderTenten extends RenderBase<EntityTenten.EntityCustom> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/tenten.png");

    public RenderTenten(EntityRendererProvider.Context context) {
        super(context, new ModelBiped64Slim(context.m_174023_(ModelBiped64Slim.LAYER_LOCATION)));
    }

    @Override
    protected void m_7546_(EntityTenten.EntityCustom entity, PoseStack poseStack, float partialTickTime) {
        // Uniform 0.875 scale: a model 2 units tall draws 1.75 tall, with width and depth
        // shrinking equally.
        poseStack.m_85841_(0.875F, 0.875F, 0.875F);
    }

    @Override
    public ResourceLocation m_5478_(EntityTenten.EntityCustom entity) {
        return TEXTURE;
    }
}
