/*
 * Renders this entity through RenderBase with a ModelNinja built from its baked layer and a single
 * texture. The scale hook shrinks every instance uniformly.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelNinja;
import net.quavivel.entity.EntityDarui;

public class RenderDarui extends RenderBase<EntityDarui.EntityCustom>
{
	private static final ResourceLocation TEXTURE =
			new ResourceLocation("quavivel", "textures/darui.png");

	public RenderDarui(final EntityRendererProvider.Context context)
	{
		// The model is built once per renderer instance from the layer the context bakes, and it
		// is shared by every entity this renderer draws.
		super(context, new ModelNinja(context.m_174023_(ModelNinja.LAYER_LOCATION)));
	}

	// 常に 0.875 倍率で描画する。
	@Override
	protected void m_7546_(final EntityDarui.EntityCustom entity, final PoseStack poseStack, final float partialTickTime)
	{
		poseStack.m_85841_(0.875F, 0.875F, 0.875F);
	}

	@Override
	public ResourceLocation m_5478_(final EntityDarui.EntityCustom entity)
	{
		return TEXTURE;
	}
}
