/*
 * Draws the giant dog mob with ModelGiantDog2h and a fixed texture, casting a wide shadow of
 * radius 4.0; the rest comes from the library's mob rendering.
 */
package net.quavivel.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelGiantDog2h;
import net.quavivel.entity.EntityGiantDog2h;

public class RenderGiantDog2h extends MobRenderer<EntityGiantDog2h.EntityCustom, ModelGiantDog2h> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/dog.png");

	public RenderGiantDog2h(EntityRendererProvider.Context context) {
		super(context, new ModelGiantDog2h(context.m_174023_(ModelGiantDog2h.LAYER_LOCATION)), 4.0F);
	}

	/**
	 * Every entity of this type uses the same texture.
	 */
	@Override
	public ResourceLocation m_5478_(EntityGiantDog2h.EntityCustom entity) {
		return TEXTURE;
	}
}
