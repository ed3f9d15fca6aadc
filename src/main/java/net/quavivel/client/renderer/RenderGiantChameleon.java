/*
 * Draws the giant chameleon with ModelGiantChameleon and a shadow of 3.0. On each render pass, it
 * is faded by an alpha that the entity gives for the current partial tick.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelGiantChameleon;
import net.quavivel.entity.EntityGiantChameleon;

public class RenderGiantChameleon extends MobRenderer<EntityGiantChameleon.EntityCustom, ModelGiantChameleon> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/chameleon.png");

	public RenderGiantChameleon(EntityRendererProvider.Context context) {
		super(context, new ModelGiantChameleon(context.m_174023_(ModelGiantChameleon.LAYER_LOCATION)), 3.0F);
	}

	@Override
	public ResourceLocation m_5478_(EntityGiantChameleon.EntityCustom entity) {
		return TEXTURE;
	}

	@Override
	public void m_7392_(EntityGiantChameleon.EntityCustom entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		// The alpha is set on the model before the normal render and set back to 1.0 afterwards.
		// One model instance serves every chameleon this renderer draws, so this leaves the model
		// fully opaque between passes.
		this.m_7200_().setAlpha(entity.getVisibilityAlpha(partialTick));
		super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
		this.m_7200_().setAlpha(1.0F);
	}

	@Override
	protected boolean m_5933_(EntityGiantChameleon.EntityCustom entity) {
		return true;
	}
}
