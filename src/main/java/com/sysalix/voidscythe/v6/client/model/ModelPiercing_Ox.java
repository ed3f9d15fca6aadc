package com.sysalix.voidscythe.v6.client.model;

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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Piercing Ox: a broad, low-headed bull with forward-pointing horns for its charge. Seven top-
 * level parts: Head (with its horns as children), Body, four legs and Tail; the constructor, the
 * render method and the animation method all use this same set.
 */
public class ModelPiercing_Ox extends EntityModel {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
			new ResourceLocation("voidscythe", "model_piercing_ox"), "main");
	public final ModelPart Head;
	public final ModelPart Body;
	public final ModelPart RL_F;
	public final ModelPart LL_F;
	public final ModelPart RL_B;
	public final ModelPart LL_B;
	public final ModelPart Tail;

	public ModelPiercing_Ox(ModelPart root) {
		this.Head = root.m_171324_("Head");
		this.Body = root.m_171324_("Body");
		this.RL_F = root.m_171324_("RL_F");
		this.LL_F = root.m_171324_("LL_F");
		this.RL_B = root.m_171324_("RL_B");
		this.LL_B = root.m_171324_("LL_B");
		this.Tail = root.m_171324_("Tail");
	}

	/**
	 * Entity-model units, y growing downward with the ground at y = 24. Each leg hangs from its
	 * pivot down to the ground; the left legs mirror the right ones in x.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.m_171576_();

		PartDefinition Head = partdefinition.m_171599_("Head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-5.0F, -4.0F, -8.0F, 10.0F, 9.0F, 8.0F), PartPose.m_171419_(0.0F, 6.0F, -12.0F));
		Head.m_171599_("right_horn", CubeListBuilder.m_171558_().m_171514_(36, 0).m_171481_(-10.0F, -4.0F, -7.0F, 5.0F, 2.0F, 2.0F), PartPose.f_171404_);
		Head.m_171599_("left_horn", CubeListBuilder.m_171558_().m_171514_(36, 0).m_171481_(5.0F, -4.0F, -7.0F, 5.0F, 2.0F, 2.0F), PartPose.f_171404_);
		partdefinition.m_171599_("Body", CubeListBuilder.m_171558_().m_171514_(0, 17).m_171481_(-7.0F, -6.0F, -13.0F, 14.0F, 13.0F, 26.0F), PartPose.m_171419_(0.0F, 8.0F, 1.0F));
		partdefinition.m_171599_("RL_F", CubeListBuilder.m_171558_().m_171514_(80, 0).m_171480_().m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 10.0F, 4.0F), PartPose.m_171419_(-4.5F, 14.0F, -8.0F));
		partdefinition.m_171599_("LL_F", CubeListBuilder.m_171558_().m_171514_(80, 0).m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 10.0F, 4.0F), PartPose.m_171419_(4.5F, 14.0F, -8.0F));
		partdefinition.m_171599_("RL_B", CubeListBuilder.m_171558_().m_171514_(80, 0).m_171480_().m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 10.0F, 4.0F), PartPose.m_171419_(-4.5F, 14.0F, 10.0F));
		partdefinition.m_171599_("LL_B", CubeListBuilder.m_171558_().m_171514_(80, 0).m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 10.0F, 4.0F), PartPose.m_171419_(4.5F, 14.0F, 10.0F));
		partdefinition.m_171599_("Tail", CubeListBuilder.m_171558_().m_171514_(80, 14).m_171481_(-0.5F, 0.0F, 0.0F, 1.0F, 10.0F, 1.0F), PartPose.m_171423_(0.0F, 3.0F, 14.0F, 0.2618F, 0.0F, 0.0F));
		return LayerDefinition.m_171565_(meshdefinition, 128, 64);
	}

	@Override
	public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		Head.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		Body.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		RL_F.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		LL_F.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		RL_B.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		LL_B.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		Tail.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
	}

	/**
	 * Diagonal legs move together (front right with back left), the head follows the look in
	 * radians, and the tail sways with the walk.
	 */
	@Override
	public void m_6973_(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		this.Head.f_104204_ = netHeadYaw / (180F / (float) Math.PI);
		this.Head.f_104203_ = headPitch / (180F / (float) Math.PI);
		float swing = Mth.m_14089_(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
		this.RL_F.f_104203_ = swing;
		this.LL_B.f_104203_ = swing;
		this.LL_F.f_104203_ = -swing;
		this.RL_B.f_104203_ = -swing;
		this.Tail.f_104204_ = Mth.m_14089_(limbSwing * 0.6662F) * 0.5F * limbSwingAmount;
	}
}
