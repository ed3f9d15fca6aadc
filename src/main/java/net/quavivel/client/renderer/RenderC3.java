/*
 * Renders EntityC3.EC with ModelC3 and one texture. Its size grows from 0.5 to 8 over the first 30
 * ticks of the f_19797_ counter and stays at 8 after that.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.client.model.ModelC3;
import net.quavivel.entity.EntityC3;

public class RenderC3 extends MobRenderer<EntityC3.EC, ModelC3> {

	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel:textures/c3.png");

	public RenderC3(EntityRendererProvider.Context context) {
		super(context, new ModelC3(context.m_174023_(ModelC3.LAYER_LOCATION)), 0.5F);
	}
	
	@Override
	protected void m_7546_(EntityC3.EC entity, PoseStack ms, float partialTickTime) {
		// Interpolates with partialTickTime so growth is smooth between ticks. For example, 15
		// ticks in gives a clamp of 0.5 and a scale of 0.5 + 3.75 = 4.25; at 0 ticks the scale is
		// 0.5, and from 30 ticks on it is 8.
		float scale = 0.5F + 7.5F * Mth.m_14036_((entity.f_19797_ + partialTickTime) / 30.0F, 0.0F, 1.0F);
		ms.m_85841_(scale, scale, scale);
		// Runs after the scale, so the offset is multiplied again. At scale 8, 0.1 × 7 = 0.7 units
		// lifts the model 5.6 blocks; at scale 1 nothing moves; at scale 0.5 the model sinks 0.025
		// blocks.
		ms.m_85837_(0.0, 0.1 * (scale - 1.0F), 0.0);
	}

	@Override
	public ResourceLocation m_5478_(EntityC3.EC entity) {
		return TEXTURE;
	}
}
