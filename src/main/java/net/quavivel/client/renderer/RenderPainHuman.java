/*
 * Draws the Pain Human entity through RenderBase with one fixed texture, and before each draw
 * makes the model slightly narrower and slightly taller.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelPainHuman;
import net.quavivel.entity.EntityPainHuman;

public class RenderPainHuman extends RenderBase<EntityPainHuman.EntityCustom> {


	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/pain_human.png");


	public RenderPainHuman(EntityRendererProvider.Context context) {
		super(context, new ModelPainHuman(context.m_174023_(ModelPainHuman.LAYER_LOCATION)));
	}


	@Override
	protected void m_7546_(EntityPainHuman.EntityCustom entity, PoseStack mat, float partialTickTime)
	{
		// The factors are 29/32 = 0.90625 on both horizontal axes and 17/16 = 1.0625 vertically,
		// so a part 32 units tall draws 34 tall and one 32 wide draws 29 wide.
		mat.m_85841_(0.90625F, 1.0625F, 0.90625F);
	}

	@Override
	public ResourceLocation m_5478_(EntityPainHuman.EntityCustom entity) {
		return TEXTURE;
	}

}
