/*
 * Draws the Pain Naraka entity through RenderBase with one fixed texture, and before each draw
 * slims the model slightly without changing its height.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelPainNaraka;
import net.quavivel.entity.EntityPainNaraka;

public class RenderPainNaraka extends RenderBase<EntityPainNaraka.EntityCustom> {


	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/pain_naraka.png");


	public RenderPainNaraka(EntityRendererProvider.Context context) {
		super(context, new ModelPainNaraka(context.m_174023_(ModelPainNaraka.LAYER_LOCATION)));
	}


	@Override
	protected void m_7546_(EntityPainNaraka.EntityCustom entity, PoseStack mat, float partialTickTime)
	{
		// 0.96875 is 31/32, so width and depth shrink by about 3% while height stays at 1.0; a
		// part 32 units wide draws 31 wide.
		mat.m_85841_(0.96875F, 1.0F, 0.96875F);
	}

	@Override
	public ResourceLocation m_5478_(EntityPainNaraka.EntityCustom entity) {
		return TEXTURE;
	}

}
