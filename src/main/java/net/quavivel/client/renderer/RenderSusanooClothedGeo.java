/*
 * GeckoLib renderer for clothed Susanoo whose colour comes straight from the entity's flame colour
 * rather than from a resolved Paint. hasLegs switches between the phase-three and phase-four
 * values for vertical offset, alpha ceiling and f_114477_. getRenderColor fades the alpha in over
 * 60 ticks up to the ceiling for the phase. preRender places the model only on the main pass.
 * ArtificialGlowLayer re-renders the baked model additively, enlarged and brighter while the
 * impact glow is high, after the chakra layer.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.client.model.ModelSusanooClothedGeo;
import net.quavivel.client.susanoo.SusanooGeoChakraLayer;
import net.quavivel.entity.EntitySusanooClothed;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class RenderSusanooClothedGeo extends GeoEntityRenderer<EntitySusanooClothed.EntityCustom> {
	/**
	 * Phase three, without legs, adds this to m_6048_; phase four uses PHASE_FOUR_Y_OFFSET alone,
	 * with no m_6048_ term.
	 */
	private static final double PHASE_THREE_Y_OFFSET = -0.28D;

	private static final double PHASE_FOUR_Y_OFFSET = -0.08D;

	/**
	 * Alpha ceilings on the 0–255 scale: 155 without legs and 168 with them.
	 */
	private static final float PHASE_THREE_MAX_ALPHA = 155.0F;

	private static final float PHASE_FOUR_MAX_ALPHA = 168.0F;

	/**
	 * Glow alpha is this base, plus 0.05 with legs, plus impact × GLOW_IMPACT_ALPHA. At impact 0.5
	 * with legs that gives 0.29 + 0.18 = 0.47.
	 */
	private static final float GLOW_BASE_ALPHA = 0.24F;

	private static final float GLOW_IMPACT_ALPHA = 0.36F;

	/**
	 * Glow scale is this base, plus 0.015 with legs, plus impact × GLOW_IMPACT_SCALE, reaching
	 * 1.10 with legs at full impact.
	 */
	private static final float GLOW_BASE_SCALE = 1.045F;

	private static final float GLOW_IMPACT_SCALE = 0.04F;

	public RenderSusanooClothedGeo(EntityRendererProvider.Context context) {
		super(context, new ModelSusanooClothedGeo());
		// Starting value only; preRender sets f_114477_ again from hasLegs on every frame.
		this.f_114477_ = 1.35F;
		this.addRenderLayer(new SusanooGeoChakraLayer<>(this));
		this.addRenderLayer(new ArtificialGlowLayer(this));
	}

	@Override
	public void m_7392_(EntitySusanooClothed.EntityCustom entity, float entityYaw, float partialTick,
			PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
		// A fixed packed light replaces packedLight, so world light does not dim the model.
		super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, 15728880);
	}

	@Override
	public Color getRenderColor(EntitySusanooClothed.EntityCustom entity, float partialTick, int packedLight) {
		// Unpacks 0xRRGGBB into channels from 0 to 255; for example, 0x33AAFF gives 51, 170 and
		// 255.
		int color = entity.getFlameColor();
		int red = (color >> 16) & 0xFF;
		int green = (color >> 8) & 0xFF;
		int blue = color & 0xFF;
		float maxAlpha = entity.hasLegs() ? PHASE_FOUR_MAX_ALPHA : PHASE_THREE_MAX_ALPHA;
		// Fade-in example: phase four at age 30 gives 168 × 0.5 = 84, and from age 60 it holds at
		// 168.
		int alpha = Mth.m_14045_(
				(int) (maxAlpha * Math.min((entity.f_19797_ + partialTick) / 60.0F, 1.0F)),
				0,
				(int) maxAlpha
		);
		return Color.ofRGBA(red, green, blue, alpha);
	}

	@Override
	public RenderType getRenderType(EntitySusanooClothed.EntityCustom entity, ResourceLocation texture,
			MultiBufferSource bufferSource, float partialTick) {
		return RenderType.m_234338_(texture);
	}

	@Override
	public void preRender(PoseStack poseStack, EntitySusanooClothed.EntityCustom entity, BakedGeoModel bakedModel,
			MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
			int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		this.f_114477_ = entity.hasLegs() ? 2.2F : 1.35F;
		if (!isReRender) {
			// Only the phase-three branch depends on m_6048_.
			poseStack.m_85837_(0.0D, entity.hasLegs()
					? PHASE_FOUR_Y_OFFSET
					: (entity.m_6048_() + PHASE_THREE_Y_OFFSET), 0.0D);
		}
		super.preRender(poseStack, entity, bakedModel, bufferSource, buffer, isReRender, partialTick,
				packedLight, packedOverlay, red, green, blue, alpha);
	}

	@Override
	public boolean m_6512_(EntitySusanooClothed.EntityCustom entity) {
		return false;
	}

	/**
	 * The same unpacking as getRenderColor, scaled to 0–1 for the glow layer's reRender call.
	 */
	private static float[] rgb(EntitySusanooClothed.EntityCustom entity) {
		int color = entity.getFlameColor();
		return new float[]{
				((color >> 16) & 0xFF) / 255.0F,
				((color >> 8) & 0xFF) / 255.0F,
				(color & 0xFF) / 255.0F
		};
	}

	private static class ArtificialGlowLayer extends GeoRenderLayer<EntitySusanooClothed.EntityCustom> {
		ArtificialGlowLayer(RenderSusanooClothedGeo renderer) {
			super(renderer);
		}

		@Override
		public void render(PoseStack poseStack, EntitySusanooClothed.EntityCustom entity, BakedGeoModel bakedModel,
				RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
				int packedLight, int packedOverlay) {
			float impact = entity.getSusanooImpactGlow(partialTick);
			float alpha = (entity.hasLegs() ? GLOW_BASE_ALPHA + 0.05F : GLOW_BASE_ALPHA)
					+ impact * GLOW_IMPACT_ALPHA;
			float scale = GLOW_BASE_SCALE + (entity.hasLegs() ? 0.015F : 0.0F) + impact * GLOW_IMPACT_SCALE;
			float[] rgb = rgb(entity);
			// The additive glow type uses the entity's own texture, so the shell matches the
			// body's shape.
			RenderType glowType = NarutoRenderTypes.additiveEntity(getTextureResource(entity));
			VertexConsumer glowBuffer = bufferSource.m_6299_(glowType);
			poseStack.m_85836_();
			poseStack.m_85841_(scale, scale, scale);
			getRenderer().reRender(bakedModel, poseStack, bufferSource, entity, glowType, glowBuffer, partialTick,
					15728880, OverlayTexture.f_118083_, rgb[0], rgb[1], rgb[2], alpha);
			poseStack.m_85849_();
		}
	}
}
