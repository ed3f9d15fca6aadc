package com.sysalix.voidscythe.v6.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * Divine Dog: a large wolf-like shikigami. Both colours share this model and differ only by
 * texture. Seven top-level parts: Head (with its ears as children), Body, four legs and Tail; the
 * constructor, the render method and the animation method all use this same set.
 */
public class ModelDivineDog extends QuadrupedBoxModel {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
			new ResourceLocation("voidscythe", "model_divine_dog"), "main");

	public ModelDivineDog(ModelPart root) {
		super(root);
	}

	/**
	 * Entity-model units, y growing downward with the ground at y = 24. Each leg hangs from its
	 * pivot down to the ground; the left legs mirror the right ones in x.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.m_171576_();

		PartDefinition Head = partdefinition.m_171599_("Head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-4.0F, -4.0F, -6.0F, 8.0F, 8.0F, 7.0F).m_171514_(0, 15).m_171481_(-2.0F, 0.0F, -10.0F, 4.0F, 3.0F, 4.0F), PartPose.m_171419_(0.0F, 9.0F, -9.0F));
		Head.m_171599_("right_ear", CubeListBuilder.m_171558_().m_171514_(16, 15).m_171481_(-4.0F, -8.0F, -3.0F, 2.0F, 4.0F, 1.0F), PartPose.f_171404_);
		Head.m_171599_("left_ear", CubeListBuilder.m_171558_().m_171514_(16, 15).m_171481_(2.0F, -8.0F, -3.0F, 2.0F, 4.0F, 1.0F), PartPose.f_171404_);
		partdefinition.m_171599_("Body", CubeListBuilder.m_171558_().m_171514_(0, 22).m_171481_(-5.0F, -4.0F, -10.0F, 10.0F, 9.0F, 20.0F), PartPose.m_171419_(0.0F, 10.0F, 2.0F));
		partdefinition.m_171599_("RL_F", CubeListBuilder.m_171558_().m_171514_(40, 0).m_171480_().m_171481_(-1.5F, 0.0F, -1.5F, 3.0F, 9.0F, 3.0F), PartPose.m_171419_(-3.5F, 15.0F, -6.0F));
		partdefinition.m_171599_("LL_F", CubeListBuilder.m_171558_().m_171514_(40, 0).m_171481_(-1.5F, 0.0F, -1.5F, 3.0F, 9.0F, 3.0F), PartPose.m_171419_(3.5F, 15.0F, -6.0F));
		partdefinition.m_171599_("RL_B", CubeListBuilder.m_171558_().m_171514_(40, 0).m_171480_().m_171481_(-1.5F, 0.0F, -1.5F, 3.0F, 9.0F, 3.0F), PartPose.m_171419_(-3.5F, 15.0F, 9.0F));
		partdefinition.m_171599_("LL_B", CubeListBuilder.m_171558_().m_171514_(40, 0).m_171481_(-1.5F, 0.0F, -1.5F, 3.0F, 9.0F, 3.0F), PartPose.m_171419_(3.5F, 15.0F, 9.0F));
		partdefinition.m_171599_("Tail", CubeListBuilder.m_171558_().m_171514_(0, 51).m_171481_(-1.0F, 0.0F, 0.0F, 2.0F, 2.0F, 9.0F), PartPose.m_171423_(0.0F, 8.0F, 12.0F, 0.6109F, 0.0F, 0.0F));
		return LayerDefinition.m_171565_(meshdefinition, 64, 64);
	}
}
