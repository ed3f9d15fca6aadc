/*
 * Draws the earth mound model, scaled by the entity's scale and turned by yaw only. A fold amount
 * rising from 0 to 1 over 30 ticks is pushed into the model before each draw. It has no shadow and
 * is never frustum-culled.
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
import net.quavivel.client.model.ModelEarthSandwichMound;
import net.quavivel.entity.EntityEarthSandwich;

public class RenderEarthSandwich extends EntityRenderer<EntityEarthSandwich.EC>
{
	private static final ResourceLocation TEXTURE =
			new ResourceLocation("quavivel", "textures/dirt.png");

	private final ModelEarthSandwichMound model;

	public RenderEarthSandwich(final EntityRendererProvider.Context context)
	{
		super(context);
		// Shadow radius 0 means the mound casts no shadow.
		this.f_114477_ = 0.0F;
		this.model = new ModelEarthSandwichMound(
				context.m_174023_(ModelEarthSandwichMound.LAYER_LOCATION));
	}

	@Override
	public boolean m_5523_(final EntityEarthSandwich.EC entity, final Frustum camera,
			final double camX, final double camY, final double camZ)
	{
		// 視錐台カリングを行わず常に描画する。
		return true;
	}

	@Override
	public void m_7392_(final EntityEarthSandwich.EC entity, final float entityYaw, final float partialTicks,
			final PoseStack poseStack, final MultiBufferSource buffer, final int packedLight)
	{
		final float scale = entity.getScale();
		// Only the top is capped. Example: age 15 with partialTicks 0 gives fold 0.5, and any age
		// of 30 or more gives 1.
		final float fold  = Math.min((entity.getAge() + partialTicks) / 30.0F, 1.0F);
		// 塚には pitch を反映しない (yaw のみ)。
		final float yaw   = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());

		// The model is shared by every entity this renderer draws, so the fold must be set on each
		// call, before drawing.
		this.model.setFold(fold);

		poseStack.m_85836_();
		// The scale is uniform, so applying it before or after the rotations gives the same
		// result.
		poseStack.m_85841_(scale, scale, scale);
		// The 180-degree turn about X is applied before yaw, so yaw turns the already-flipped
		// model.
		poseStack.m_252781_(Axis.f_252529_.m_252977_(-180.0F));
		poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));

		// This is the same render type RenderEarthSpears uses when the colour is fully opaque.
		final VertexConsumer vertexConsumer = buffer.m_6299_(RenderType.m_110458_(TEXTURE));
		// A white tint at full alpha draws the dirt texture unchanged, lit by the world's
		// packedLight.
		this.model.m_7695_(poseStack, vertexConsumer, packedLight,
				OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);

		poseStack.m_85849_();

		super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	@Override
	public ResourceLocation m_5478_(final EntityEarthSandwich.EC entity)
	{
		return TEXTURE;
	}
}
