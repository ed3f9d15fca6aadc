/*
 * Draws the winged Susanoo through GeckoLib instead of the layered model renderer. The render
 * override wraps the whole draw in a push and pop and adds a flying tilt before handing over to
 * the parent with a fixed light value, so the tilt reaches the base model and both added layers.
 * The base colour is the entity's flame colour with an alpha that rises over its first ticks.
 * ArtificialGlowLayer then draws the baked model again into a separate render type, enlarged and
 * brightened by the entity's impact glow.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.quavivel.client.model.ModelSusanooWingedGeo;
import net.quavivel.client.susanoo.SusanooGeoChakraLayer;
import net.quavivel.entity.EntitySusanooWinged;
import net.quavivel.procedure.ProcedureUtils;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class RenderSusanooWingedGeo extends GeoEntityRenderer<EntitySusanooWinged.EntityCustom> {
	/**
	 * Highest alpha on the 0-255 scale that getRenderColor builds its Color on.
	 */
	private static final float MAX_ALPHA = 182F;
	/**
	 * With no impact the glow has alpha 0.31 at scale 1.055; at full impact it reaches 0.69 at
	 * scale 1.1.
	 */
	private static final float GLOW_BASE_ALPHA = 0.31F;
	private static final float GLOW_IMPACT_ALPHA = 0.38F;
	private static final float GLOW_BASE_SCALE = 1.055F;
	private static final float GLOW_IMPACT_SCALE = 0.045F;

	public RenderSusanooWingedGeo(EntityRendererProvider.Context context) {
		super(context, new ModelSusanooWingedGeo());
		this.f_114477_ = 4f;
		this.addRenderLayer(new SusanooGeoChakraLayer<>(this));
		this.addRenderLayer(new ArtificialGlowLayer(this));
	}

	@Override
	public void m_7392_(EntitySusanooWinged.EntityCustom entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
		// Pushed before the tilt and popped after the parent returns, so the tilt applies to this
		// entity only and the caller's stack is left as it was.
		poseStack.m_85836_();
		// Tilts the body forward while flying towards where it looks
		if (!entity.m_20096_() && isMovingTowardsLookDirection(entity)) {
			// Same tilt as the layered renderer but weaker: offsets use 0.34 of m_20206_ instead
			// of 0.75 and the lean peaks at -72 degrees, so amount 0.5 leans -36 degrees.
			float amount = getFlyingBodyRotationAmount(entity);
			float lift = (1F - Mth.m_14089_(amount * 1.5708F)) * entity.m_20206_() * 0.34F;
			float forward = Mth.m_14031_(amount * 1.5708F) * entity.m_20206_() * 0.34F;
			poseStack.m_85837_(0D, lift, forward);
			poseStack.m_252781_(Axis.f_252529_.m_252977_(amount * -72F));
		}
		// The fixed light value replaces packedLight here, so the parent and every layer get the
		// same light wherever the entity stands.
		super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, 15728880);
		poseStack.m_85849_();
	}

	@Override
	public Color getRenderColor(EntitySusanooWinged.EntityCustom entity, float partialTick, int packedLight) {
		int color = entity.getFlameColor();
		int red = color >> 16 & 255;
		int green = color >> 8 & 255;
		int blue = color & 255;
		// Alpha rises over the first 60 ticks of f_19797_ plus partialTick: at 30 ticks it is 91,
		// and from 60 ticks on it stays at 182; the clamp holds it within 0..182.
		int alpha = Mth.m_14045_((int) (MAX_ALPHA * Math.min((entity.f_19797_ + partialTick) / 60F, 1F)), 0, (int) MAX_ALPHA);
		return Color.ofRGBA(red, green, blue, alpha);
	}

	@Override
	public RenderType getRenderType(EntitySusanooWinged.EntityCustom entity, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
		return RenderType.m_234338_(texture);
	}

	@Override
	public boolean m_6512_(EntitySusanooWinged.EntityCustom entity) {
		return false;
	}

	private float getFlyingBodyRotationAmount(EntitySusanooWinged.EntityCustom entity) {
		return Mth.m_14036_((float) (entity.getMotionXZ().m_165924_() * 1.2D), 0F, 1F);
	}

	private boolean isMovingTowardsLookDirection(EntitySusanooWinged.EntityCustom entity) {
		Vec3 motionXZ = entity.getMotionXZ();
		// Near-zero motion has no direction, so no tilt is applied and getYawFromVec is never
		// called with it.
		if (motionXZ.m_165925_() <= 1.0E-6D) {
			return false;
		}
		float motionYaw = ProcedureUtils.getYawFromVec(motionXZ.f_82479_, motionXZ.f_82481_);
		float diff = Math.abs(Mth.m_14177_(motionYaw - entity.getHeadYaw()));
		return diff < 90F;
	}

	private static float[] rgb(EntitySusanooWinged.EntityCustom entity) {
		// Same channel split as getRenderColor, scaled to 0..1 for the float colour arguments of
		// reRender.
		int color = entity.getFlameColor();
		return new float[]{
				(color >> 16 & 255) / 255F,
				(color >> 8 & 255) / 255F,
				(color & 255) / 255F
		};
	}

	private static class ArtificialGlowLayer extends GeoRenderLayer<EntitySusanooWinged.EntityCustom> {
		ArtificialGlowLayer(RenderSusanooWingedGeo renderer) {
			super(renderer);
		}

		@Override
		public void render(PoseStack poseStack, EntitySusanooWinged.EntityCustom entity, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
			// The impact value raises alpha and scale together; an impact of 0.5 gives alpha 0.50
			// and scale 1.0775.
			float impact = entity.getSusanooImpactGlow(partialTick);
			float alpha = GLOW_BASE_ALPHA + impact * GLOW_IMPACT_ALPHA;
			float scale = GLOW_BASE_SCALE + impact * GLOW_IMPACT_SCALE;
			float[] rgb = rgb(entity);
			// The glow uses the entity's own texture in its own render type and takes a fresh
			// buffer for it instead of the buffer passed in.
			RenderType glowType = NarutoRenderTypes.additiveEntity(getTextureResource(entity));
			VertexConsumer glowBuffer = bufferSource.m_6299_(glowType);

			// The scale stays between push and pop, so the enlarged glow does not change the pose
			// for anything drawn after it.
			poseStack.m_85836_();
			poseStack.m_85841_(scale, scale, scale);
			getRenderer().reRender(bakedModel, poseStack, bufferSource, entity, glowType, glowBuffer, partialTick, 15728880, OverlayTexture.f_118083_, rgb[0], rgb[1], rgb[2], alpha);
			poseStack.m_85849_();
		}
	}
}
