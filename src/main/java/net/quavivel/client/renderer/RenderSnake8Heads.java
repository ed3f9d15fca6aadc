/*
 * Draws the eight-headed snake with one fixed texture. Each render call hands the model its render
 * state and a flag for hiding the heads, then delegates to the living-entity renderer. The
 * renderer never skips the entity through frustum culling. In m_7546_ it makes the shadow grow
 * from zero to its full radius over the first 40 ticks of the entity's life.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelSnake8Heads;
import net.quavivel.entity.EntitySnake8Heads;

public class RenderSnake8Heads extends LivingEntityRenderer<EntitySnake8Heads.EC, ModelSnake8Heads>
{
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/snake_8h.png");

	public RenderSnake8Heads(EntityRendererProvider.Context context)
	{
		// This 6 is only the starting shadow, since m_7546_ overwrites f_114477_ with the ramped
		// value.
		super(context, new ModelSnake8Heads(context.m_174023_(ModelSnake8Heads.LAYER_LOCATION)), 6f);
	}

	@Override
	public void m_7392_(EntitySnake8Heads.EC entity, float entityYaw, float partialTicks, PoseStack ms, MultiBufferSource buffer, int packedLight)
	{
		m_7200_().setRenderState(entity, partialTicks);

		Minecraft mc = Minecraft.m_91087_();
		// All three conditions must hold, and the null check comes before f_91075_ is
		// dereferenced; the flag only affects frames where this entity is the one the f_91075_ is
		// on.
		boolean hideHeadsForRiderCamera = mc.f_91066_.m_92176_().m_90612_()
			&& mc.f_91075_ != null
			&& mc.f_91075_.m_20202_() == entity;
		// Both state and flag must be set before super draws, because the model reads them during
		// rendering.
		m_7200_().setHideHeadsForRiderCamera(hideHeadsForRiderCamera);
		super.m_7392_(entity, entityYaw, partialTicks, ms, buffer, packedLight);
	}

	@Override
	public boolean m_5523_(EntitySnake8Heads.EC entity, Frustum frustum, double camX, double camY, double camZ)
	{
		// Always returning true means the entity is drawn even when its position lies outside the
		// view frustum.
		return true;
	}

	@Override
	protected void m_7546_(EntitySnake8Heads.EC entity, PoseStack ms, float partialTick) {
		// Shadow radius grows to full size over the first 40 ticks
		float growProgress = Math.min((entity.getTicksAlive() + partialTick) / 40f, 1f);
		// At 20 ticks alive with partialTick 0, progress is 0.5 and the radius is 3; from 40 ticks
		// on it stays at 6.
		f_114477_ = 6f * growProgress;
	}

	@Override
	@Nullable
	protected RenderType m_7225_(EntitySnake8Heads.EC entity, boolean bodyVisible, boolean translucent, boolean glowing)
	{
		// Uses the same precedence as the other snake renderers: translucent, then bodyVisible,
		// then glowing, otherwise null.
		if (translucent)
			return RenderType.m_110467_(TEXTURE);
		if (bodyVisible)
			return RenderType.m_110458_(TEXTURE);
		return glowing ? RenderType.m_110491_(TEXTURE) : null;
	}

	@Override
	public ResourceLocation m_5478_(EntitySnake8Heads.EC entity)
	{
		return TEXTURE;
	}
}
