/*
 * Draws EntityIceDome.EC as a ModelIceDome scaled eightfold and flipped 180 degrees about
 * f_252529_, at the fixed light 0xF000F0, fading in over its first 56 ticks.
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
import net.minecraft.util.Mth;
import net.quavivel.client.model.ModelIceDome;
import net.quavivel.entity.EntityIceDome;

public class RenderIceDome extends EntityRenderer<EntityIceDome.EC> {

	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/dome_ice.png");
	private final ModelIceDome model;

	public RenderIceDome(EntityRendererProvider.Context context) {
		super(context);
		this.f_114477_ = 0.0F;
		this.model = new ModelIceDome(context.m_174023_(ModelIceDome.LAYER_LOCATION));
	}

	@Override
	public void m_7392_(EntityIceDome.EC entity, float entityYaw, float partialTicks, PoseStack poseStack,
			MultiBufferSource buffer, int packedLight) {
		// Clamped to 0..1: at 28 ticks alpha is 0.5, and from 56 ticks on it is 1.
		float alpha = Mth.m_14036_((entity.f_19797_ + partialTicks) / 56.0F, 0.0F, 1.0F);
		poseStack.m_85836_();
		poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0F));
		// The scale is uniform, so applying it after the flip leaves the shape unchanged; it just
		// multiplies every model coordinate by 8.
		poseStack.m_85841_(8.0F, 8.0F, 8.0F);
		VertexConsumer vertexConsumer = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
		// The fixed 0xF000F0 light means packedLight never affects the dome; only alpha changes
		// over time.
		this.model.m_7695_(poseStack, vertexConsumer, 0xF000F0, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, alpha);
		poseStack.m_85849_();
		super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	@Override
	public ResourceLocation m_5478_(EntityIceDome.EC entity) {
		return TEXTURE;
	}
}
