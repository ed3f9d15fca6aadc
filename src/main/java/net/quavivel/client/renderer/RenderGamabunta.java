/*
 * Draws the toad mob with ModelToad and a fixed texture; on each frame, the shadow is resized to
 * follow the entity's scale.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelToad;
import net.quavivel.entity.EntityGamabunta;

public class RenderGamabunta extends MobRenderer<EntityGamabunta, ModelToad<EntityGamabunta>> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/gamabunta.png");

	public RenderGamabunta(EntityRendererProvider.Context context) {
		super(context, new ModelToad<>(context.m_174023_(ModelToad.LAYER_LOCATION)), 0.5F);
	}

	@Override
	protected void m_7546_(EntityGamabunta entity, PoseStack poseStack, float partialTickTime) {
		// The shadow radius is half the entity's scale, so a scale of 4.0 gives 2.0. The
		// constructor's 0.5 is overwritten here on every frame. Nothing is done to the pose stack
		// and super is not called, so the model itself is not resized.
		this.f_114477_ = 0.5F * entity.m_6134_();
	}

	@Override
	public ResourceLocation m_5478_(EntityGamabunta entity) {
		return TEXTURE;
	}
}
