/*
 * Draws the glowing dragon for the eight gates attack by rendering the same posed model three
 * times. It draws a translucent dark-red body pass with teeth and eyes hidden, then a scrolling
 * gas overlay, then a white pass with the eyes shown. Animation inputs and body angles are
 * interpolated with partialTicks before posing. Frustum culling is turned off so it is always
 * submitted.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.client.model.ModelNightGuyDragon;
import net.quavivel.entity.EntityEightGates;

public class RenderNightGuyDragon extends EntityRenderer<EntityEightGates.EntityNGDragon> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/dragon.png");
	private static final ResourceLocation GAS_TEXTURE = new ResourceLocation("quavivel", "textures/gas256.png");
	private final ModelNightGuyDragon model;

	public RenderNightGuyDragon(EntityRendererProvider.Context context) {
		super(context);
		f_114477_ = 0.1f;
		model = new ModelNightGuyDragon(context.m_174023_(ModelNightGuyDragon.LAYER_LOCATION));
	}

	@Override
	public void m_7392_(EntityEightGates.EntityNGDragon entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource source, int light) {
		float time = (float) entity.f_19797_ + partialTicks;
		float scale = entity.getEntityScale();
		// Blends the previous and current swing amounts; limbSwing is wound back by the unfinished
		// part of the tick, so limbSwing 10, amount 0.4 and partialTicks 0.25 give 9.7.
		float limbSwingAmount = entity.prevLimbSwingAmount + (entity.limbSwingAmount - entity.prevLimbSwingAmount) * partialTicks;
		float limbSwing = entity.limbSwing - entity.limbSwingAmount * (1f - partialTicks);
		// Wrapping the yaw difference interpolates the short way round: yRotO 170 and yaw -170
		// differ by 20 after wrapping, so at partialTicks 0.5 this gives -180.
		float bodyYaw = -entity.f_19859_ - Mth.m_14177_(entity.m_146908_() - entity.f_19859_) * partialTicks;
		float bodyPitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());

		model.m_6973_(entity, limbSwing, limbSwingAmount, time, 0f, 0f);

		poseStack.m_85836_();
		poseStack.m_85837_(0, scale, 0);
		poseStack.m_252781_(Axis.f_252436_.m_252977_(bodyYaw));
		// Subtracting 180 degrees flips the model about X, turning it right way up after the lift
		// by one scale unit above.
		poseStack.m_252781_(Axis.f_252529_.m_252977_(bodyPitch - 180f));
		poseStack.m_85841_(scale, scale, scale);

		// The model's visibility flags persist between frames, so each frame resets them here
		// before the first pass; the eyes turned on below would otherwise stay on for the body and
		// gas passes.
		model.setTeethAndEyesVisible(false);
		VertexConsumer bodyConsumer = source.m_6299_(RenderType.m_110473_(TEXTURE));
		model.m_7695_(poseStack, bodyConsumer, 0xF000F0, OverlayTexture.f_118083_, 0.95f, 0.04f, 0.02f, 0.86f);

		// The gas texture's V offset grows by 0.01 per tick, so the overlay drifts one full
		// texture height every 100 ticks.
		VertexConsumer gasConsumer = source.m_6299_(RenderType.m_110436_(GAS_TEXTURE, 0f, time * 0.01f));
		model.m_7695_(poseStack, gasConsumer, 0xF000F0, OverlayTexture.f_118083_, 1f, 0.05f, 0.02f, 1f);

		model.setEyesVisible(true);
		VertexConsumer eyeConsumer = source.m_6299_(RenderType.m_110473_(TEXTURE));
		model.m_7695_(poseStack, eyeConsumer, 0xF000F0, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);

		poseStack.m_85849_();
		super.m_7392_(entity, yaw, partialTicks, poseStack, source, light);
	}

	@Override
	public boolean m_5523_(EntityEightGates.EntityNGDragon entity, Frustum frustum, double camX, double camY, double camZ) {
		return true;
	}

	@Override
	public ResourceLocation m_5478_(EntityEightGates.EntityNGDragon entity) {
		return TEXTURE;
	}
}
