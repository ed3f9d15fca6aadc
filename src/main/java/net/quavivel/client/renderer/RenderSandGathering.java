/*
 * Draws a sand pyramid model at the entity, sized by the entity's getRenderScale for the current
 * partial tick. When that scale is zero or less the model is skipped, but the base class call at
 * the end still runs either way. The model is baked once in the constructor from
 * ModelSandPyramid.LAYER_LOCATION and reused every frame.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelSandPyramid;
import net.quavivel.entity.EntitySandGathering;

public class RenderSandGathering extends EntityRenderer<EntitySandGathering.EC> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/sandpyramid.png");
	private final ModelSandPyramid model;

	public RenderSandGathering(EntityRendererProvider.Context context) {
		super(context);
		this.f_114477_ = 2.4F;
		this.model = new ModelSandPyramid(context.m_174023_(ModelSandPyramid.LAYER_LOCATION));
	}

	@Override
	public void m_7392_(EntitySandGathering.EC entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		float scale = entity.getRenderScale(partialTicks);
		if(scale > 0.0F) {
			// Age includes the fraction of the current tick, so the spin advances smoothly between
			// ticks. At 20 degrees per tick, one full turn takes 18 ticks.
			float age = entity.f_19797_ + partialTicks;
			poseStack.m_85836_();
			// Flip the model upright.
			poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0F));
			// Once fully grown, the pyramid spins.
			if(scale >= 8.0F) {
				poseStack.m_252781_(Axis.f_252436_.m_252977_(age * 20.0F));
			}
			// Scale is applied after the rotations, in the rotated frame; a scale of 8 draws the
			// model eight times its base size.
			poseStack.m_85841_(scale, scale, scale);
			// The texture is fetched through m_5478_, so changing that method also changes what is
			// drawn here.
			VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(this.m_5478_(entity)));
			// All colour and alpha multipliers are 1, so the texture appears untinted.
			this.model.m_7695_(poseStack, vc, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
			poseStack.m_85849_();
		}
		super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	@Override
	public ResourceLocation m_5478_(EntitySandGathering.EC entity) {
		return TEXTURE;
	}
}
