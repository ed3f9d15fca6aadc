/*
 * Defines the model for the paper arrow entity. createBodyLayer builds a mesh with a single part
 * named "bone". The constructor keeps that part from the root it is given. Rendering passes
 * everything straight to that part. The override that takes the entity and its motion values is
 * empty, so the part's pose never changes between frames.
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
import net.quavivel.entity.EntityShikigami;

public class ModelPaperArrow extends EntityModel<EntityShikigami.EntityPaperArrow> {

	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("quavivel", "paper_arrow"), "main");
	private final ModelPart bone;

	public ModelPaperArrow(final ModelPart root) {
		// The name must match the part name used in createBodyLayer.
		this.bone = root.m_171324_("bone");
	}

	public static LayerDefinition createBodyLayer() {
		final MeshDefinition md = new MeshDefinition();
		final PartDefinition pd = md.m_171576_();

		// Two zero-thickness boxes, each 16 units long on z, cross at the centre: one is 6 wide
		// and flat, the other 2 high and upright.
		pd.m_171599_("bone", CubeListBuilder.m_171558_()
				.m_171514_(-16, 4).m_171481_(-3.0f, 0.0f, -8.0f, 6.0f, 0.0f, 16.0f)
				.m_171514_(0, -16).m_171481_(0.0f, 0.0f, -8.0f, 0.0f, 2.0f, 16.0f),
				PartPose.f_171404_);

		// These values give a 32 by 32 texture size.
		return LayerDefinition.m_171565_(md, 32, 32);
	}

	@Override
	public void m_6973_(final EntityShikigami.EntityPaperArrow entity, final float limbSwing, final float limbSwingAmount, final float age, final float yaw, final float pitch) {
	}

	@Override
	public void m_7695_(final PoseStack poseStack, final VertexConsumer buffer, final int packedLight, final int packedOverlay, final float red, final float green, final float blue, final float alpha) {
		// Light, overlay and colour values are passed on unchanged.
		bone.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
	}

}
