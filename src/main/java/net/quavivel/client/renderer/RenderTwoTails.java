/*
 * Draws the two-tailed beast through BijuMobRenderer with a body texture, a FuuinBeamLayer and a
 * FlameLayer that redraws the same ModelTwoTails with a flame texture. The model's flamed flag is
 * state shared between passes: m_7392_ forces it off around the main draw, and FlameLayer turns it
 * on only for its own pass, so one model shows different parts in each pass. The
 * mounted-first-person hide flag is set from BijuMountedFirstPerson for this entity and cleared
 * afterwards.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelTwoTails;
import net.quavivel.entity.EntityTwoTails;

public class RenderTwoTails extends BijuMobRenderer<EntityTwoTails.EntityCustom, ModelTwoTails<EntityTwoTails.EntityCustom>> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/twotails.png");
	private static final ResourceLocation FLAMES = new ResourceLocation("quavivel", "textures/twotailsflames.png");

	public RenderTwoTails(EntityRendererProvider.Context context) {
		super(context, new ModelTwoTails<>(), 5.0F);
		// The beam layer is added before the flame layer, so it is drawn first.
		this.m_115326_(new FuuinBeamLayer<>(this));
		this.m_115326_(new FlameLayer(this));
	}

	@Override
	public void m_7392_(EntityTwoTails.EntityCustom entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		this.f_115290_.setFlamedVisible(false);
		this.f_115290_.setHideMountedFirstPersonParts(BijuMountedFirstPerson.shouldHideMountedParts(entity));
		// The finally block resets both flags even if drawing throws, so the shared model is not
		// left hiding parts or showing flames for the next entity.
		try {
			super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
		} finally {
			this.f_115290_.setHideMountedFirstPersonParts(false);
			this.f_115290_.setFlamedVisible(false);
		}
	}

	@Override
	public ResourceLocation m_5478_(EntityTwoTails.EntityCustom entity) {
		return TEXTURE;
	}

	@Override
	protected net.minecraft.client.renderer.RenderType m_7225_(EntityTwoTails.EntityCustom entity, boolean bodyVisible, boolean translucent, boolean glowing) {
		// The render type always comes from m_5478_, whatever the bodyVisible, translucent and
		// glowing arguments are.
		return net.minecraft.client.renderer.RenderType.m_110458_(m_5478_(entity));
	}

	@Override
	protected void m_7546_(EntityTwoTails.EntityCustom entity, PoseStack poseStack, float partialTickTime) {
	}

	private static class FlameLayer extends RenderLayer<EntityTwoTails.EntityCustom, ModelTwoTails<EntityTwoTails.EntityCustom>> {
		FlameLayer(RenderLayerParent<EntityTwoTails.EntityCustom, ModelTwoTails<EntityTwoTails.EntityCustom>> parent) {
			super(parent);
		}

		@Override
		public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, EntityTwoTails.EntityCustom entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
			ModelTwoTails<EntityTwoTails.EntityCustom> model = this.m_117386_();
			// Flame parts are switched on only for this draw, which uses light 15728880 rather
			// than packedLight.
			model.setFlamedVisible(true);
			VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(FLAMES));
			model.m_7695_(poseStack, vc, 15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
			// Switched off again so later passes do not draw the flame parts with another texture.
			model.setFlamedVisible(false);
		}
	}
}
