/*
 * Builds and draws a fixed mesh for spike entities. createBodyLayer defines five flat parts under
 * one root part named bone and is registered under the quavivel spike main layer location. The
 * constructor fetches that same bone by name from the built root, so both names must match.
 * Rendering passes everything through bone.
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
import net.quavivel.entity.EntitySpike;

public class ModelSpike<T extends EntitySpike.Base> extends EntityModel<T> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("quavivel",
			"spike"), "main");
	private final ModelPart bone;

	public ModelSpike(ModelPart root) {
		this.bone = root.m_171324_("bone");
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.m_171576_();

		PartDefinition bone = partdefinition.m_171599_("bone", CubeListBuilder.m_171558_(),
				PartPose.m_171419_(0.0F, 0.0F, 0.0F));

		// bone2 and bone3 mirror each other, with offsets of +4 and -4 on the third axis and
		// opposite first angles of 0.1309. bone4 and bone5 repeat the pair at +4 and -4 on the
		// first axis, with -1.5708 as the second angle.
		bone.m_171599_("bone2", CubeListBuilder.m_171558_().m_171514_(0, 0)
				.m_171481_(-4.0F, -32.0F, 0.0F, 8.0F, 32.0F, 0.0F), PartPose.m_171423_(0.0F, 0.0F, 4.0F, 0.1309F, 0.0F, 0.0F));

		bone.m_171599_("bone3", CubeListBuilder.m_171558_().m_171514_(8, 0)
				.m_171481_(-4.0F, -32.0F, 0.0F, 8.0F, 32.0F, 0.0F), PartPose.m_171423_(0.0F, 0.0F, -4.0F, -0.1309F, 0.0F, 0.0F));

		bone.m_171599_("bone4", CubeListBuilder.m_171558_().m_171514_(8, 0)
				.m_171481_(-4.0F, -32.0F, 0.0F, 8.0F, 32.0F, 0.0F), PartPose.m_171423_(4.0F, 0.0F, 0.0F, -0.1309F, -1.5708F, 0.0F));

		bone.m_171599_("bone5", CubeListBuilder.m_171558_().m_171514_(0, 0)
				.m_171481_(-4.0F, -32.0F, 0.0F, 8.0F, 32.0F, 0.0F), PartPose.m_171423_(-4.0F, 0.0F, 0.0F, 0.1309F, -1.5708F, 0.0F));

		// bone6 uses the smaller size arguments 8 and 8 at texture position 16, 24, with no offset
		// and -1.5708 as its first angle.
		bone.m_171599_("bone6", CubeListBuilder.m_171558_().m_171514_(16, 24)
				.m_171481_(-4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 0.0F), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -1.5708F, 0.0F, 0.0F));

		return LayerDefinition.m_171565_(meshdefinition, 32, 32);
	}

	/**
	 * With an empty body, the parts keep the poses from createBodyLayer on every frame, whatever
	 * the entity does.
	 */
	@Override
	public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
			float headPitch) {

	}

	@Override
	public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay,
			float red, float green, float blue, float alpha) {
		bone.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
	}
}
