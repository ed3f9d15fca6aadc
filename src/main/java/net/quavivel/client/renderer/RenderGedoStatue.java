/*
 * Draws the statue mob with ModelGedoMazo and a fixed texture, with a shadow radius of 5.0. Its
 * render type is chosen from the texture alone, and the model is left at its built size.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelGedoMazo;
import net.quavivel.entity.EntityGedoStatue;

public class RenderGedoStatue extends MobRenderer<EntityGedoStatue.EntityCustom, ModelGedoMazo> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/gedomazo.png");

	public RenderGedoStatue(EntityRendererProvider.Context context) {
		super(context, new ModelGedoMazo(context.m_174023_(ModelGedoMazo.LAYER_LOCATION)), 5.0F);
	}

	@Override
	public ResourceLocation m_5478_(EntityGedoStatue.EntityCustom entity) {
		return TEXTURE;
	}

	@Override
	protected RenderType m_7225_(EntityGedoStatue.EntityCustom entity, boolean bodyVisible, boolean translucent, boolean glowing) {
		// The visibility, translucency and glow flags are ignored, so the statue uses the same
		// render type in every state.
		return RenderType.m_110458_(this.m_5478_(entity));
	}

	/**
	 * The body is empty, so no scaling is applied and the model is drawn at its built size.
	 */
	@Override
	protected void m_7546_(EntityGedoStatue.EntityCustom entity, PoseStack poseStack, float partialTickTime) {
	}
}
