/*
 * Produces no geometry of its own. m_7392_ only defers to the base class, and m_5478_ reports the
 * rasenshuriken texture for every entity.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityRasenshuriken;

public class RenderRasenshuriken extends EntityRenderer<EntityRasenshuriken.EC> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/rasenshuriken.png");

	public RenderRasenshuriken(EntityRendererProvider.Context context) {
		super(context);
		this.f_114477_ = 0.0F;
	}

	@Override
	public void m_7392_(EntityRasenshuriken.EC entity, float yaw, float partialTicks, PoseStack pose, MultiBufferSource buffers, int packedLight) {
		// Only the base EntityRenderer behaviour runs here, so anything this entity should show
		// must come from the base class or from elsewhere.
		super.m_7392_(entity, yaw, partialTicks, pose, buffers, packedLight);
	}

	@Override
	public ResourceLocation m_5478_(EntityRasenshuriken.EC entity) {
		return TEXTURE;
	}
}
