/*
 * Draws each head entity of the eight-headed snake with the ordinary snake model and a single
 * fixed texture. On every frame it loads the head's state into the model and sets the shadow from
 * the head's m_6134_() before the mob renderer draws it.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelSnake;
import net.quavivel.entity.EntitySnake8Heads;

public class RenderSnakeHead extends MobRenderer<EntitySnake8Heads.EntitySnakeHead, ModelSnake<EntitySnake8Heads.EntitySnakeHead>>
{
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/snake_8h1.png");

	public RenderSnakeHead(EntityRendererProvider.Context context)
	{
		// The 0.5 shadow passed here is replaced on each render call.
		super(context, new ModelSnake<>(context.m_174023_(ModelSnake.LAYER_LOCATION)), 0.5f);
	}

	@Override
	public void m_7392_(EntitySnake8Heads.EntitySnakeHead entity, float entityYaw, float partialTicks, PoseStack ms, MultiBufferSource buffer, int packedLight)
	{
		// The model must receive this head's state before super draws it, since one model instance
		// is shared by every head this renderer draws.
		m_7200_().setRenderState(entity, partialTicks);
		// A head whose m_6134_() is 3 gets a shadow of 1.5.
		f_114477_ = 0.5f * entity.m_6134_();
		super.m_7392_(entity, entityYaw, partialTicks, ms, buffer, packedLight);
	}

	@Override
	@Nullable
	protected RenderType m_7225_(EntitySnake8Heads.EntitySnakeHead entity, boolean bodyVisible, boolean translucent, boolean glowing)
	{
		// Translucent takes priority, then bodyVisible, then glowing; with none set the method
		// returns null.
		if (translucent)
			return RenderType.m_110467_(TEXTURE);

		if (bodyVisible)
			return RenderType.m_110458_(TEXTURE);

		return glowing ? RenderType.m_110491_(TEXTURE) : null;
	}

	@Override
	public ResourceLocation m_5478_(EntitySnake8Heads.EntitySnakeHead entity)
	{
		return TEXTURE;
	}
}
