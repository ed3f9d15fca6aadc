/*
 * Draws a GeckoLib bubble scaled by the entity's bubble size and, once the entity has a target,
 * two flat beams from its beam start to that target. Each beam is one strip of 44 vertices at
 * eleven evenly spaced points, lit by sky light blended between its two ends. The nested model
 * names its geometry, texture and animation under the tensura namespace.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.entity.RimuruMegiddoBubbleEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class RimuruMegiddoBubbleRenderer extends GeoEntityRenderer<RimuruMegiddoBubbleEntity> {
	public RimuruMegiddoBubbleRenderer(EntityRendererProvider.Context context) {
		super(context, new Model());
		this.f_114477_ = 0.0F;
	}

	@Override
	public void preRender(PoseStack pose, RimuruMegiddoBubbleEntity entity, BakedGeoModel model,
			@Nullable MultiBufferSource source, @Nullable VertexConsumer buffer, boolean rerender,
			float partialTicks, int light, int overlay, float red, float green, float blue, float alpha) {
		// Scaling before delegating means every bone the parent then draws is scaled on all three
		// axes; a size of 2.0 doubles the bubble.
		float scale = entity.getBubbleSize();
		pose.m_85841_(scale, scale, scale);
		super.preRender(pose, entity, model, source, buffer, rerender, partialTicks, light, overlay, red, green, blue, alpha);
	}

	@Override
	public void renderFinal(PoseStack pose, RimuruMegiddoBubbleEntity entity, BakedGeoModel model,
			MultiBufferSource source, @Nullable VertexConsumer buffer, float partialTicks, int light,
			int overlay, float red, float green, float blue, float alpha) {
		super.renderFinal(pose, entity, model, source, buffer, partialTicks, light, overlay, red, green, blue, alpha);
		// A zero target means there is no target, so no beam is drawn. Otherwise a thin core of
		// width 0.025 at full alpha is drawn, then a 0.1 wide strip at alpha 0.15.
		if (!entity.getTargetPos().equals(Vec3.f_82478_)) {
			renderBeam(entity, pose, source, 0.025F, 1.0F);
			renderBeam(entity, pose, source, 0.1F, 0.15F);
		}
	}

	private static void renderBeam(RimuruMegiddoBubbleEntity bubble, PoseStack pose, MultiBufferSource source,
			float width, float alpha) {
		pose.m_85836_();
		Vec3 start = bubble.getStartBeam();
		Vec3 target = bubble.getTargetPos();
		// The pose sits at the entity's position, so the start is made relative to it; all vertex
		// coordinates after this are offsets from the start.
		Vec3 localStart = start.m_82546_(bubble.m_20182_());
		pose.m_85837_(localStart.f_82479_, localStart.f_82480_, localStart.f_82481_);
		float dx = (float) (target.f_82479_ - start.f_82479_);
		float dy = (float) (target.f_82480_ - start.f_82480_);
		float dz = (float) (target.f_82481_ - start.f_82481_);
		// Scales the horizontal direction to length width. The 0.0001 floor avoids dividing by
		// zero for a vertical beam, which then has no sideways spread. Example: dx 3, dz 4 and
		// width 0.1 give 0.1 / 5 = 0.02, so ox is 0.08 and oz is 0.06.
		float horizontal = (float) (1.0D / Math.sqrt(Math.max(0.0001D, dx * dx + dz * dz))) * width;
		float ox = dz * horizontal;
		float oz = dx * horizontal;
		int startLight = bubble.m_9236_().m_45517_(LightLayer.SKY, BlockPos.m_274446_(start));
		int endLight = bubble.m_9236_().m_45517_(LightLayer.SKY, BlockPos.m_274446_(target));
		VertexConsumer consumer = source.m_6299_(RenderType.m_110475_());
		Matrix4f matrix = pose.m_85850_().m_252922_();
		// The first pass walks from start to target with a vertical offset of width, and the
		// second walks back with none, so the 22 pairs form one continuous strip.
		for (int index = 0; index <= 10; index++) {
			addPair(consumer, matrix, dx, dy, dz, startLight, endLight, width, ox, oz, index, alpha);
		}
		for (int index = 10; index >= 0; index--) {
			addPair(consumer, matrix, dx, dy, dz, startLight, endLight, 0.0F, ox, oz, index, alpha);
		}
		pose.m_85849_();
	}

	private static void addPair(VertexConsumer consumer, Matrix4f matrix, float dx, float dy, float dz,
			int startLight, int endLight, float y, float ox, float oz, int index, float alpha) {
		// Index 5 gives progress 0.5, so the pair sits halfway along the beam, with sky light
		// halfway between the two ends and block light fixed at 15.
		float progress = index / 10.0F;
		int sky = Mth.m_269140_(progress, startLight, endLight);
		int light = LightTexture.m_109885_(15, sky);
		float x = dx * progress;
		float beamY = dy * progress;
		float z = dz * progress;
		consumer.m_252986_(matrix, x - ox, beamY + y, z + oz).m_85950_(1.0F, 1.0F, 1.0F, alpha)
				.m_85969_(light).m_5752_();
		consumer.m_252986_(matrix, x + ox, beamY + 0.025F - y, z - oz).m_85950_(1.0F, 1.0F, 1.0F, alpha)
				.m_85969_(light).m_5752_();
	}

	private static final class Model extends GeoModel<RimuruMegiddoBubbleEntity> {
		private static ResourceLocation id(String path) {
			return new ResourceLocation("tensura", path);
		}

		@Override public ResourceLocation getModelResource(RimuruMegiddoBubbleEntity entity) {
			return id("geo/entity/misc/megiddo_bubble.geo.json");
		}

		@Override public ResourceLocation getTextureResource(RimuruMegiddoBubbleEntity entity) {
			return id("textures/entity/barrier/megiddo_bubble.png");
		}

		@Override public ResourceLocation getAnimationResource(RimuruMegiddoBubbleEntity entity) {
			return id("animations/entity/misc/megiddo_bubble.animation.json");
		}
	}
}
