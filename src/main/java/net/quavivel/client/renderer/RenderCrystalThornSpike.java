/*
 * Draws the crystal spike entity as a tinted, translucent ModelCrystal that turns with the
 * entity's interpolated yaw and pitch and is never frustum-culled. Height follows the entity
 * scale, while the horizontal width stops growing at 2.5. The colour and opacity come from the
 * entity's packed ARGB int, split into four channels each frame.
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
import net.quavivel.client.model.ModelCrystal;
import net.quavivel.entity.EntityCrystalThorns;

/**
 * crystal_blue.png の結晶柱を描画する renderer。
 * 幅 (XZ) は 2.5 倍で頭打ちにし、高さのみ entity のスケールに従う。
 */
public class RenderCrystalThornSpike extends EntityRenderer<EntityCrystalThorns.EntityCrystalSpike>
{
	/**
	 * The same texture serves every spike; only the per-entity tint changes how it looks.
	 */
	private static final ResourceLocation TEXTURE =
			new ResourceLocation("quavivel", "textures/crystal_blue.png");

	private final ModelCrystal<EntityCrystalThorns.EntityCrystalSpike> model;

	public RenderCrystalThornSpike(final EntityRendererProvider.Context context)
	{
		super(context);
		this.model = new ModelCrystal<>(context.m_174023_(ModelCrystal.LAYER_LOCATION));
	}

	@Override
	public boolean m_5523_(final EntityCrystalThorns.EntityCrystalSpike entity, final Frustum camera, final double camX, final double camY, final double camZ)
	{
		// 視錐台カリングを行わず常に描画する。
		return true;
	}

	@Override
	public void m_7392_(final EntityCrystalThorns.EntityCrystalSpike entity, final float entityYaw, final float partialTicks,
			final PoseStack matrix, final MultiBufferSource buffer, final int packedLight)
	{
		// Example: scale 4 gives widthXZ 2.5 and height 4, so the spike gets taller but no wider;
		// scale 1 gives 1 on all three axes.
		final float scale   = entity.getEntityScale();
		final float widthXZ = Math.min(scale, 2.5F);
		// Pushed here and popped after drawing, so the rotations and scale stay local to this
		// spike.
		matrix.m_85836_();
		// Yaw is interpolated with the wrap-aware rotLerp and negated; pitch is interpolated
		// linearly and offset by 180 degrees about X.
		matrix.m_252781_(Axis.f_252436_.m_252977_(-Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_())));
		matrix.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_()) - 180.0F));
		matrix.m_85841_(widthXZ, scale, widthXZ);
		final VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
		final int tint  = entity.getColor();
		// Each channel is one byte scaled to 0..1. For example, 0x80FF0000 gives alpha 128/255 ≈
		// 0.50, red 1, and green and blue 0.
		final float alpha = ((tint >>> 24) & 0xFF) / 255.0F;
		final float red   = ((tint >>> 16) & 0xFF) / 255.0F;
		final float green = ((tint >>>  8) & 0xFF) / 255.0F;
		final float blue  = ( tint         & 0xFF) / 255.0F;
		// A fixed packed light value is passed instead of packedLight, so the crystal's brightness
		// does not follow the world lighting.
		this.model.m_7695_(matrix, vc, 0x00F000F0,
				OverlayTexture.f_118083_, red, green, blue, alpha);
		matrix.m_85849_();
	}

	@Override
	public ResourceLocation m_5478_(final EntityCrystalThorns.EntityCrystalSpike entity)
	{
		return TEXTURE;
	}
}
