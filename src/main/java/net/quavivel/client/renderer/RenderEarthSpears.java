/*
 * Draws each earth spear as a ModelSpike tinted by the entity's ARGB colour, turned by
 * interpolated yaw and pitch and scaled by a per-frame visual scale. The alpha byte picks the
 * render type: translucent below full opacity, otherwise the same type used for the mound. It
 * casts a small shadow and is never frustum-culled.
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
import net.quavivel.client.model.ModelSpike;
import net.quavivel.entity.EntityEarthSpears;

/**
 * EntityEarthSpears の renderer。entity の色で着色した ModelSpike を描き、
 * アルファが 1 未満なら半透明で描画する。
 */
public class RenderEarthSpears extends EntityRenderer<EntityEarthSpears.EC>
{
	private static final ResourceLocation TEXTURE =
			new ResourceLocation("quavivel", "textures/spike_stone.png");

	private final ModelSpike<EntityEarthSpears.EC> model;

	public RenderEarthSpears(final EntityRendererProvider.Context context)
	{
		super(context);
		// The shadow radius is fixed at 0.1, whatever the spear's scale.
		this.f_114477_ = 0.1F;
		this.model = new ModelSpike<>(context.m_174023_(ModelSpike.LAYER_LOCATION));
	}

	@Override
	public boolean m_5523_(final EntityEarthSpears.EC entity, final Frustum camera,
			final double camX, final double camY, final double camZ)
	{
		// 視錐台カリングを行わず常に描画する。
		return true;
	}

	@Override
	public void m_7392_(final EntityEarthSpears.EC entity, final float entityYaw, final float partialTicks,
			final PoseStack poseStack, final MultiBufferSource buffer, final int packedLight)
	{
		// The scale is asked for with partialTicks, so any growth can change smoothly between
		// ticks.
		final float scale = entity.getVisualScale(partialTicks);
		final float yaw   = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
		final float pitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());

		final int color = entity.getColor();
		// The mask after each shift keeps one byte, so the signed shift still gives 0..255.
		// Example: 0x80A0A0A0 gives alpha ≈ 0.50 and red, green and blue ≈ 0.63 each.
		final float alpha = ((color >> 24) & 0xFF) / 255.0F;
		final float red   = ((color >> 16) & 0xFF) / 255.0F;
		final float green = ((color >>  8) & 0xFF) / 255.0F;
		final float blue  = ( color        & 0xFF) / 255.0F;

		poseStack.m_85836_();
		// Yaw is negated about Y, then pitch minus 180 is applied about X. The model is scaled
		// after the rotations.
		poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
		poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch - 180.0F));
		poseStack.m_85841_(scale, scale, scale);
		// Alpha is exactly 1.0 only when the top byte is 0xFF. Any smaller byte switches to the
		// translucent type.
		final RenderType renderType = alpha < 1.0F
				? RenderType.m_110473_(TEXTURE) : RenderType.m_110458_(TEXTURE);
		final VertexConsumer vertexConsumer = buffer.m_6299_(renderType);
		// The world's packedLight is used, so the spear is lit like its surroundings.
		this.model.m_7695_(poseStack, vertexConsumer, packedLight,
				OverlayTexture.f_118083_, red, green, blue, alpha);
		poseStack.m_85849_();

		super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	@Override
	public ResourceLocation m_5478_(final EntityEarthSpears.EC entity)
	{
		return TEXTURE;
	}
}
