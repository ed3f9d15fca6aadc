/*
 * Draws the melting jutsu as a small lava cube whose texture slides along V over time, scaled by
 * the entity's scale times 1.25. The render method sets up the pose and wraps the buffer in
 * ScrollingVertexConsumer, whose only change is adding a time-based offset to each V coordinate.
 * ModelBlock holds the single cube and renders it unchanged each frame. Light is fixed at full
 * brightness, so the lava glows regardless of surroundings.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityMeltingJutsu;

public class RenderMeltingJutsu extends EntityRenderer<EntityMeltingJutsu.EC> {
	private static final float VISUAL_SCALE = 1.25f;
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/lava.png");
	/**
	 * Baked once in the constructor and reused for every entity this renderer draws.
	 */
	private final ModelBlock model;

	public RenderMeltingJutsu(EntityRendererProvider.Context context) {
		super(context);
		f_114477_ = 0.3f;
		model = new ModelBlock(context.m_174023_(ModelBlock.LAYER_LOCATION));
	}

	@Override
	public void m_7392_(EntityMeltingJutsu.EC entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		// With entity scale 4 this gives 5, so the cube, 0.25 blocks wide in model space, is drawn
		// 1.25 blocks wide.
		float scale = entity.getEntityScale() * VISUAL_SCALE;
		float age = entity.f_19797_ + partialTicks;
		poseStack.m_85836_();
		// The cube spans y -0.25 to 0 in model space, so lifting by a quarter of the scale puts
		// its base on the ground; with scale 5 it is raised 1.25 and spans 0 to 1.25.
		poseStack.m_252880_(0f, scale * 0.25f, 0f);
		poseStack.m_252781_(Axis.f_252436_.m_252977_(entityYaw));
		poseStack.m_85841_(scale, scale, scale);
		// V shifts by 0.01 per tick, so after 100 ticks the offset reaches 1.0, one full texture
		// height.
		VertexConsumer vc = new ScrollingVertexConsumer(buffer.m_6299_(RenderType.m_110473_(TEXTURE)), age * 0.01f);
		// Passes 0xF000F0 instead of packedLight so the cube is fully lit and shows no hurt
		// overlay.
		model.m_7695_(poseStack, vc, 0xF000F0, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
		poseStack.m_85849_();
		super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	@Override
	public ResourceLocation m_5478_(EntityMeltingJutsu.EC entity) {
		return TEXTURE;
	}

	public static class ModelBlock extends EntityModel<EntityMeltingJutsu.EC> {
		public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("quavivel", "melting_jutsu"), "main");
		private final ModelPart bbMain;

		public ModelBlock(ModelPart root) {
			this.bbMain = root.m_171324_("bb_main");
		}

		public static LayerDefinition createBodyLayer() {
			MeshDefinition meshdefinition = new MeshDefinition();
			PartDefinition partdefinition = meshdefinition.m_171576_();

			// A 4 by 4 by 4 pixel cube centred on x and z, hanging from y=0 down to -4, sampled
			// from a 16 by 16 texture.
			partdefinition.m_171599_("bb_main", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-2.0F, -4.0F, -2.0F, 4.0F, 4.0F, 4.0F),
					PartPose.f_171404_);
			return LayerDefinition.m_171565_(meshdefinition, 16, 16);
		}

		@Override
		public void m_6973_(EntityMeltingJutsu.EC entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		}

		@Override
		public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
			bbMain.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha);
		}
	}

	/**
	 * Wraps another vertex consumer and forwards each call unchanged except the float UV call,
	 * which adds vOffset to V. Every chaining method returns this wrapper rather than the
	 * delegate's return value, so later calls in a vertex chain keep passing through the override;
	 * returning the delegate would let the next UV call skip the offset.
	 */
	private static class ScrollingVertexConsumer implements VertexConsumer {
		private final VertexConsumer delegate;
		private final float vOffset;

		private ScrollingVertexConsumer(VertexConsumer delegate, float vOffset) {
			this.delegate = delegate;
			this.vOffset = vOffset;
		}

		@Override
		public VertexConsumer m_5483_(double x, double y, double z) {
			this.delegate.m_5483_(x, y, z);
			return this;
		}

		@Override
		public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
			this.delegate.m_6122_(red, green, blue, alpha);
			return this;
		}

		@Override
		public VertexConsumer m_7421_(float u, float v) {
			this.delegate.m_7421_(u, v + this.vOffset);
			return this;
		}

		@Override
		public VertexConsumer m_7122_(int u, int v) {
			this.delegate.m_7122_(u, v);
			return this;
		}

		@Override
		public VertexConsumer m_7120_(int u, int v) {
			this.delegate.m_7120_(u, v);
			return this;
		}

		@Override
		public VertexConsumer m_5601_(float x, float y, float z) {
			this.delegate.m_5601_(x, y, z);
			return this;
		}

		@Override
		public void m_5752_() {
			this.delegate.m_5752_();
		}

		@Override
		public void m_7404_(int red, int green, int blue, int alpha) {
			this.delegate.m_7404_(red, green, blue, alpha);
		}

		@Override
		public void m_141991_() {
			this.delegate.m_141991_();
		}
	}
}
