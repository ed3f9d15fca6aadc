/*
 * Defines and draws a small wood-block model: a 4×4×4 cube with four flat leaf quads standing on
 * its top edges, all sampled from a 16×16 texture. createBodyLayer builds the part tree that the
 * constructor reads back. Leaves is a child of segment, so drawing segment also draws the leaves.
 * Callers can suppress the leaves for a single draw through the render method that takes an extra
 * flag, which puts the previous leaf visibility back afterwards.
 */
package net.quavivel.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.item.ItemMokuton;

public class ModelWoodSegment<T extends ItemMokuton.WoodSegment> extends EntityModel<T> {

	public static final ModelLayerLocation LAYER_LOCATION =
			new ModelLayerLocation(new ResourceLocation("quavivel", "wood_segment"), "main");

	private final ModelPart segment;
	private final ModelPart leaves;

	/**
	 * Requires a root baked from createBodyLayer, because the child names looked up here must
	 * match the ones defined there.
	 */
	public ModelWoodSegment(ModelPart root) {
		this.segment = root.m_171324_("segment");
		this.leaves = this.segment.m_171324_("leaves");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.m_171576_();

		// The cube starts at y = -3 and is 4 high, so it spans y -3 to 1 and its face at y = -3 is
		// where the leaves sit.
		PartDefinition segment = root.m_171599_("segment",
				CubeListBuilder.m_171558_().m_171514_(0, 0)
						.m_171481_(-2.0F, -3.0F, -2.0F, 4.0F, 4.0F, 4.0F),
				PartPose.f_171404_);

		// The pivot sits at y = 1 inside segment, so each leaf offset of y = -4 below puts the
		// leaf base at 1 - 4 = -3, on the cube's face.
		PartDefinition leaves = segment.m_171599_("leaves",
				CubeListBuilder.m_171558_(),
				PartPose.m_171419_(0.0F, 1.0F, 0.0F));

		// Each leaf is a zero-depth 4×4 quad placed on one edge (z = -2, z = 2, x = -2, x = 2) and
		// tilted 0.5236 rad, about 30 degrees; north is also turned 3.1416 rad and west and east
		// 1.5708 rad about y.
		leaves.m_171599_("leaf_north",
				CubeListBuilder.m_171558_().m_171514_(0, 0)
						.m_171481_(-2.0F, -4.0F, 0.0F, 4.0F, 4.0F, 0.0F),
				PartPose.m_171423_(0.0F, -4.0F, -2.0F, 0.5236F, 3.1416F, 0.0F));

		leaves.m_171599_("leaf_south",
				CubeListBuilder.m_171558_().m_171514_(0, 0)
						.m_171481_(-2.0F, -4.0F, 0.0F, 4.0F, 4.0F, 0.0F),
				PartPose.m_171423_(0.0F, -4.0F, 2.0F, 0.5236F, 0.0F, 0.0F));

		leaves.m_171599_("leaf_west",
				CubeListBuilder.m_171558_().m_171514_(0, 0)
						.m_171481_(-2.0F, -4.0F, 0.0F, 4.0F, 4.0F, 0.0F),
				PartPose.m_171423_(-2.0F, -4.0F, 0.0F, 0.0F, -1.5708F, 0.5236F));

		leaves.m_171599_("leaf_east",
				CubeListBuilder.m_171558_().m_171514_(0, 0).m_171480_()
						.m_171481_(-2.0F, -4.0F, 0.0F, 4.0F, 4.0F, 0.0F),
				PartPose.m_171423_(2.0F, -4.0F, 0.0F, 0.0F, 1.5708F, -0.5236F));

		return LayerDefinition.m_171565_(mesh, 16, 16);
	}

	/**
	 * No animation is applied, so the parts keep the pose defined in createBodyLayer whatever the
	 * entity state.
	 */
	@Override
	public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
			float netHeadYaw, float headPitch) {}

	@Override
	public void m_7695_(PoseStack poseStack,
			VertexConsumer consumer,
			int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		renderToBuffer(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha, true);
	}

	public void renderToBuffer(PoseStack poseStack,
			VertexConsumer consumer,
			int packedLight, int packedOverlay, float red, float green, float blue, float alpha,
			boolean renderLeaves) {
		// Leaf visibility is swapped only for this one draw and then restored, so the shared part
		// stays as other callers set it.
		boolean oldLeaves = this.leaves.f_104207_;
		this.leaves.f_104207_ = renderLeaves;
		this.segment.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha);
		this.leaves.f_104207_ = oldLeaves;
	}
}
