/*
 * Renders EntityZabuzaMomochi.EntityCustom through RenderBase with its own model and texture,
 * shrinking the pose slightly in m_7546_ before drawing.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelZabuzaMomochi;
import net.quavivel.entity.EntityZabuzaMomochi;

public class RenderZabuzaMomochi extends RenderBase<EntityZabuzaMomochi.EntityCustom> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/zabuzamomochi.png");

    public RenderZabuzaMomochi(EntityRendererProvider.Context renderManagerIn) {
        super(renderManagerIn, new ModelZabuzaMomochi(renderManagerIn.m_174023_(ModelZabuzaMomochi.LAYER_LOCATION)));
    }

    @Override
    protected void m_7546_(EntityZabuzaMomochi.EntityCustom entity, PoseStack poseStack, float partialTickTime) {
        // Width and depth become 15/16 and height 31/32; e.g. a model 2 blocks tall is drawn
        // 1.9375 blocks tall.
        poseStack.m_85841_(0.9375f, 0.96875f, 0.9375f);
    }

    @Override
    public ResourceLocation m_5478_(EntityZabuzaMomochi.EntityCustom entity) {
        return TEXTURE;
    }
}
