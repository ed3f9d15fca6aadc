/*
 * Draws the Pain Preta entity through RenderBase, building its model from ModelPainPreta's
 * registered layer and always returning one fixed texture. The per-draw factors applied here are
 * 1.0 on every axis, which leaves the size as the model defines it.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelPainPreta;
import net.quavivel.entity.EntityPainPreta;

public class RenderPainPreta extends RenderBase<EntityPainPreta.EntityCustom> {


	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/pain_preta.png");


	public RenderPainPreta(EntityRendererProvider.Context context) {
		super(context, new ModelPainPreta(context.m_174023_(ModelPainPreta.LAYER_LOCATION)));
	}


	@Override
	protected void m_7546_(EntityPainPreta.EntityCustom entity, PoseStack mat, float partialTickTime)
	{
		mat.m_85841_(1.0F, 1.0F, 1.0F);
	}

	@Override
	public ResourceLocation m_5478_(EntityPainPreta.EntityCustom entity) {
		return TEXTURE;
	}

}
