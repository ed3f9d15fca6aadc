/*
 * Draws the Haku mob through RenderBase with the slim ModelBiped64Slim model and a fixed texture,
 * shrunk evenly to seven eighths of the model's size.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelBiped64Slim;
import net.quavivel.entity.EntityHaku;

public class RenderHaku extends RenderBase<EntityHaku.EntityCustom> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/haku.png");

	public RenderHaku(EntityRendererProvider.Context context) {
		super(context, new ModelBiped64Slim(context.m_174023_(ModelBiped64Slim.LAYER_LOCATION)));
	}

	@Override
	protected void m_7546_(EntityHaku.EntityCustom entity, PoseStack poseStack, float partialTickTime) {
		// The factor is 0.875 on every axis, so a model built two blocks tall stands 1.75 blocks
		// tall. The scale is the same whatever the entity's state.
		poseStack.m_85841_(0.875F, 0.875F, 0.875F);
	}

	@Override
	public ResourceLocation m_5478_(EntityHaku.EntityCustom entity) {
		return TEXTURE;
	}
}
