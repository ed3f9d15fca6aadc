/*
 * Draws the giant bird mob with ModelGiantBird and a fixed texture, casting a wide shadow of
 * radius 4.0; the rest comes from the library's mob rendering.
 */
package net.quavivel.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelGiantBird;
import net.quavivel.entity.EntityGiantBird;

public class RenderGiantBird extends MobRenderer<EntityGiantBird.EntityCustom, ModelGiantBird> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/bigbird.png");

	public RenderGiantBird(EntityRendererProvider.Context context) {
		super(context, new ModelGiantBird(context.m_174023_(ModelGiantBird.LAYER_LOCATION)), 4.0F);
	}

	/**
	 * Every entity of this type uses the same texture.
	 */
	@Override
	public ResourceLocation m_5478_(EntityGiantBird.EntityCustom entity) {
		return TEXTURE;
	}
}
