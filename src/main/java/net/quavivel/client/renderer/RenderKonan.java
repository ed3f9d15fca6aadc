/*
 * Renders Konan through RenderBase with the slim biped model, plus a layer that draws paper wings
 * while paper mode is active. The wing layer copies the body model's current pose each frame, so
 * the wings follow the limbs. TEXTURE is package-visible so that the replacement-clone renderer
 * can reuse it.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelBiped64Slim;
import net.quavivel.client.model.ModelNinja;
import net.quavivel.client.model.ModelPaperWings;
import net.quavivel.entity.EntityKonan;

public class RenderKonan extends RenderBase<EntityKonan.EntityCustom> {
	/**
	 * Shared with RenderKonanReplacementClone, so the clone uses the same skin.
	 */
	static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/konan.png");
	private static final ResourceLocation PAPER_WINGS_TEXTURE = new ResourceLocation("quavivel", "textures/paperwings.png");

	public RenderKonan(EntityRendererProvider.Context context) {
		super(context, new ModelBiped64Slim(context.m_174023_(ModelBiped64Slim.LAYER_LOCATION)));
		// The layer is added after super, so the parent model it later reads already exists.
		this.m_115326_(new PaperWingsLayer(this, context));
	}

	@Override
	public ResourceLocation m_5478_(EntityKonan.EntityCustom entity) {
		return TEXTURE;
	}

	private static class PaperWingsLayer extends RenderLayer<EntityKonan.EntityCustom, ModelNinja<EntityKonan.EntityCustom>> {
		private final ModelPaperWings<EntityKonan.EntityCustom> wings;

		PaperWingsLayer(RenderLayerParent<EntityKonan.EntityCustom, ModelNinja<EntityKonan.EntityCustom>> parent, EntityRendererProvider.Context context) {
			super(parent);
			this.wings = new ModelPaperWings<>(context.m_174023_(ModelPaperWings.LAYER_LOCATION));
		}

		@Override
		public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, EntityKonan.EntityCustom entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
			// Invisible entities and entities not in paper mode draw no wings.
			if (!entity.isPaperModeActive() || entity.m_20145_()) {
				return;
			}
			// The cast requires the parent model to be a HumanoidModel at runtime; if it is not,
			// this throws ClassCastException.
			HumanoidModel<?> parentModel = (HumanoidModel<?>) this.m_117386_();
			this.wings.copyOwnerPose(parentModel);
			// The animation time is held at no less than 120; for example, ageInTicks 30 becomes
			// 120, while 200 passes through unchanged.
			this.wings.setupShikigamiAnimation(Math.max(120.0F, ageInTicks), true);
			VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110458_(PAPER_WINGS_TEXTURE));
			// Drawn with a fixed light value, no overlay and untinted color, so the wings do not
			// follow the light level at the entity's position.
			this.wings.m_7695_(poseStack, vc, 15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
		}
	}
}
