/*
 * Draws the Pain Deva entity through RenderBase. It builds the model from the layer registered
 * under ModelPainDeva.LAYER_LOCATION, always returns one fixed texture, and adds no scaling of its
 * own here.
 */
package net.quavivel.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelPainDeva;
import net.quavivel.entity.EntityPainDeva;

public class RenderPainDeva extends RenderBase<EntityPainDeva.EntityCustom> {


	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/pain_deva.png");


	public RenderPainDeva(EntityRendererProvider.Context context) {
		super(context, new ModelPainDeva(context.m_174023_(ModelPainDeva.LAYER_LOCATION)));
	}

	@Override
	public ResourceLocation m_5478_(EntityPainDeva.EntityCustom entity) {
		return TEXTURE;
	}

}
