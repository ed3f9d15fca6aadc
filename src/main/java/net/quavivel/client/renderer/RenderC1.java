/*
 * Renders EntityC1.EC with a ModelC1 baked from its layer location when the renderer is built.
 * Every instance is drawn at 0.4 size, with a 0.3 shadow radius and the same texture.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelC1;
import net.quavivel.entity.EntityC1;

public class RenderC1 extends MobRenderer<EntityC1.EC, ModelC1> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel:textures/vex1.png");

	public RenderC1(EntityRendererProvider.Context context) {
		super(context, new ModelC1(context.m_174023_(ModelC1.LAYER_LOCATION)), 0.3F);
	}
	
	// 大きさ倍率（常時0.4倍）
	@Override
	protected void m_7546_(EntityC1.EC entity, PoseStack ms, float partialTickTime) {
		// Multiplies the pose by 0.4 on all three axes before the model draws, so a part 1 unit
		// long ends up 0.4 blocks long.
		float scale = 0.4F;
		ms.m_85841_(scale, scale, scale);
	}

	@Override
	public ResourceLocation m_5478_(EntityC1.EC entity) {
		return TEXTURE;
	}
}
