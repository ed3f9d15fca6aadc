/*
 * Renders Nagato with the shared biped base renderer and its own model, scaled to 0.875 on width
 * and depth and 0.9375 on height.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelNagato;
import net.quavivel.entity.EntityNagato;

public class RenderNagato extends RenderBase<EntityNagato.EntityCustom> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/nagato.png");

	public RenderNagato(EntityRendererProvider.Context context) {
		super(context, new ModelNagato(context.m_174023_(ModelNagato.LAYER_LOCATION)));
	}

	@Override
	protected void m_7546_(EntityNagato.EntityCustom entity, PoseStack poseStack, float partialTickTime) {
		// A slightly narrower than tall scale: a 1-block-wide model part becomes 0.875 wide and
		// 0.9375 tall.
		poseStack.m_85841_(0.875f, 0.9375f, 0.875f);
	}

	@Override
	public ResourceLocation m_5478_(EntityNagato.EntityCustom entity) {
		return TEXTURE;
	}
}
