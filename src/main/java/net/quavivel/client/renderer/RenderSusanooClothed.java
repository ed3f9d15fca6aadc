/*
 * Renders clothed Susanoo entities in one of two ways, chosen on each frame by isAuthoredSusanoo.
 * Authored entities go whole to SasukeSusanooCompositeRenderer for both drawing and culling. All
 * other entities take the LivingEntityRenderer path, where the body pass has no render type, so
 * only the layers draw: the main tint, smoke and surface shells gated by SusanooRenderBudget, a
 * headwear glow and held items. Each layer resolves its own Paint from SusanooRenderEngine for the
 * phase and age. The model and its flame flag are shared, so each full-model layer sets the flag
 * before it draws. Ability effects from SusanooAbilityRenderHelper follow either path.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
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
import net.quavivel.client.model.ModelSusanooClothed;
import net.quavivel.client.susanoo.SusanooAbilityRenderHelper;
import net.quavivel.client.susanoo.SusanooRenderBudget;
import net.quavivel.client.susanoo.SusanooRenderEngine;
import net.quavivel.entity.EntitySusanooBase;
import net.quavivel.entity.EntitySusanooClothed;

public class RenderSusanooClothed extends LivingEntityRenderer<EntitySusanooClothed.EntityCustom, ModelSusanooClothed<EntitySusanooClothed.EntityCustom>> {
	/**
	 * Used for authored Susanoo by both m_7392_ and m_5523_, so drawing and culling agree for
	 * them.
	 */
	private final SasukeSusanooCompositeRenderer<EntitySusanooClothed.EntityCustom> sasukeRenderer;

	/**
	 * The texture that FlameLayer scrolls over the model.
	 */
	private static final ResourceLocation FLAME_TEXTURE = new ResourceLocation("quavivel", "textures/gas256.png");

	/** Flame colour as RGB, with an alpha that fades in to 0.6 over the first 60 ticks. */
	private static float[] colorAndAlpha(EntitySusanooBase entity, float ageInTicks) {
		// Unpacks a 0xRRGGBB colour. For example, 0x33AAFF gives red 0.2, green 0.667 and blue
		// 1.0, and at age 30 the alpha is 0.3.
		int c = entity.getFlameColor();
		return new float[] {((c >> 16) & 0xFF) / 255.0F, ((c >> 8) & 0xFF) / 255.0F, (c & 0xFF) / 255.0F, 0.6F * Math.min(ageInTicks / 60.0F, 1.0F)};
	}

	public RenderSusanooClothed(EntityRendererProvider.Context context) {
		super(context, new ModelSusanooClothed<>(context.m_174023_(ModelSusanooClothed.LAYER_LOCATION)), 2.4F);
		this.sasukeRenderer = new SasukeSusanooCompositeRenderer<>(context);
		// LivingEntityRenderer runs the layers in the order they are added. The tint body is
		// therefore drawn before the smoke and surface shells, and the headwear glow comes after
		// them.
		this.m_115326_(new MainTintLayer<>(this));
		this.m_115326_(new ChakraSmokeLayer<>(this));
		this.m_115326_(new ChakraSurfaceLayer<>(this));
		this.m_115326_(new HeadwearGlowLayer<>(this));
		this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
	}

	@Override
	public void m_7392_(EntitySusanooClothed.EntityCustom entity, float entityYaw, float partialTicks,
			PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		// Authored Susanoo skip the vanilla body and layers but still get ability effects; the
		// early return stops the default path from drawing a second copy.
		if (entity.isAuthoredSusanoo()) {
			this.sasukeRenderer.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
			SusanooAbilityRenderHelper.render(entity, entityYaw, partialTicks, poseStack, buffer);
			return;
		}
		// Visibility is set before super, so the layers on this frame see parts chosen for whether
		// the local player rides in first person.
		this.f_115290_.setClothedVisibility(entity, this.isFirstPersonPassenger(entity));
		// A fixed packed light replaces packedLight here, as in the other Susanoo renderers.
		super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, 15728880);
		SusanooAbilityRenderHelper.render(entity, entityYaw, partialTicks, poseStack, buffer);
	}

	@Override
	public boolean m_5523_(EntitySusanooClothed.EntityCustom entity, Frustum frustum, double cameraX, double cameraY, double cameraZ) {
		if (entity.isAuthoredSusanoo()) {
			// Authored entities use the composite renderer's own visibility test in place of the
			// default one.
			return this.sasukeRenderer.shouldRender(entity, frustum, cameraX, cameraY, cameraZ);
		}
		return super.m_5523_(entity, frustum, cameraX, cameraY, cameraZ);
	}

	private boolean isFirstPersonPassenger(EntitySusanooClothed.EntityCustom entity) {
		Minecraft minecraft = Minecraft.m_91087_();
		// The same three conditions as the cage renderer's first-person check: f_91075_ is
		// non-null, it equals m_6688_, and m_92176_().m_90612_() holds.
		return minecraft.f_91075_ != null
				&& minecraft.f_91075_.equals(entity.m_6688_())
				&& minecraft.f_91066_.m_92176_().m_90612_();
	}

	@Nullable
	@Override
	protected RenderType m_7225_(EntitySusanooClothed.EntityCustom entity, boolean bodyVisible,
			boolean translucent, boolean glowing) {
		// With a null render type, LivingEntityRenderer skips its own body draw but still runs the
		// layers, so MainTintLayer supplies the visible body.
		return null;
	}

	@Override
	protected boolean m_6512_(EntitySusanooClothed.EntityCustom entity) {
		return false;
	}

	@Override
	protected int m_6086_(EntitySusanooClothed.EntityCustom entity, BlockPos pos) {
		// Returns 15 for every entity and position.
		return 15;
	}

	@Override
	public ResourceLocation m_5478_(EntitySusanooClothed.EntityCustom entity) {
		// The texture is chosen by the engine from the phase, so the layers that use m_117386_
		// draw against the phase's skin.
		return SusanooRenderEngine.texture(entity, entity.getSusanooPhase());
	}

	private static class MainTintLayer<T extends EntitySusanooClothed.EntityCustom>
			extends RenderLayer<T, ModelSusanooClothed<T>> {
		MainTintLayer(RenderLayerParent<T, ModelSusanooClothed<T>> parent) {
			super(parent);
		}

		@Override
		public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity,
				float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
				float netHeadYaw, float headPitch) {
			// The main body pass is painted from the engine's Paint for this phase and age.
			SusanooRenderEngine.Paint paint = SusanooRenderEngine.resolve(entity, entity.getSusanooPhase(), ageInTicks);
			ModelSusanooClothed<T> model = this.m_117386_();
			// The flame flag is cleared before the body draw, because the surface and flame layers
			// set it for their own passes.
			model.setRenderFlame(false);
			VertexConsumer main = SusanooRenderEngine.bodyBuffer(buffer, paint);
			model.m_7695_(poseStack, main, 15728880, OverlayTexture.f_118083_,
					paint.red(), paint.green(), paint.blue(), paint.alpha());
		}
	}

	private static class HeadwearGlowLayer<T extends EntitySusanooClothed.EntityCustom>
			extends RenderLayer<T, ModelSusanooClothed<T>> {
		HeadwearGlowLayer(RenderLayerParent<T, ModelSusanooClothed<T>> parent) {
			super(parent);
		}

		@Override
		public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity,
				float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
				float netHeadYaw, float headPitch) {
			SusanooRenderEngine.Paint paint = SusanooRenderEngine.resolve(entity, entity.getSusanooPhase(), ageInTicks);
			// Draws only the headwear with the paint's texture and alpha, so the glow fades
			// together with the body.
			VertexConsumer glow = buffer.m_6299_(RenderType.m_110488_(paint.texture()));
			this.m_117386_().renderHeadwearOnly(poseStack, glow, 15728880,
					OverlayTexture.f_118083_, paint.alpha());
		}
	}

	private static class FlameLayer<T extends EntitySusanooClothed.EntityCustom> extends RenderLayer<T, ModelSusanooClothed<T>> {
		FlameLayer(RenderLayerParent<T, ModelSusanooClothed<T>> parent) {
			super(parent);
		}

		@Override
		public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity,
				float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
				float netHeadYaw, float headPitch) {
			float[] rgba = colorAndAlpha(entity, ageInTicks);
			ModelSusanooClothed<T> model = this.m_117386_();
			// The wrapper receives a scroll amount that grows by 0.01 per tick of age (0.5 at age
			// 50) and the fade-in alpha.
			VertexConsumer flame = new ScrollingVertexConsumer(
					buffer.m_6299_(NarutoRenderTypes.translucentNoCull(FLAME_TEXTURE)),
					ageInTicks * 0.01F,
					rgba[3]
			);
			// The flag is on only for this draw and cleared afterwards, because the same model
			// serves the other layers.
			model.setRenderFlame(true);
			poseStack.m_85836_();
			// Draws the flame pass at 99% of the model's size.
			poseStack.m_85841_(0.99F, 0.99F, 0.99F);
			model.m_7695_(poseStack, flame, 15728880, OverlayTexture.f_118083_,
					rgba[0], rgba[1], rgba[2], rgba[3]);
			poseStack.m_85849_();
			model.setRenderFlame(false);
		}
	}

	private static class ChakraSmokeLayer<T extends EntitySusanooClothed.EntityCustom>
			extends RenderLayer<T, ModelSusanooClothed<T>> {
		ChakraSmokeLayer(RenderLayerParent<T, ModelSusanooClothed<T>> parent) {
			super(parent);
		}

		@Override
		public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity,
				float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
				float netHeadYaw, float headPitch) {
			// Skipped when the render budget disallows smoke.
			if (!SusanooRenderBudget.rendersSmoke(entity)) {
				return;
			}
			// The paint supplies the smoke buffer, the inset scale and the smoke alpha, so the
			// look of the smoke changes with phase and age.
			SusanooRenderEngine.Paint paint = SusanooRenderEngine.resolve(entity, entity.getSusanooPhase(), ageInTicks);
			ModelSusanooClothed<T> model = this.m_117386_();
			VertexConsumer smoke = SusanooRenderEngine.smokeBuffer(buffer, paint, ageInTicks);
			model.setRenderFlame(false);
			poseStack.m_85836_();
			// The paint's inset scale goes to m_85841_ on all three axes inside the
			// m_85836_/m_85849_ pair.
			poseStack.m_85841_(paint.smokeInsetScale(), paint.smokeInsetScale(), paint.smokeInsetScale());
			model.m_7695_(poseStack, smoke, 15728880, OverlayTexture.f_118083_,
					paint.red(), paint.green(), paint.blue(), paint.smokeAlpha());
			poseStack.m_85849_();
		}
	}

	private static class ChakraSurfaceLayer<T extends EntitySusanooClothed.EntityCustom>
			extends RenderLayer<T, ModelSusanooClothed<T>> {
		ChakraSurfaceLayer(RenderLayerParent<T, ModelSusanooClothed<T>> parent) {
			super(parent);
		}

		@Override
		public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity,
				float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
				float netHeadYaw, float headPitch) {
			// Checked before any paint is resolved, so the whole layer costs only this call when
			// the budget disallows it.
			if (!SusanooRenderBudget.rendersSurface(entity)) {
				return;
			}
			SusanooRenderEngine.Paint paint = SusanooRenderEngine.resolve(entity, entity.getSusanooPhase(), ageInTicks);
			ModelSusanooClothed<T> model = this.m_117386_();
			// The one exterior flag picks both the buffer and the scale, keeping the surface
			// texture and the shell size matched.
			boolean exteriorSurface = SusanooRenderBudget.usesExteriorSurface(entity);
			float surfaceAlpha = SusanooRenderEngine.surfaceAlpha(paint, entity.getSusanooPhase());
			VertexConsumer surface = SusanooRenderEngine.surfaceBuffer(buffer, paint, ageInTicks, exteriorSurface, surfaceAlpha);
			// The surface pass draws with the flame flag set and clears it again after the pose is
			// restored.
			model.setRenderFlame(true);
			poseStack.m_85836_();
			float surfaceScale = SusanooRenderEngine.surfaceScale(paint, exteriorSurface);
			poseStack.m_85841_(surfaceScale, surfaceScale, surfaceScale);
			model.m_7695_(poseStack, surface, 15728880, OverlayTexture.f_118083_,
					paint.red(), paint.green(), paint.blue(), surfaceAlpha);
			poseStack.m_85849_();
			model.setRenderFlame(false);
		}
	}
}
