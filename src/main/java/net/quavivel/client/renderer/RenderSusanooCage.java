/*
 * Draws the skeleton-stage Susanoo cage through GeckoLib, with a chakra layer and a glow layer
 * added in the constructor. Colour comes from the Paint that SusanooRenderEngine resolves for the
 * entity's phase and age. preRender raises the model by m_6048_ plus an offset that depends on the
 * phase. When isFirstPersonMounted holds, preRender enlarges the model, getRenderColor keeps its
 * alpha low, and culling always keeps the cage drawn. isPhotonSafePhaseOne picks the larger of the
 * two first-person alpha and scale values.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.client.model.ModelSusanooCage;
import net.quavivel.client.susanoo.SusanooGeoChakraLayer;
import net.quavivel.client.susanoo.SusanooGeoGlowLayer;
import net.quavivel.client.susanoo.SusanooRenderEngine;
import net.quavivel.entity.EntitySusanooSkeleton;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class RenderSusanooCage extends GeoEntityRenderer<EntitySusanooSkeleton.EntityCustom> {
	/**
	 * Added to entity.m_6048_() in preRender when isFullBody is false; PHASE_TWO_Y_OFFSET is used
	 * when it is true. For example, an m_6048_ of 2.0 gives a lift of 1.65 in phase one and 1.82
	 * in phase two.
	 */
	private static final double PHASE_ONE_Y_OFFSET = -0.35D;

	private static final double PHASE_TWO_Y_OFFSET = -0.18D;

	/**
	 * Alpha ceiling on the 0–255 scale for a first-person rider; FIRST_PERSON_SHADER_MAX_ALPHA
	 * replaces it when isPhotonSafePhaseOne holds. getRenderColor reaches either ceiling after 60
	 * ticks of age.
	 */
	private static final float FIRST_PERSON_DEFAULT_MAX_ALPHA = 20.0F;

	private static final float FIRST_PERSON_SHADER_MAX_ALPHA = 56.0F;

	/**
	 * First-person model scale when isPhotonSafePhaseOne holds; in the other first-person cases
	 * preRender uses 1.22 instead.
	 */
	private static final float FIRST_PERSON_SHADER_SCALE = 1.38F;

	public RenderSusanooCage(EntityRendererProvider.Context context) {
		super(context, new ModelSusanooCage());
		// Starting value only, because preRender rewrites f_114477_ from isFullBody on every main
		// and re-render pass.
		this.f_114477_ = 0.5F;
		this.addRenderLayer(new SusanooGeoChakraLayer<>(this));
		this.addRenderLayer(new SusanooGeoGlowLayer<>(this));
	}

	@Override
	public void m_7392_(EntitySusanooSkeleton.EntityCustom entity, float entityYaw, float partialTick,
			PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
		// Passes a fixed packed light value in place of the incoming packedLight, so the
		// brightness of the cage does not depend on the light at its position.
		super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, 15728880);
	}

	@Override
	public Color getRenderColor(EntitySusanooSkeleton.EntityCustom entity, float partialTick, int packedLight) {
		// The paint is resolved at the interpolated age, f_19797_ plus partialTick, so colour
		// moves smoothly between ticks.
		SusanooRenderEngine.Paint paint = SusanooRenderEngine.resolve(entity, entity.getSusanooPhase(), entity.f_19797_ + partialTick);
		int alpha;
		if (isFirstPersonMounted(entity)) {
			float maxAlpha = isPhotonSafePhaseOne(entity) ? FIRST_PERSON_SHADER_MAX_ALPHA : FIRST_PERSON_DEFAULT_MAX_ALPHA;
			// Fades in over 60 ticks. For example, at age 30 with the default ceiling, 20 × 0.5
			// gives 10, and from age 60 the alpha stays at the ceiling.
			alpha = Mth.m_14045_((int) (maxAlpha * Math.min((entity.f_19797_ + partialTick) / 60.0F, 1.0F)), 0, (int) maxAlpha);
		} else {
			// Other viewers see the paint's own 0–1 alpha scaled to 0–255; for example, 0.4
			// becomes 102.
			alpha = Mth.m_14045_((int) (paint.alpha() * 255.0F), 0, 255);
		}
		// The float channels are truncated rather than rounded, so a value of 0.5 gives 127.
		return Color.ofRGBA(
				(int) (paint.red() * 255.0F),
				(int) (paint.green() * 255.0F),
				(int) (paint.blue() * 255.0F),
				alpha
		);
	}

	@Override
	public RenderType getRenderType(EntitySusanooSkeleton.EntityCustom entity, ResourceLocation texture,
			MultiBufferSource bufferSource, float partialTick) {
		// The engine, not GeckoLib's default, picks the body render type for this texture.
		return SusanooRenderEngine.cageBodyRenderType(texture);
	}

	@Override
	public void preRender(PoseStack poseStack, EntitySusanooSkeleton.EntityCustom entity, BakedGeoModel bakedModel,
			MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
			int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		// Shrinks or grows with the phase on every frame: 1.15 for the full body, 0.5 otherwise.
		this.f_114477_ = entity.isFullBody() ? 1.15F : 0.5F;
		// GeckoLib's reRender calls preRender with isReRender true, so this check stops layer
		// passes from applying the lift and scale a second time.
		if (!isReRender) {
			poseStack.m_85837_(0.0D, entity.m_6048_() + (entity.isFullBody() ? PHASE_TWO_Y_OFFSET : PHASE_ONE_Y_OFFSET), 0.0D);
		}
		if (!isReRender && isFirstPersonMounted(entity)) {
			float scale = isPhotonSafePhaseOne(entity) ? FIRST_PERSON_SHADER_SCALE : 1.22F;
			poseStack.m_85841_(scale, scale, scale);
		}
		super.preRender(poseStack, entity, bakedModel, bufferSource, buffer, isReRender, partialTick,
				packedLight, packedOverlay, red, green, blue, alpha);
	}

	@Override
	public boolean m_6512_(EntitySusanooSkeleton.EntityCustom entity) {
		return false;
	}

	@Override
	public boolean m_5523_(EntitySusanooSkeleton.EntityCustom entity, Frustum frustum, double cameraX, double cameraY, double cameraZ) {
		// A first-person rider always gets the cage drawn, with no bounds test.
		if (isFirstPersonMounted(entity)) {
			return true;
		}
		if (super.m_5523_(entity, frustum, cameraX, cameraY, cameraZ)) {
			return true;
		}
		// If the default test fails, the cage is still drawn when the entity's m_6000_ check
		// passes for the camera and the frustum holds the engine's visual bounds rather than the
		// entity's own box.
		return entity.m_6000_(cameraX, cameraY, cameraZ)
				&& frustum.m_113029_(SusanooRenderEngine.visualBounds(entity));
	}

	/**
	 * An additive shell: it re-renders the baked model a little enlarged in the body colour and
	 * grows brighter as getSusanooImpactGlow rises.
	 */
	private static class SusanooArtificialGlowLayer extends GeoRenderLayer<EntitySusanooSkeleton.EntityCustom> {
		SusanooArtificialGlowLayer(RenderSusanooCage renderer) {
			super(renderer);
		}

		@Override
		public void render(PoseStack poseStack, EntitySusanooSkeleton.EntityCustom entity, BakedGeoModel bakedModel,
				RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
				int packedLight, int packedOverlay) {
			float impact = entity.getSusanooImpactGlow(partialTick);
			boolean firstPersonMounted = isFirstPersonMounted(entity);
			// Base and impact alpha are 0.055/0.10 for a first-person rider, 0.10/0.22 for the
			// full body and 0.18/0.34 otherwise. For example, the full body at impact 0.5 gives
			// 0.10 + 0.11 = 0.21.
			float baseAlpha = firstPersonMounted ? 0.055F : (entity.isFullBody() ? 0.10F : 0.18F);
			float impactAlpha = firstPersonMounted ? 0.10F : (entity.isFullBody() ? 0.22F : 0.34F);
			float alpha = baseAlpha + impact * impactAlpha;
			// The scale grows from 1.035 at no impact to 1.07 at impact 1.
			float scale = 1.035F + impact * 0.035F;
			float[] rgb = rgb(entity);
			RenderType glowType = NarutoRenderTypes.additiveEntity(getTextureResource(entity));
			VertexConsumer glowBuffer = bufferSource.m_6299_(glowType);
			poseStack.m_85836_();
			poseStack.m_85841_(scale, scale, scale);
			// The same model is drawn again into the additive buffer at a fixed packed light, with
			// the body RGB and the alpha computed above.
			getRenderer().reRender(bakedModel, poseStack, bufferSource, entity, glowType, glowBuffer, partialTick,
					15728880, OverlayTexture.f_118083_, rgb[0], rgb[1], rgb[2], alpha);
			poseStack.m_85849_();
		}
	}

	/** The body colour the render engine resolves for the skeleton's phase and age, as RGB. */
	private static float[] rgb(EntitySusanooSkeleton.EntityCustom entity) {
		// The age is taken as whole ticks without partialTick, unlike getRenderColor.
		SusanooRenderEngine.Paint paint = SusanooRenderEngine.resolve(entity, entity.getSusanooPhase(), entity.f_19797_);
		return new float[] {paint.red(), paint.green(), paint.blue()};
	}

	private static boolean isFirstPersonMounted(EntitySusanooSkeleton.EntityCustom entity) {
		Minecraft minecraft = Minecraft.m_91087_();
		// f_91075_ is checked for null first, so equals is never called on null. The result is
		// true only when it equals the entity's m_6688_ and m_92176_().m_90612_() also holds.
		return minecraft.f_91075_ != null
				&& minecraft.f_91075_.equals(entity.m_6688_())
				&& minecraft.f_91066_.m_92176_().m_90612_();
	}

	/**
	 * True only in the phase that is not full body while the engine reports an active shader pack.
	 */
	private static boolean isPhotonSafePhaseOne(EntitySusanooSkeleton.EntityCustom entity) {
		return !entity.isFullBody() && SusanooRenderEngine.shaderPackActive();
	}
}
