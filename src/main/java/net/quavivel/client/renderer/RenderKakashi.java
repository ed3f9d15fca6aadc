/*
 * Draws the Kakashi mob with the ModelBiped64 model baked from its layer location and a shadow
 * radius of 0.5. Every entity gets the same fixed texture.
 */
package net.quavivel.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelBiped64;
import net.quavivel.entity.EntityKakashi;

public class RenderKakashi extends MobRenderer<EntityKakashi.EntityCustom, ModelBiped64<EntityKakashi.EntityCustom>> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/kakashi.png");

	public RenderKakashi(EntityRendererProvider.Context context) {
		super(context, new ModelBiped64<>(context.m_174023_(ModelBiped64.LAYER_LOCATION)), 0.5F);
	}

	@Override
	public ResourceLocation m_5478_(EntityKakashi.EntityCustom entity) {
		return TEXTURE;
	}

}
