/*
 * Draws the earth dragon head twice with one shared model: first as a slightly larger, scrolling,
 * dust-tinted gas shell, then as the body. Over the first 30 ticks of age, the head rises and its
 * upward tilt grows. Animation state is set on the model before either pass. The teeth-and-eyes
 * flag is switched between the passes and left visible at the end.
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
import net.quavivel.client.model.ModelEarthDragonHead;
import net.quavivel.entity.EntityEarthDragon;

/**
 * EntityEarthDragon の renderer。土塵のガス層と龍頭本体を重ねて描き、
 * age に応じて頭をせり上げる。
 */
public class RenderEarthDragon extends EntityRenderer<EntityEarthDragon>
{
	private static final ResourceLocation DRAGON_TEXTURE =
			new ResourceLocation("quavivel", "textures/dragon_gray.png");
	private static final ResourceLocation GAS_TEXTURE =
			new ResourceLocation("quavivel", "textures/gas256.png");

	private final ModelEarthDragonHead model;

	public RenderEarthDragon(final EntityRendererProvider.Context context)
	{
		super(context);
		// No shadow is drawn for the dragon.
		this.f_114477_ = 0.0F;
		this.model = new ModelEarthDragonHead(context.m_174023_(ModelEarthDragonHead.LAYER_LOCATION));
	}

	@Override
	public boolean m_5523_(final EntityEarthDragon entity, final Frustum camera,
			final double camX, final double camY, final double camZ)
	{
		// 視錐台カリングを行わず常に描画する。
		return true;
	}

	@Override
	public void m_7392_(final EntityEarthDragon entity, final float entityYaw, final float partialTicks,
			final PoseStack poseStack, final MultiBufferSource buffer, final int packedLight)
	{
		// Adding partialTicks to the tick count keeps the growth smooth between ticks.
		final float age = entity.f_19797_ + partialTicks;
		// age 0 から 30 tick (約 1.5 秒) かけて 0→1 に伸びる。
		final float grow = Mth.m_14036_(age / 30.0F, 0.0F, 1.0F);
		// 仰角は 30 度以上にクランプし、grow で補間する。
		final float yaw  = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
		final float pitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());
		// Example: pitch -10 gives max(10, 30) = 30, and pitch -60 gives 60; each is then
		// multiplied by grow, so at age 15 (grow 0.5) a pitch of -60 becomes 30.
		final float headX = Math.max(-pitch, 30.0F) * grow;
		// The interpolated age is passed as the animation time and headX as the head pitch, so
		// both passes share this pose.
		this.model.m_6973_(entity, 0.0F, 0.0F, age, 0.0F, headX);

		poseStack.m_85836_();
		// The height lifts from 2 at grow 0, because (1.5 - 0.5) × 2 = 2, to 3 at grow 1, because
		// 1.5 × 2 = 3.
		poseStack.m_85837_(0.0D, (1.5F - (1.0F - grow) * 0.5F) * 2.0F, 0.0D);
		poseStack.m_252781_(Axis.f_252529_.m_252977_(-180.0F));
		poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));

		// The gas pass draws with teeth and eyes visible, the body pass hides them, and the flag
		// is set back to true afterwards.
		this.model.setTeethAndEyesVisible(true);
		// 土塵のスモークを本体より一回り大きく描く。
		poseStack.m_85836_();
		// 2.04 against the body's 2.0 makes the shell 2% larger, so it wraps around the body.
		poseStack.m_85841_(2.04F, 2.04F, 2.04F);
		// The second texture offset grows by 0.01 per tick, so the gas texture drifts as the
		// entity ages.
		final VertexConsumer gasVertex = buffer.m_6299_(RenderType.m_110436_(GAS_TEXTURE, 0.0F, age * 0.01F));
		// A fixed packed light and a fixed dust colour at 0.95 alpha keep the gas shell
		// independent of world light.
		this.model.m_7695_(poseStack, gasVertex, 0x00F000F0,
				OverlayTexture.f_118083_, 0.235F, 0.188F, 0.102F, 0.95F);
		poseStack.m_85849_();
		this.model.setTeethAndEyesVisible(false);
		poseStack.m_85836_();
		poseStack.m_85841_(2.0F, 2.0F, 2.0F);
		final VertexConsumer bodyVertex = buffer.m_6299_(RenderType.m_110473_(DRAGON_TEXTURE));
		// The body, unlike the gas, uses the world's packedLight and full alpha.
		this.model.m_7695_(poseStack, bodyVertex, packedLight,
				OverlayTexture.f_118083_, 0.365F, 0.255F, 0.078F, 1.0F);
		poseStack.m_85849_();
		this.model.setTeethAndEyesVisible(true);
		// This pop closes the outer push that holds the lift and rotations.
		poseStack.m_85849_();

		super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	@Override
	public ResourceLocation m_5478_(final EntityEarthDragon entity)
	{
		return DRAGON_TEXTURE;
	}
}
