/*
 * Draws EntityChojuro.EntityCustom through RenderBase, using a ModelNinja baked from its layer
 * location. Every instance has a fixed texture and is shrunk to 0.875 size.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelNinja;
import net.quavivel.entity.EntityChojuro;

public class RenderChojuro extends RenderBase<EntityChojuro.EntityCustom> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/chojuro.png");

	public RenderChojuro(EntityRendererProvider.Context context) {
		super(context, new ModelNinja(context.m_174023_(ModelNinja.LAYER_LOCATION)));
	}

	// 大きさ倍率、常時0.875倍
	@Override
	protected void m_7546_(EntityChojuro.EntityCustom entity, PoseStack ms, float partialTickTime) {
		// Multiplies all three axes, so a part 2 units tall is drawn 1.75 blocks tall.
		float scale = 0.875F;
		ms.m_85841_(scale, scale, scale);
	}

	// ニンジャはテクスチャを使う
	@Override
	public ResourceLocation m_5478_(EntityChojuro.EntityCustom entity) {
		return TEXTURE;
	}
}
