package com.sysalix.voidscythe.v6.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Shared part of the four-legged shikigami models: seven top-level parts (Head, Body, four legs and
 * Tail) read from the baked root, rendered in that order, and animated with a plain walk cycle.
 * Each subclass supplies its own LAYER_LOCATION and createBodyLayer with these part names.
 */
public abstract class QuadrupedBoxModel extends EntityModel {
	public final ModelPart Head;
	public final ModelPart Body;
	public final ModelPart RL_F;
	public final ModelPart LL_F;
	public final ModelPart RL_B;
	public final ModelPart LL_B;
	public final ModelPart Tail;

	/**
	 * Every name must be a direct child of the baked root, or the lookup throws. The antlers are
	 * not fetched; they come along as children of Head.
	 */
	protected QuadrupedBoxModel(ModelPart root) {
		this.Head = root.m_171324_("Head");
		this.Body = root.m_171324_("Body");
		this.RL_F = root.m_171324_("RL_F");
		this.LL_F = root.m_171324_("LL_F");
		this.RL_B = root.m_171324_("RL_B");
		this.LL_B = root.m_171324_("LL_B");
		this.Tail = root.m_171324_("Tail");
	}

	@Override
	public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		// Children are drawn by their parent, so the antlers render with Head.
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
		// Converts degrees to radians; a yaw of 90 gives about 1.571.
		this.Head.f_104204_ = netHeadYaw / (180F / (float) Math.PI);
		this.Head.f_104203_ = headPitch / (180F / (float) Math.PI);
		// With limbSwingAmount 0 (standing still) the swing is 0 and the legs hang straight. At
		// full amount the peak is 1.4 rad either way.
		float swing = Mth.m_14089_(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
		this.RL_F.f_104203_ = swing;
		this.LL_B.f_104203_ = swing;
		this.LL_F.f_104203_ = -swing;
		this.RL_B.f_104203_ = -swing;
		// Only the tail's yaw is set here, so its baked 0.4363 pitch stays.
		this.Tail.f_104204_ = Mth.m_14089_(limbSwing * 0.6662F) * 0.5F * limbSwingAmount;
	}
}
