/*
 * Draws snake entities with the shared snake model, picking one of three textures per entity and
 * resizing the shadow from the entity's m_6134_() value on every frame. Each render call first
 * loads the entity's state into the model and sets f_114477_, then hands off to the mob renderer,
 * which uses m_7225_ and m_5478_ to choose how and with what texture the body is drawn.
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
import net.quavivel.entity.EntityManda;
import net.quavivel.entity.EntitySnake;

public class RenderSnake<T extends EntitySnake.EntityCustom> extends MobRenderer<T, ModelSnake<T>>
{
	private static final ResourceLocation WHITE  = new ResourceLocation("quavivel", "textures/snake_white.png");
	private static final ResourceLocation BLUE   = new ResourceLocation("quavivel", "textures/snake_blue.png");
	private static final ResourceLocation PURPLE = new ResourceLocation("quavivel", "textures/snake_purple.png");

	public RenderSnake(EntityRendererProvider.Context context)
	{
		// The 0.5 shadow set here only lasts until the first render call, which recomputes it.
		super(context, new ModelSnake<>(context.m_174023_(ModelSnake.LAYER_LOCATION)), 0.5f);
	}

	@Override
	public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack ms, MultiBufferSource buffer, int packedLight)
	{
		// The state must be loaded before super renders, or the model would pose from the previous
		// entity's values.
		m_7200_().setRenderState(entity, partialTicks);
		// For example, an m_6134_() of 2 gives a shadow of 1.0.
		f_114477_ = 0.5f * entity.m_6134_();
		super.m_7392_(entity, entityYaw, partialTicks, ms, buffer, packedLight);
	}

	@Override
	@Nullable
	protected RenderType m_7225_(T entity, boolean bodyVisible, boolean translucent, boolean glowing)
	{
		ResourceLocation texture = m_5478_(entity);

		// Translucent wins over bodyVisible, which wins over glowing; with no flag set the result
		// is null.
		if (translucent)
			return RenderType.m_110467_(texture);

		if (bodyVisible)
			return RenderType.m_110458_(texture);

		return glowing ? RenderType.m_110491_(texture) : null;
	}

	@Override
	public ResourceLocation m_5478_(T entity)
	{
		// This check runs first, so any EntityManda is purple whatever its m_6134_().
		if (entity instanceof EntityManda)
			return PURPLE;

		// The test is strictly greater: 4 gives WHITE and 4.5 gives BLUE.
		return entity.m_6134_() > 4f ? BLUE : WHITE;
	}
}
