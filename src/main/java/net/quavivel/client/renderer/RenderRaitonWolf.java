/*
 * Draws a GeckoLib-animated entity with the ModelRaitonWolf model, lit at full brightness no
 * matter where it stands. preRender scales the pose by SCALE and then hands the base class a fixed
 * packed light value instead of the one it received. m_6086_ returns 15 for every position, and
 * m_6512_ returns false for every entity.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelRaitonWolf;
import net.quavivel.entity.EntityRaitonWolf;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class RenderRaitonWolf extends GeoEntityRenderer<EntityRaitonWolf.EC> {
	/**
	 * At 1.00 the scale call in preRender leaves the model size unchanged, and any other value
	 * resizes the drawn model.
	 */
	private static final float SCALE = 1.00F;

	public RenderRaitonWolf(EntityRendererProvider.Context context) {
		super(context, new ModelRaitonWolf());
		this.f_114477_ = 0.55F;
	}

	@Override
	public RenderType getRenderType(EntityRaitonWolf.EC animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
		return RenderType.m_110473_(texture);
	}

	@Override
	public void preRender(PoseStack poseStack, EntityRaitonWolf.EC animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		poseStack.m_85841_(SCALE, SCALE, SCALE);
		// 0x00F000F0 packs 240, the maximum, into both light halves, so the incoming packedLight
		// is dropped and the model looks lit even in darkness.
		super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, 0x00F000F0, packedOverlay, red, green, blue, alpha);
	}

	@Override
	protected int m_6086_(EntityRaitonWolf.EC entity, BlockPos pos) {
		return 15;
	}

	@Override
	public boolean m_6512_(EntityRaitonWolf.EC entity) {
		return false;
	}
}
