/*
 * Builds humanoid model layers that carry geometry only on the arms, in default and slim widths.
 * Both layers come from one builder that replaces head, hat, body and legs with empty parts and
 * gives each arm a sleeve box, a larger cuff box and a flat wisp child. renderArms draws only the
 * parts held in f_102811_ and f_102812_.
 */
package net.quavivel.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class ModelSwiftArms<T extends LivingEntity> extends HumanoidModel<T> {
	public static final ModelLayerLocation DEFAULT_LAYER =
			new ModelLayerLocation(new ResourceLocation("quavivel", "swift_arms_default"), "main");

	public static final ModelLayerLocation SLIM_LAYER =
			new ModelLayerLocation(new ResourceLocation("quavivel", "swift_arms_slim"), "main");

	public ModelSwiftArms(ModelPart root) {
		super(root);
	}

	public static LayerDefinition createDefaultLayer() {
		return createLayer(false);
	}

	public static LayerDefinition createSlimLayer() {
		return createLayer(true);
	}

	private static LayerDefinition createLayer(boolean slim) {
		// Every standard humanoid part name is still defined, so the HumanoidModel constructor can
		// find each one even though most are empty.
		MeshDefinition meshDefinition = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F);
		PartDefinition partDefinition = meshDefinition.m_171576_();
		// only the arms carry geometry; the other humanoid parts are left empty
		partDefinition.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
		partDefinition.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
		partDefinition.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
		partDefinition.m_171599_("right_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
		partDefinition.m_171599_("left_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.9F, 12.0F, 0.0F));

		// The right box starts at -3 with width 4 or at -2 with width 3, so it ends at X 1 in both
		// variants; the left box starts at -1 either way.
		float width = slim ? 3.0F : 4.0F;
		float rightX = slim ? -2.0F : -3.0F;
		float leftX = -1.0F;
		// Slim arms pivot 0.5 lower than default arms.
		float y = slim ? 2.5F : 2.0F;
		// Grows every arm box by 0.12.
		float inflate = 0.12F;
		PartDefinition rightArm = partDefinition.m_171599_(
				"right_arm",
				CubeListBuilder.m_171558_()
						.m_171514_(0, 0)
						.m_171488_(rightX, 2.5F, -2.0F, width, 7.5F, 4.0F, new CubeDeformation(inflate))
						.m_171514_(18, 0)
						.m_171488_(rightX - 0.35F, 8.25F, -2.35F, width + 0.7F, 2.1F, 4.7F, new CubeDeformation(inflate)),
				PartPose.m_171419_(-5.0F, y, 0.0F)
		);
		// A zero-depth plane 0.2 wider on each side than the sleeve, starting at Y 9.6; its pose
		// equals the left wisp's except for the sign of the last value.
		rightArm.m_171599_(
				"right_wisp",
				CubeListBuilder.m_171558_()
						.m_171514_(0, 24)
						.m_171481_(rightX - 0.2F, 9.6F, 0.0F, width + 0.4F, 5.0F, 0.0F),
				PartPose.m_171423_(0.0F, 0.0F, -2.45F, 0.0F, 0.0F, 0.18F)
		);
		PartDefinition leftArm = partDefinition.m_171599_(
				"left_arm",
				CubeListBuilder.m_171558_()
						.m_171514_(0, 12)
						.m_171488_(leftX, 2.5F, -2.0F, width, 7.5F, 4.0F, new CubeDeformation(inflate))
						.m_171514_(18, 12)
						.m_171488_(leftX - 0.35F, 8.25F, -2.35F, width + 0.7F, 2.1F, 4.7F, new CubeDeformation(inflate)),
				PartPose.m_171419_(5.0F, y, 0.0F)
		);
		leftArm.m_171599_(
				"left_wisp",
				CubeListBuilder.m_171558_()
						.m_171514_(0, 24)
						.m_171481_(leftX - 0.2F, 9.6F, 0.0F, width + 0.4F, 5.0F, 0.0F),
				PartPose.m_171423_(0.0F, 0.0F, -2.45F, 0.0F, 0.0F, -0.18F)
		);
		// UV origins in this 32 by 32 texture: right arm rows start at 0, left arm rows at 12
		// (cuffs at U 18), and both wisps share row 24.
		return LayerDefinition.m_171565_(meshDefinition, 32, 32);
	}

	/**
	 * The given light, overlay and colour pass unchanged to both parts; the empty head, body and
	 * leg parts are never drawn.
	 */
	public void renderArms(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		this.f_102811_.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		this.f_102812_.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
	}
}
