/*
 * Builds and draws a fixed, unanimated mesh for the sand-gathering entity type EC: four flat
 * 6-by-8 side quads, each leaning 22.5 degrees and turned to a different side, plus a flat 6-by-6
 * cap. createBodyLayer defines the parts on a 16-by-16 texture, the constructor looks each one up
 * by the same names, and m_7695_ draws them with the caller's pose, light and colour.
 */
package net.quavivel.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntitySandGathering;

public class ModelSandPyramid extends EntityModel<EntitySandGathering.EC> {
	/**
	 * Key under which this layer definition is found: namespace quavivel, path sand_pyramid, layer
	 * main.
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("quavivel", "sand_pyramid"), "main");
	private final ModelPart bone;
	private final ModelPart bone3;
	private final ModelPart bone4;
	private final ModelPart bone2;
	private final ModelPart bbMain;

	/**
	 * Each string must match a part name added in createBodyLayer exactly, or the lookup cannot
	 * find the part.
	 */
	public ModelSandPyramid(ModelPart root) {
		this.bone = root.m_171324_("bone");
		this.bone3 = root.m_171324_("bone3");
		this.bone4 = root.m_171324_("bone4");
		this.bone2 = root.m_171324_("bone2");
		this.bbMain = root.m_171324_("bb_main");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.m_171576_();
		// Each side quad is listed twice at the same origin and size, once undeformed and once
		// shrunk by 0.05, so two zero-thickness faces sit almost on top of each other; 0.3927 rad
		// about x is the 22.5-degree lean.
		PartDefinition bone = partdefinition.m_171599_("bone", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-3.0F, -8.0F, 0.0F, 6.0F, 8.0F, 0.0F, CubeDeformation.f_171458_).m_171514_(0, 0).m_171488_(-3.0F, -8.0F, 0.0F, 6.0F, 8.0F, 0.0F, new CubeDeformation(-0.05F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.3927F, 0.0F, 0.0F));
		// bone3 and bone4 turn the same quad by plus and minus 1.5708 rad (90 degrees) about y and
		// take the 0.3927 lean about z instead, with opposite signs on both angles so the two
		// mirror each other.
		PartDefinition bone3 = partdefinition.m_171599_("bone3", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-3.0F, -8.0F, 0.0F, 6.0F, 8.0F, 0.0F, CubeDeformation.f_171458_).m_171514_(0, 0).m_171488_(-3.0F, -8.0F, 0.0F, 6.0F, 8.0F, 0.0F, new CubeDeformation(-0.05F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 1.5708F, -0.3927F));
		PartDefinition bone4 = partdefinition.m_171599_("bone4", CubeListBuilder.m_171558_().m_171480_().m_171514_(0, 0).m_171488_(-3.0F, -8.0F, 0.0F, 6.0F, 8.0F, 0.0F, CubeDeformation.f_171458_).m_171514_(0, 0).m_171488_(-3.0F, -8.0F, 0.0F, 6.0F, 8.0F, 0.0F, new CubeDeformation(-0.05F)).m_171555_(false), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, -1.5708F, 0.3927F));
		// -2.7489 rad equals -(3.1416 - 0.3927), so together with the half turn about z the fourth
		// side keeps the 22.5-degree lean but faces the other way from bone.
		PartDefinition bone2 = partdefinition.m_171599_("bone2", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-3.0F, -8.0F, 0.0F, 6.0F, 8.0F, 0.0F, CubeDeformation.f_171458_).m_171514_(0, 0).m_171488_(-3.0F, -8.0F, 0.0F, 6.0F, 8.0F, 0.0F, new CubeDeformation(-0.05F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -2.7489F, 0.0F, -3.1416F));
		// The cap is a 6-by-6 square of zero height at y -7.17, just inside the y -8 top edge of
		// the side quads, and is the only part left at the default pose.
		PartDefinition bb_main = partdefinition.m_171599_("bb_main", CubeListBuilder.m_171558_().m_171514_(-6, 10).m_171488_(-3.0F, -7.17F, -3.0F, 6.0F, 0.0F, 6.0F, CubeDeformation.f_171458_), PartPose.f_171404_);
		return LayerDefinition.m_171565_(meshdefinition, 16, 16);
	}

	/**
	 * Left empty, so no part pose ever depends on the entity or on time and the mesh stays exactly
	 * as built.
	 */
	@Override
	public void m_6973_(EntitySandGathering.EC entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
	}

	/**
	 * @see Model#m_7695_
	*/
	@Override
	public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int i, int j, float r, float g, float b, float a) {
		// All five parts get identical arguments; none is a child of another, so each must be
		// drawn by its own call.
		bone.m_104306_(poseStack, vertexConsumer, i, j, r, g, b, a);
		bone3.m_104306_(poseStack, vertexConsumer, i, j, r, g, b, a);
		bone4.m_104306_(poseStack, vertexConsumer, i, j, r, g, b, a);
		bone2.m_104306_(poseStack, vertexConsumer, i, j, r, g, b, a);
		bbMain.m_104306_(poseStack, vertexConsumer, i, j, r, g, b, a);
	}
}
