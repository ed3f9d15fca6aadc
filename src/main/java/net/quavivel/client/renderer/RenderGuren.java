/*
 * Draws the Guren mob through RenderBase with the ModelNinja model and a fixed texture, shrunk
 * evenly to seven eighths of the model's size.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelNinja;
import net.quavivel.entity.EntityGuren;

public class RenderGuren extends RenderBase<EntityGuren.EntityCustom> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/guren.png");

	public RenderGuren(EntityRendererProvider.Context context) {
		super(context, new ModelNinja(context.m_174023_(ModelNinja.LAYER_LOCATION)));
	}

	@Override
	protected void m_7546_(EntityGuren.EntityCustom entity, PoseStack poseStack, float partialTickTime) {
		// The factor is 0.875 on every axis, so a model built two blocks tall stands 1.75 blocks
		// tall. The scale is the same whatever the entity's state.
		poseStack.m_85841_(0.875F, 0.875F, 0.875F);
	}

	@Override
	public ResourceLocation m_5478_(EntityGuren.EntityCustom entity) {
		return TEXTURE;
	}
}
