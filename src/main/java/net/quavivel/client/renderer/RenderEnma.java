/*
 * Draws EntityEnma with ModelEnma and one fixed texture, scaling the whole model by the entity's
 * m_6134_ value each frame.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelEnma;
import net.quavivel.entity.EntityEnma;

public class RenderEnma extends MobRenderer<EntityEnma, ModelEnma<EntityEnma>> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/enma.png");

    public RenderEnma(EntityRendererProvider.Context manager) {
        super(manager, new ModelEnma<>(manager.m_174023_(ModelEnma.LAYER_LOCATION)), 0.625F);
    }

    @Override
    protected void m_7546_(EntityEnma entity, PoseStack poseStack, float partialTick) {
        float scale = entity.m_6134_();
        poseStack.m_85841_(scale, scale, scale);
        // Keeps the f_114477_ value proportional to the scale: scale 2 gives 1.25, and scale 1
        // gives back the 0.625 passed to the constructor.
        this.f_114477_ = 0.625F * scale;
    }

    @Override
    public ResourceLocation m_5478_(EntityEnma entity) {
        return TEXTURE;
    }
}
