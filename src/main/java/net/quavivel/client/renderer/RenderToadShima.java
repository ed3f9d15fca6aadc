/*
 * Draws the Shima toad in the same way as RenderToadFukasaku: a ModelSageToad baked from
 * SHIMA_LAYER with a fixed body texture, plus a CloakLayer that redraws a ModelSageToad.Cloak with
 * the Shima cloak texture. The constructor attaches the layer, m_7546_ ties f_114477_ to the
 * entity's m_6134_ each frame, and the layer refreshes the cloak's pose before each draw.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelSageToad;
import net.quavivel.entity.EntityToadShima;

public class RenderToadShima extends MobRenderer<EntityToadShima.EntityCustom, ModelSageToad<EntityToadShima.EntityCustom>> {
	/**
	 * Body texture, the same for every Shima entity.
	 */
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/toadshima.png");
	private static final ResourceLocation CLOAK_TEXTURE = new ResourceLocation("quavivel", "textures/toadcloaks.png");

	public RenderToadShima(EntityRendererProvider.Context context) {
		// The 0.2F passed here is replaced on the first m_7546_ call.
		super(context, new ModelSageToad<>(context.m_174023_(ModelSageToad.SHIMA_LAYER)), 0.2F);
		this.m_115326_(new CloakLayer(this, context));
	}

	@Override
	protected void m_7546_(EntityToadShima.EntityCustom entity, PoseStack poseStack, float partialTick) {
		// Example: m_6134_ of 1.5 gives 0.75. No scaling is applied to poseStack.
		this.f_114477_ = 0.5F * entity.m_6134_();
	}

	@Override
	public ResourceLocation m_5478_(EntityToadShima.EntityCustom entity) {
		return TEXTURE;
	}

	private static class CloakLayer extends RenderLayer<EntityToadShima.EntityCustom, ModelSageToad<EntityToadShima.EntityCustom>> {
		private final ModelSageToad.Cloak<EntityToadShima.EntityCustom> cloak;

		private CloakLayer(RenderLayerParent<EntityToadShima.EntityCustom, ModelSageToad<EntityToadShima.EntityCustom>> parent, EntityRendererProvider.Context context) {
			super(parent);
			// The cloak geometry comes from the CLOAK_LAYER shared with the Fukasaku renderer, so
			// CLOAK_TEXTURE is what distinguishes the two toads.
			this.cloak = new ModelSageToad.Cloak<>(context.m_174023_(ModelSageToad.CLOAK_LAYER));
		}

		@Override
		public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, EntityToadShima.EntityCustom entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
			// Both animation calls run before m_7695_ so the cloak matches the body's current
			// frame.
			this.cloak.m_6839_(entity, limbSwing, limbSwingAmount, partialTicks);
			this.cloak.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
			// The cloak gets its own buffer keyed on CLOAK_TEXTURE, separate from the body's.
			VertexConsumer buffer = bufferSource.m_6299_(RenderType.m_110458_(CLOAK_TEXTURE));
			// White, fully opaque colour factors leave the texture as it is, using the incoming
			// packedLight.
			this.cloak.m_7695_(poseStack, buffer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
		}
	}
}
