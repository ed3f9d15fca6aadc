/*
 * Builds and renders a fan of 17 flat segments for the sweep entity, all children of one parent
 * bone. Segment i is posed with -0.1963 times i, and callers choose which segments draw by calling
 * showSegments before rendering. The animation hook is empty, and rendering draws only the parent
 * bone, which carries the segments.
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
import net.quavivel.entity.EntitySweep;

public class ModelSweep<T extends EntitySweep.Base> extends EntityModel<T> {
	public static final ModelLayerLocation LAYER_LOCATION =
			new ModelLayerLocation(new ResourceLocation("quavivel", "sweep"), "main");

	private final ModelPart bone;

	/**
	 * The length must match the 17 segments built in createBodyLayer, since the constructor
	 * fetches each one by the name segment plus its index.
	 */
	private final ModelPart[] segment = new ModelPart[17];

	public ModelSweep(ModelPart root) {
		this.bone = root.m_171324_("bone");
		for (int i = 0; i < segment.length; i++) {
			segment[i] = bone.m_171324_("segment" + i);
		}
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshDefinition = new MeshDefinition();
		PartDefinition partDefinition = meshDefinition.m_171576_();

		PartDefinition bone = partDefinition.m_171599_(
				"bone",
				CubeListBuilder.m_171558_(),
				PartPose.m_171430_(0.0F, -0.7854f, 0.0F)
		);

		// flat segments fanned out around the Y axis
		for (int i = 0; i < 17; i++) {
			// Both Y values are zero, so each segment is a flat sheet with no height.
			bone.m_171599_(
					"segment" + i,
					CubeListBuilder.m_171558_()
							.m_171514_(-8, 0)
							.m_171481_(-8.5f, 0.0f, -0.75f,
									8.5f,  0.0f, 9.5f),
					PartPose.m_171430_(0.0F, -0.1963f * i, 0.0F)
			);
		}

		return LayerDefinition.m_171565_(meshDefinition, 16, 16);
	}

	/**
	 * The range is half-open: (2, 5) shows segments 2, 3 and 4; from >= to hides all of them.
	 */
	public void showSegments(int from, int to) {
		for (int i = 0; i < segment.length; i++) {
			segment[i].f_104207_ = i >= from && i < to;
		}
	}

	public int segmentCount() {
		return segment.length;
	}

	/**
	 * Left empty; visibility is set only through showSegments.
	 */
	@Override
	public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
	}

	@Override
	public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		bone.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
	}
}
