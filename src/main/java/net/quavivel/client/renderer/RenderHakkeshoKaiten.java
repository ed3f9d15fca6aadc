/*
 * Draws the entity as ModelHakkeshoKaiten at three times its scale, spinning about the vertical
 * axis at a rate set by the entity's age. The model is given a white, partly transparent tint, and
 * the base renderer runs afterwards.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelHakkeshoKaiten;
import net.quavivel.entity.EntityHakkeshoKeiten;

public class RenderHakkeshoKaiten extends EntityRenderer<EntityHakkeshoKeiten.EC> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/kaiten.png");
	private final ModelHakkeshoKaiten model;

	public RenderHakkeshoKaiten(EntityRendererProvider.Context context) {
		super(context);
		this.model = new ModelHakkeshoKaiten(context.m_174023_(ModelHakkeshoKaiten.LAYER_LOCATION));
	}

	@Override
	public void m_7392_(EntityHakkeshoKeiten.EC entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
		// Adding partialTicks to the tick count gives an age that moves smoothly between ticks, so
		// the spin does not jump once per tick.
		float age = entity.f_19797_ + partialTicks;
		// An entity scale of 1.0 draws the model at three times its built size.
		float scale = entity.m_6134_() * 3.0F;

		poseStack.m_85836_();
		poseStack.m_85837_(0.0D, 0.0D, 0.0D);
		poseStack.m_85841_(scale, scale, scale);
		// At 30 degrees per tick, the model makes a full turn every 12 ticks; an age of 6.5 gives
		// 195 degrees.
		poseStack.m_252781_(Axis.f_252436_.m_252977_(age * 30.0F));
		// The white tint keeps the texture's own colors, and the alpha of 0.55 makes the model
		// partly see-through.
		this.model.m_7695_(poseStack, bufferSource.m_6299_(RenderType.m_110473_(TEXTURE)), packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 0.55F);
		// Popping restores the pose before the base renderer runs, so the scale and spin do not
		// carry over into its drawing.
		poseStack.m_85849_();
		super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
	}

	@Override
	public ResourceLocation m_5478_(EntityHakkeshoKeiten.EC entity) {
		return TEXTURE;
	}
}
