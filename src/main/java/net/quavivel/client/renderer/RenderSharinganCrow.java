/*
 * Renders the crow mob with its model layer and texture, scaled to 0.9 on every axis, with m_6512_
 * returning false for every crow.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelSharinganCrow;
import net.quavivel.entity.EntitySharinganCrow;

public class RenderSharinganCrow extends MobRenderer<EntitySharinganCrow, ModelSharinganCrow>
{
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/entity/sharingan_crow.png");

    public RenderSharinganCrow(EntityRendererProvider.Context context){
            super(context,new ModelSharinganCrow(context.m_174023_(ModelSharinganCrow.LAYER_LOCATION)), 0.25f);
        }

    @Override
    protected void m_7546_(EntitySharinganCrow entity, PoseStack poseStack, float partialTickTime)
    {
        // A uniform scale, so the model keeps its proportions.
        poseStack.m_85841_(0.9f, 0.9f, 0.9f);
    }

    @Override
    protected boolean m_6512_(EntitySharinganCrow entity)
    {
        return false;
    }

    @Override
    public ResourceLocation m_5478_(EntitySharinganCrow entity)
    {
        return TEXTURE;
    }
}
