/*
 * Keeps the entity invisible: m_5523_ returns false for every entity and m_7392_ has an empty
 * body, so no geometry is ever produced. m_5478_ must still return a texture, so it returns the
 * shared particle sheet.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntitySandShield;

public class RenderSandShield extends EntityRenderer<EntitySandShield.EC> {
	/**
	 * Exists only so m_5478_ has something to return; since nothing is drawn, this texture never
	 * appears on screen.
	 */
	private static final ResourceLocation EMPTY = new ResourceLocation("quavivel", "textures/particles.png");

	public RenderSandShield(EntityRendererProvider.Context context) {
		// Unlike the other renderers here, this one leaves f_114477_ at the base class value.
		super(context);
	}

	@Override
	public boolean m_5523_(EntitySandShield.EC entity, Frustum frustum, double camX, double camY, double camZ) {
		// The shield entity itself is never rendered.
		return false;
	}

	@Override
	public void m_7392_(EntitySandShield.EC entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
		// Draws nothing.
	}

	@Override
	public ResourceLocation m_5478_(EntitySandShield.EC entity) {
		return EMPTY;
	}
}
