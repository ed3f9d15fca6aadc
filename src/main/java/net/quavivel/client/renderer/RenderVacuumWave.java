/*
 * Renders the vacuum wave entity without any model of its own. m_7392_ only forwards to
 * EntityRenderer, m_5478_ returns one fixed texture, and f_114477_ is set to 0 at construction.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityVacuumWave;

public class RenderVacuumWave extends EntityRenderer<EntityVacuumWave.EC> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/vacuumwave.png");

	public RenderVacuumWave(EntityRendererProvider.Context context) {
		super(context);
		this.f_114477_ = 0.0F;
	}

	@Override
	public void m_7392_(EntityVacuumWave.EC entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		// No buffer or model is used here, so anything shown comes only from the base class call.
		super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	@Override
	public ResourceLocation m_5478_(EntityVacuumWave.EC entity) {
		return TEXTURE;
	}
}
