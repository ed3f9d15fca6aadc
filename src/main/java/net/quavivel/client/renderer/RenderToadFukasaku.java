/*
 * Draws the Fukasaku toad entity in two passes: the body, using a ModelSageToad baked from
 * FUKASAKU_LAYER with a fixed texture, and then a CloakLayer that draws a separate
 * ModelSageToad.Cloak with its own texture. The constructor builds the body model and attaches one
 * CloakLayer whose parent is this renderer. Each frame, m_7546_ sets f_114477_ from the entity's
 * m_6134_ value. The cloak layer copies that frame's animation inputs into its own model before
 * drawing it.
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
import net.quavivel.entity.EntityToadFukasaku;

public class RenderToadFukasaku extends MobRenderer<EntityToadFukasaku.EntityCustom, ModelSageToad<EntityToadFukasaku.EntityCustom>> {
	/**
	 * Body texture, returned for every entity whatever its state.
	 */
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/toadfukasaku.png");
	private static final ResourceLocation CLOAK_TEXTURE = new ResourceLocation("quavivel", "textures/toadcloakf.png");

	public RenderToadFukasaku(EntityRendererProvider.Context context) {
		// The 0.2F given to super is only a starting value, because m_7546_ overwrites f_114477_
		// on every call.
		super(context, new ModelSageToad<>(context.m_174023_(ModelSageToad.FUKASAKU_LAYER)), 0.2F);
		this.m_115326_(new CloakLayer(this, context));
	}

	@Override
	protected void m_7546_(EntityToadFukasaku.EntityCustom entity, PoseStack poseStack, float partialTick) {
		// Example: an m_6134_ of 2.0 gives 1.0 and a value of 1.0 gives 0.5. The pose stack is
		// left untouched here.
		this.f_114477_ = 0.5F * entity.m_6134_();
	}

	@Override
	public ResourceLocation m_5478_(EntityToadFukasaku.EntityCustom entity) {
		return TEXTURE;
	}

	private static class CloakLayer extends RenderLayer<EntityToadFukasaku.EntityCustom, ModelSageToad<EntityToadFukasaku.EntityCustom>> {
		private final ModelSageToad.Cloak<EntityToadFukasaku.EntityCustom> cloak;

		private CloakLayer(RenderLayerParent<EntityToadFukasaku.EntityCustom, ModelSageToad<EntityToadFukasaku.EntityCustom>> parent, EntityRendererProvider.Context context) {
			super(parent);
			// The cloak is baked from the shared CLOAK_LAYER rather than a Fukasaku-specific
			// layer, so only CLOAK_TEXTURE sets this toad's cloak apart.
			this.cloak = new ModelSageToad.Cloak<>(context.m_174023_(ModelSageToad.CLOAK_LAYER));
		}

		@Override
		public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, EntityToadFukasaku.EntityCustom entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
			// m_6839_ and then m_6973_ feed this frame's limb, age and head values into the cloak
			// model. They must run before m_7695_, or the cloak is drawn in the pose left over
			// from an earlier frame.
			this.cloak.m_6839_(entity, limbSwing, limbSwingAmount, partialTicks);
			this.cloak.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
			// A separate buffer keyed on CLOAK_TEXTURE keeps the cloak from being drawn with the
			// body texture.
			VertexConsumer buffer = bufferSource.m_6299_(RenderType.m_110458_(CLOAK_TEXTURE));
			// All four colour factors are 1.0F, so the cloak texture is drawn untinted, lit by the
			// packedLight the layer received.
			this.cloak.m_7695_(poseStack, buffer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
		}
	}
}
