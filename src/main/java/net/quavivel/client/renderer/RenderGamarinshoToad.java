/*
 * Draws the samurai toad mob with the shared ModelToad and its own texture, and sizes its shadow
 * from the entity's scale on each frame.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelToad;
import net.quavivel.entity.EntityGamarinsho;

public class RenderGamarinshoToad extends MobRenderer<EntityGamarinsho.EntityToadSamurai, ModelToad<EntityGamarinsho.EntityToadSamurai>> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/toad2.png");

	public RenderGamarinshoToad(EntityRendererProvider.Context context) {
		// The 5.0 shadow radius given here is replaced by the scale hook below, so it only holds
		// until that hook first runs.
		super(context, new ModelToad<>(context.m_174023_(ModelToad.LAYER_LOCATION)), 5.0F);
	}

	@Override
	protected void m_7546_(EntityGamarinsho.EntityToadSamurai entity, PoseStack poseStack, float partialTickTime) {
		// Half the entity's scale: a scale of 3.0 gives a radius of 1.5. The pose stack is left
		// untouched.
		this.f_114477_ = 0.5F * entity.m_6134_();
	}

	@Override
	public ResourceLocation m_5478_(EntityGamarinsho.EntityToadSamurai entity) {
		return TEXTURE;
	}
}
