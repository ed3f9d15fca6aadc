/*
 * Renders the mech walker through the standard living-entity path, using a model baked from its
 * registered layer, one fixed texture and a 0.75 shadow radius.
 */
package net.quavivel.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelMechWalker;
import net.quavivel.entity.EntityMechWalker;

public class RenderMechWalker extends LivingEntityRenderer<EntityMechWalker.EntityCustom, ModelMechWalker> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/mechwalker.png");

	public RenderMechWalker(EntityRendererProvider.Context context) {
		super(context, new ModelMechWalker(context.m_174023_(ModelMechWalker.LAYER_LOCATION)), 0.75f);
	}

	@Override
	public ResourceLocation m_5478_(EntityMechWalker.EntityCustom entity) {
		return TEXTURE;
	}
}
