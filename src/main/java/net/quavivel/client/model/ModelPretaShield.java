/*
 * Defines a one-cube model for EntityPretaShield.EntityCustom: createBodyLayer registers a single
 * part named "shield", the constructor fetches it by that name and m_7695_ passes every render
 * argument to it. m_6973_ is empty, so the part keeps the pose from the layer.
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
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityPretaShield;

public class ModelPretaShield extends EntityModel<EntityPretaShield.EntityCustom> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("quavivel", "preta_shield"), "main");

	private final ModelPart shield;

	public ModelPretaShield(ModelPart root) {
		this.shield = root.m_171324_("shield");
	}

	public static LayerDefinition createBodyLayer() {
		var meshDefinition = new MeshDefinition();
		var partDefinition = meshDefinition.m_171576_();

		// The 16×32×16 box runs from y -33 to -1 relative to a part placed at y 24, so before the
		// 2.0 deformation it spans y -9 to 23 around the origin.
		partDefinition.m_171599_("shield", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-8.0F, -33.0F, -8.0F, 16.0F, 32.0F, 16.0F, new CubeDeformation(2.0F)), PartPose.m_171419_(0.0f, 24.0f, 0.0f));

		// A 32 by 32 texture, against which the box's 0,0 offset is read.
		return LayerDefinition.m_171565_(meshDefinition, 32, 32);
	}

	@Override
	public void m_6973_(EntityPretaShield.EntityCustom entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
	}

	@Override
	public void m_7695_(final PoseStack poseStack, final VertexConsumer vertexConsumer, final int packedLight, final int packedOverlay, final float red, final float green, final float blue, final float alpha) {
		this.shield.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
	}
}
