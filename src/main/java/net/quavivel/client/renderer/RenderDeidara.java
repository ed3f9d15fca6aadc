/*
 * Renders this entity through RenderBase using a ModelDeidara baked from its layer and one fixed
 * 256-pixel texture.
 */
package net.quavivel.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelDeidara;
import net.quavivel.entity.EntityDeidara;

public class RenderDeidara extends RenderBase<EntityDeidara.EntityCustom>
{
	private static final ResourceLocation TEXTURE =
			new ResourceLocation("quavivel", "textures/deidara256.png");

	public RenderDeidara(final EntityRendererProvider.Context context)
	{
		super(context, new ModelDeidara(context.m_174023_(ModelDeidara.LAYER_LOCATION)));
	}

	@Override
	public ResourceLocation m_5478_(final EntityDeidara.EntityCustom entity)
	{
		// The same texture is returned whatever the entity's state.
		return TEXTURE;
	}
}
