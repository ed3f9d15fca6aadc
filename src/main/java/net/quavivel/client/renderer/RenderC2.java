/*
 * Renders EntityC2.EC with a ModelC2 scaled up six times. It uses a 2.5 shadow radius and the same
 * texture for every instance.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelC2;
import net.quavivel.entity.EntityC2;

public class RenderC2 extends MobRenderer<EntityC2.EC, ModelC2> {

	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel:textures/phantom1.png");

	public RenderC2(EntityRendererProvider.Context context) {
		// C2カスタムモデル、影の大きさ2.5F
		super(context, new ModelC2(context.m_174023_(ModelC2.LAYER_LOCATION)), 2.5F);
	}

	// 大きさ倍率、常時6倍
	@Override
	protected void m_7546_(EntityC2.EC entity, PoseStack ms, float partialTickTime) {
		// The scale is applied first, so the translate below is in scaled units. The offset (0,
		// 1.375, 0.375) therefore moves the model 8.25 blocks along y and 2.25 blocks along z.
		float scale = 6.0F;
		ms.m_85841_(scale, scale, scale);
		ms.m_85837_(0.0, 1.375, 0.375);
	}

	@Override
	public ResourceLocation m_5478_(EntityC2.EC entity) {
		return TEXTURE;
	}
}
