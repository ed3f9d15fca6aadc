/*
 * Draws the winged Susanoo entity in one of two ways. Entities for which isAuthoredSusanoo is true
 * are handed to a SasukeSusanooCompositeRenderer, which both draws them and decides whether they
 * are drawn at all. The rest go through the inherited living-entity pipeline with
 * ModelSusanooWinged, and their body comes from the layers added in the constructor: tint,
 * headwear glow, smoke, surface, and a held-item layer that draws only the Totsuka sword. Tint,
 * headwear, smoke and surface each get a Paint from SusanooRenderEngine.resolve and draw with its
 * colour and alpha. Both ways finish with SusanooAbilityRenderHelper. The model's flame flag is
 * mutable state shared by the layers, so the surface layer, which sets it true, sets it back to
 * false before returning.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.quavivel.client.model.ModelSusanooWinged;
import net.quavivel.client.susanoo.SusanooAbilityRenderHelper;
import net.quavivel.client.susanoo.SusanooRenderBudget;
import net.quavivel.client.susanoo.SusanooRenderEngine;
import net.quavivel.entity.EntitySusanooBase;
import net.quavivel.entity.EntitySusanooWinged;
import net.quavivel.init.ModItems;
import net.quavivel.procedure.ProcedureUtils;

public class RenderSusanooWinged extends LivingEntityRenderer<EntitySusanooWinged.EntityCustom, ModelSusanooWinged<EntitySusanooWinged.EntityCustom>> {
	/**
	 * Created once per renderer and used only for authored Susanoo entities, both to draw them and
	 * to test whether they are drawn.
	 */
	private final SasukeSusanooCompositeRenderer<EntitySusanooWinged.EntityCustom> sasukeRenderer;

	private static final ResourceLocation FLAME_TEXTURE = new ResourceLocation("quavivel", "textures/gas256.png");

	/** Flame colour as RGB, with an alpha that fades in to 0.6 over the first 60 ticks. */
	private static float[] colorAndAlpha(EntitySusanooBase entity, float ageInTicks) {
		int c = entity.getFlameColor();
		return new float[] {((c >> 16) & 0xFF) / 255.0F, ((c >> 8) & 0xFF) / 255.0F, (c & 0xFF) / 255.0F, 0.6F * Math.min(ageInTicks / 60.0F, 1.0F)};
	}

	public RenderSusanooWinged(EntityRendererProvider.Context context) {
		super(context, new ModelSusanooWinged<>(context.m_174023_(ModelSusanooWinged.LAYER_LOCATION)), 4f);
		this.sasukeRenderer = new SasukeSusanooCompositeRenderer<>(context);
		// Layers run in the order they are added, so the tint pass goes down before the headwear,
		// smoke and surface passes that draw over it.
		this.m_115326_(new MainTintLayer<>(this));
		this.m_115326_(new HeadwearGlowLayer<>(this));
		this.m_115326_(new ChakraSmokeLayer<>(this));
		this.m_115326_(new ChakraSurfaceLayer<>(this));
		this.m_115326_(new TotsukaItemInHandLayer<>(this, context.m_234598_()));
	}

	@Override
	public void m_7392_(EntitySusanooWinged.EntityCustom entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		// Authored entities skip the model, the visibility update and every layer, but the ability
		// effects are still drawn before returning, so both branches end with the same helper
		// call.
		if (entity.isAuthoredSusanoo()) {
			this.sasukeRenderer.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
			SusanooAbilityRenderHelper.render(entity, entityYaw, partialTicks, poseStack, buffer);
			return;
		}
		// Visibility has to be set before the parent draws, because every layer renders this same
		// model instance with whatever state it holds.
		this.f_115290_.setWingedVisibility(entity, isFirstPersonPassenger(entity));
		// The incoming packedLight is replaced with a fixed value, so the light given to the
		// parent and its layers does not depend on where the entity stands; each layer passes the
		// same constant too.
		super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, 15728880);
		SusanooAbilityRenderHelper.render(entity, entityYaw, partialTicks, poseStack, buffer);
	}

	@Override
	public boolean m_5523_(EntitySusanooWinged.EntityCustom entity, Frustum frustum, double cameraX, double cameraY, double cameraZ) {
		// Uses the same branch as the render override, so an authored entity is drawn and culled
		// by the same renderer.
		if (entity.isAuthoredSusanoo()) {
			return this.sasukeRenderer.shouldRender(entity, frustum, cameraX, cameraY, cameraZ);
		}
		return super.m_5523_(entity, frustum, cameraX, cameraY, cameraZ);
	}

	private boolean isFirstPersonPassenger(EntitySusanooWinged.EntityCustom entity) {
		Minecraft minecraft = Minecraft.m_91087_();
		// f_91075_ is checked for null first because no local player may exist yet; the result is
		// true only when that player equals the entity's m_6688_ and the camera test on f_91066_
		// holds.
		return minecraft.f_91075_ != null && minecraft.f_91075_.equals(entity.m_6688_()) && minecraft.f_91066_.m_92176_().m_90612_();
	}

	@Override
	protected void m_7523_(EntitySusanooWinged.EntityCustom entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTicks) {
		// The parent's rotations are applied first, so the lift, forward offset and tilt below are
		// applied in the already rotated body frame.
		super.m_7523_(entity, poseStack, ageInTicks, rotationYaw, partialTicks);
		// Tilts the body forward while flying towards where it looks
		if (!entity.m_20096_() && isMovingTowardsLookDirection(entity)) {
			// amount scales a quarter turn (1.5708 radians), so lift, forward and tilt all grow
			// together; a motion value of 0.5 gives amount 0.6 and a -54 degree turn about the X
			// axis, and at amount 1 the body leans the full -90 degrees, with both offsets sized
			// by m_20206_ times 0.75.
			float amount = getFlyingBodyRotationAmount(entity);
			float lift = (1F - Mth.m_14089_(amount * 1.5708F)) * entity.m_20206_() * 0.75F;
			float forward = Mth.m_14031_(amount * 1.5708F) * entity.m_20206_() * 0.75F;
			poseStack.m_85837_(0D, lift, forward);
			poseStack.m_252781_(Axis.f_252529_.m_252977_(amount * -90F));
		}
	}

	private float getFlyingBodyRotationAmount(EntitySusanooWinged.EntityCustom entity) {
		// Clamped to 0..1: no motion gives 0, and any value from 1/1.2 ≈ 0.833 upward gives 1.
		return Mth.m_14036_((float) (entity.getMotionXZ().m_165924_() * 1.2D), 0F, 1F);
	}

	private boolean isMovingTowardsLookDirection(EntitySusanooWinged.EntityCustom entity) {
		Vec3 motionXZ = entity.getMotionXZ();
		// Below this threshold the motion has no usable direction, so no tilt is applied and
		// getYawFromVec never gets a near-zero vector.
		if (motionXZ.m_165925_() <= 1.0E-6D) {
			return false;
		}
		float motionYaw = ProcedureUtils.getYawFromVec(motionXZ.f_82479_, motionXZ.f_82481_);
		float diff = Math.abs(Mth.m_14177_(motionYaw - entity.getHeadYaw()));
		// Under 90 degrees means the motion points within a quarter turn either side of the head
		// yaw, so moving sideways or backwards leaves the body upright.
		return diff < 90F;
	}

	@Nullable
	@Override
	protected RenderType m_7225_(EntitySusanooWinged.EntityCustom entity, boolean bodyVisible, boolean translucent, boolean glowing) {
		// No base render type is supplied, so the body is drawn only by the layers, each of which
		// picks its own buffer from SusanooRenderEngine.
		return null;
	}

	@Override
	protected boolean m_6512_(EntitySusanooWinged.EntityCustom entity) {
		return false;
	}

	@Override
	protected int m_6086_(EntitySusanooWinged.EntityCustom entity, BlockPos pos) {
		return 15;
	}

	@Override
	public ResourceLocation m_5478_(EntitySusanooWinged.EntityCustom entity) {
		// The texture follows the current getSusanooPhase, the same phase that each layer passes
		// to resolve.
		return SusanooRenderEngine.texture(entity, entity.getSusanooPhase());
	}

	private static class TotsukaItemInHandLayer<T extends EntitySusanooWinged.EntityCustom> extends ItemInHandLayer<T, ModelSusanooWinged<T>> {
		TotsukaItemInHandLayer(RenderLayerParent<T, ModelSusanooWinged<T>> parent, ItemInHandRenderer itemInHandRenderer) {
			super(parent, itemInHandRenderer);
		}

		@Override
		public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
			// Held items are drawn only when m_21205_ matches TOTSUKA_SWORD; any other item is
			// skipped.
			if (entity.m_21205_().m_150930_(ModItems.TOTSUKA_SWORD.get())) {
				super.m_6494_(poseStack, buffer, packedLight, entity, limbSwing, limbSwingAmount, partialTick, ageInTicks, netHeadYaw, headPitch);
			}
		}
	}

	private static class MainTintLayer<T extends EntitySusanooWinged.EntityCustom> extends RenderLayer<T, ModelSusanooWinged<T>> {
		MainTintLayer(RenderLayerParent<T, ModelSusanooWinged<T>> parent) {
			super(parent);
		}

		@Override
		public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
			SusanooRenderEngine.Paint paint = SusanooRenderEngine.resolve(entity, entity.getSusanooPhase(), ageInTicks);
			ModelSusanooWinged<T> model = this.m_117386_();
			// Cleared before drawing because the flag lives on the shared model and another pass
			// may have left it set.
			model.setRenderFlame(false);
			VertexConsumer main = SusanooRenderEngine.bodyBuffer(buffer, paint);
			model.m_7695_(poseStack, main, 15728880, OverlayTexture.f_118083_, paint.red(), paint.green(), paint.blue(), paint.alpha());
		}
	}

	private static class HeadwearGlowLayer<T extends EntitySusanooWinged.EntityCustom> extends RenderLayer<T, ModelSusanooWinged<T>> {
		HeadwearGlowLayer(RenderLayerParent<T, ModelSusanooWinged<T>> parent) {
			super(parent);
		}

		@Override
		public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
			SusanooRenderEngine.Paint paint = SusanooRenderEngine.resolve(entity, entity.getSusanooPhase(), ageInTicks);
			VertexConsumer head = SusanooRenderEngine.bodyBuffer(buffer, paint);
			// Only the headwear is redrawn, into the body buffer for the same Paint, using just
			// that Paint's alpha.
			this.m_117386_().renderHeadwearOnly(poseStack, head, 15728880, OverlayTexture.f_118083_, paint.alpha());
		}
	}

	private static class FlameLayer<T extends EntitySusanooWinged.EntityCustom> extends RenderLayer<T, ModelSusanooWinged<T>> {
		FlameLayer(RenderLayerParent<T, ModelSusanooWinged<T>> parent) {
			super(parent);
		}

		@Override
		public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
			float[] rgba = colorAndAlpha(entity, ageInTicks);
			ModelSusanooWinged<T> model = this.m_117386_();
			VertexConsumer flame = new ScrollingVertexConsumer(buffer.m_6299_(NarutoRenderTypes.translucentNoCull(FLAME_TEXTURE)), ageInTicks * 0.01F, rgba[3]);
			model.setRenderFlame(true);
			poseStack.m_85836_();
			poseStack.m_85841_(0.99F, 0.99F, 0.99F);
			model.m_7695_(poseStack, flame, 15728880, OverlayTexture.f_118083_, rgba[0], rgba[1], rgba[2], rgba[3]);
			poseStack.m_85849_();
			model.setRenderFlame(false);
		}
	}

	private static class ChakraSmokeLayer<T extends EntitySusanooWinged.EntityCustom> extends RenderLayer<T, ModelSusanooWinged<T>> {
		ChakraSmokeLayer(RenderLayerParent<T, ModelSusanooWinged<T>> parent) {
			super(parent);
		}

		@Override
		public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
			// The smoke is drawn only when rendersSmoke allows it.
			if (!SusanooRenderBudget.rendersSmoke(entity)) {
				return;
			}

			// The smoke uses smokeAlpha instead of the Paint's main alpha and is scaled by
			// smokeInsetScale between push and pop, so the scale does not carry over to later
			// layers.
			SusanooRenderEngine.Paint paint = SusanooRenderEngine.resolve(entity, entity.getSusanooPhase(), ageInTicks);
			ModelSusanooWinged<T> model = this.m_117386_();
			VertexConsumer smoke = SusanooRenderEngine.smokeBuffer(buffer, paint, ageInTicks);
			model.setRenderFlame(false);
			poseStack.m_85836_();
			poseStack.m_85841_(paint.smokeInsetScale(), paint.smokeInsetScale(), paint.smokeInsetScale());
			model.m_7695_(poseStack, smoke, 15728880, OverlayTexture.f_118083_, paint.red(), paint.green(), paint.blue(), paint.smokeAlpha());
			poseStack.m_85849_();
		}
	}

	private static class ChakraSurfaceLayer<T extends EntitySusanooWinged.EntityCustom> extends RenderLayer<T, ModelSusanooWinged<T>> {
		ChakraSurfaceLayer(RenderLayerParent<T, ModelSusanooWinged<T>> parent) {
			super(parent);
		}

		@Override
		public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
			// When the budget refuses a surface the layer returns before touching the flame flag
			// or the pose stack.
			if (!SusanooRenderBudget.rendersSurface(entity)) {
				return;
			}

			SusanooRenderEngine.Paint paint = SusanooRenderEngine.resolve(entity, entity.getSusanooPhase(), ageInTicks);
			ModelSusanooWinged<T> model = this.m_117386_();
			// exteriorSurface picks both the buffer and the scale, so the chosen surface style and
			// its size always match.
			boolean exteriorSurface = SusanooRenderBudget.usesExteriorSurface(entity);
			// Worked out once and used both to build the buffer and as the vertex alpha, so the
			// two cannot differ.
			float surfaceAlpha = SusanooRenderEngine.surfaceAlpha(paint, entity.getSusanooPhase());
			VertexConsumer surface = SusanooRenderEngine.surfaceBuffer(buffer, paint, ageInTicks, exteriorSurface, surfaceAlpha);
			// Set true only for this draw and reset after the pop, so later draws of the shared
			// model start with the flag off.
			model.setRenderFlame(true);
			poseStack.m_85836_();
			float surfaceScale = SusanooRenderEngine.surfaceScale(paint, exteriorSurface);
			poseStack.m_85841_(surfaceScale, surfaceScale, surfaceScale);
			model.m_7695_(poseStack, surface, 15728880, OverlayTexture.f_118083_, paint.red(), paint.green(), paint.blue(), surfaceAlpha);
			poseStack.m_85849_();
			model.setRenderFlame(false);
		}
	}
}
