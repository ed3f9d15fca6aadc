/*
 * Renders Kisame through RenderBase, using the ModelKisameFused model baked from its layer and one
 * fixed texture. It narrows the body horizontally and turns equipment layers off while the entity
 * uses its alternate model.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelKisameFused;
import net.quavivel.entity.EntityKisameHoshigaki;

public class RenderKisameHoshigaki extends RenderBase<EntityKisameHoshigaki.EntityCustom> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/kisamefinal.png");

	public RenderKisameHoshigaki(EntityRendererProvider.Context context) {
		super(context, new ModelKisameFused(context.m_174023_(ModelKisameFused.LAYER_LOCATION)));
	}

	@Override
	protected boolean shouldRenderEquipmentLayers(EntityKisameHoshigaki.EntityCustom entity) {
		// Returns true only when useAltModel is false.
		return !entity.useAltModel();
	}

	@Override
	protected void m_7546_(EntityKisameHoshigaki.EntityCustom entity, PoseStack poseStack, float partialTickTime) {
		// Scales X and Z to 15/16 and leaves the height unchanged, so the model is narrower but
		// just as tall.
		poseStack.m_85841_(0.9375F, 1.0F, 0.9375F);
	}

	@Override
	public ResourceLocation m_5478_(EntityKisameHoshigaki.EntityCustom entity) {
		return TEXTURE;
	}
}
