/*
 * Renders the eight-tails mob with its model, a large shadow and an added FuuinBeamLayer. It
 * always uses one texture and one render type, whatever the visibility flags. While it is ridden
 * in first person, parts chosen by BijuMountedFirstPerson are hidden for the draw and always shown
 * again afterwards, even if rendering throws. The scale hook is left empty.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelEightTails;
import net.quavivel.entity.EntityEightTails;

public class RenderEightTails extends BijuMobRenderer<EntityEightTails.EntityCustom, ModelEightTails<EntityEightTails.EntityCustom>>
{
	private static final ResourceLocation TEXTURE =
			new ResourceLocation("quavivel", "textures/eighttails.png");

	public RenderEightTails(final EntityRendererProvider.Context context)
	{
		// The third argument is a shadow radius of 5.0. The beam layer is added once, here, so it
		// renders with every draw of this mob.
		super(context, new ModelEightTails<>(), 5.0F);
		this.m_115326_(new FuuinBeamLayer<>(this));
	}

	@Override
	public ResourceLocation m_5478_(final net.quavivel.entity.EntityEightTails.EntityCustom entity)
	{
		return TEXTURE;
	}
	
	@Override
	protected RenderType m_7225_(final net.quavivel.entity.EntityEightTails.EntityCustom entity, final boolean visible, final boolean invisible, final boolean hidden)
	{
		// The visible, invisible and hidden flags are ignored, and the render type is always built
		// from the entity's texture.
		return RenderType.m_110458_(this.m_5478_(entity));
	}

	/**
	 * 騎乗中の一人称視点では {@link BijuMountedFirstPerson} の判定に従って一部のパーツを隠して描画し、
	 * 描画後に元へ戻す。
	 */
	@Override
	public void m_7392_(EntityEightTails.EntityCustom entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight)
	{
		((ModelEightTails<?>) this.f_115290_).setHideMountedFirstPersonParts(
				BijuMountedFirstPerson.shouldHideMountedParts(entity));
		// The finally block clears the hide flag on the shared model even if the base render
		// throws, so later draws are not left with parts hidden.
		try
		{
			super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
		}
		finally
		{
			((ModelEightTails<?>) this.f_115290_).setHideMountedFirstPersonParts(false);
		}
	}

	@Override
	protected void m_7546_(final net.quavivel.entity.EntityEightTails.EntityCustom entity, final PoseStack poseStack, final float partialTickTime)
	{
		// スケールは変更しない。
	}

}
