/*
 * Defines a humanoid armor model whose only visible geometry hangs from the body part.
 * createBodyLayer describes the mesh once. The part tree baked from that layer reaches the
 * constructor and is handed to the humanoid base. Before drawing, prepareForSlot leaves the body,
 * and with it every nested piece, visible only for the chest slot.
 */
package net.quavivel.client.model;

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
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

public class ModelGourd<T extends LivingEntity> extends HumanoidModel<T> {

	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("quavivel", "gourd"), "main");

	/**
	 * Expects the part tree baked from createBodyLayer, so root holds every part name defined
	 * there.
	 */
	public ModelGourd(ModelPart root) {
		super(root);
	}

	// Only the body (carrying the gourd) is shown, and only in the chest slot
	public void prepareForSlot(EquipmentSlot slot) {
		m_8009_(false);
		// For any slot other than CHEST the body stays hidden, and so do all the parts nested
		// under it.
		this.f_102810_.f_104207_ = slot == EquipmentSlot.CHEST;
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.m_171576_();
		// The head, hat, arm and leg parts have no cubes, so they draw nothing while still
		// existing under those names for the humanoid base; the arm and leg pivots are mirrored in
		// x at ±5 and ±1.9.
		root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
		root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
		root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
		root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(5.0F, 2.0F, 0.0F));
		root.m_171599_("right_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
		root.m_171599_("left_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.9F, 12.0F, 0.0F));
		PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
		// bone2 holds five pieces that share texture offset 42,16 and a 0.3 inflation; each has
		// one zero size, so each is a flat panel, e.g. 2×1×0 at (-5,-4,-3).
		PartDefinition bone2 = body.m_171599_("bone2",
				CubeListBuilder.m_171558_()
						.m_171514_(42, 16)
						.m_171488_(-5.0F, -4.0F, -3.0F, 2.0F, 1.0F, 0.0F, new CubeDeformation(0.3F))
						.m_171514_(42, 16)
						.m_171488_(-5.0F, -4.0F, -7.0F, 2.0F, 2.0F, 0.0F, new CubeDeformation(0.3F))
						.m_171514_(42, 16)
						.m_171488_(2.0F, 4.0F, -7.0F, 2.0F, 2.0F, 0.0F, new CubeDeformation(0.3F))
						.m_171514_(42, 16)
						.m_171488_(-5.0F, -4.0F, -7.0F, 2.0F, 0.0F, 4.0F, new CubeDeformation(0.3F))
						.m_171514_(42, 16)
						.m_171488_(4.0F, 4.0F, -7.0F, 0.0F, 2.0F, 5.0F, new CubeDeformation(0.3F)),
				PartPose.m_171419_(0.0F, 4.0F, 5.0F));
		// bone4 and bone3 are further flat strips under bone2, turned about z by -0.5236 and
		// -0.6981 so they run at a slant.
		bone2.m_171599_("bone4",
				CubeListBuilder.m_171558_()
						.m_171514_(42, 16)
						.m_171488_(-2.0F, -0.5F, 0.0F, 2.0F, 5.0F, 0.0F, new CubeDeformation(0.3F)),
				PartPose.m_171423_(-3.0F, -3.5F, -3.0F, 0.0F, 0.0F, -0.5236F));
		bone2.m_171599_("bone3",
				CubeListBuilder.m_171558_()
						.m_171514_(41, 16)
						.m_171488_(-2.25F, 0.0F, 0.0F, 2.0F, 11.0F, 0.0F, new CubeDeformation(0.3F)),
				PartPose.m_171423_(-3.0F, -4.0F, -7.0F, 0.0F, 0.0F, -0.6981F));
		// bone9 sits at (-2,2,8.75) and is rotated -0.5236 about z, so the three sections nested
		// below it (bone6, bone8, bone7) all tilt together.
		PartDefinition bone9 = body.m_171599_("bone9",
				CubeListBuilder.m_171558_()
						.m_171514_(24, 0)
						.m_171481_(-1.0F, -9.4F, -1.0F, 2.0F, 1.0F, 2.0F),
				PartPose.m_171423_(-2.0F, 2.0F, 8.75F, 0.0F, 0.0F, -0.5236F));
		// Each section pairs an unrotated base cube with three copies spun about y. Each copy's
		// pivot plus its cube origin lands on the base's vertical span: for bone6, pivot 2.5 plus
		// -0.5..0.5 gives y 2..3.
		PartDefinition bone6 = bone9.m_171599_("bone6",
				CubeListBuilder.m_171558_()
						.m_171514_(0, 0)
						.m_171488_(-1.0F, 2.0F, -3.0F, 2.0F, 1.0F, 6.0F, new CubeDeformation(0.42F)),
				PartPose.m_171419_(0.0F, -10.0F, 0.0F));
		bone6.m_171599_("cube_r1",
				CubeListBuilder.m_171558_()
						.m_171514_(0, 0)
						.m_171488_(-1.0F, -0.5F, -3.0F, 2.0F, 1.0F, 6.0F, new CubeDeformation(0.42F)),
				PartPose.m_171423_(0.0F, 2.5F, 0.0F, 0.0F, 2.3562F, 0.0F));
		bone6.m_171599_("cube_r2",
				CubeListBuilder.m_171558_()
						.m_171514_(0, 0)
						.m_171488_(-1.0F, -0.5F, -3.0F, 2.0F, 1.0F, 6.0F, new CubeDeformation(0.42F)),
				PartPose.m_171423_(0.0F, 2.5F, 0.0F, 0.0F, 1.5708F, 0.0F));
		bone6.m_171599_("cube_r3",
				CubeListBuilder.m_171558_()
						.m_171514_(0, 0)
						.m_171488_(-1.0F, -0.5F, -3.0F, 2.0F, 1.0F, 6.0F, new CubeDeformation(0.42F)),
				PartPose.m_171423_(0.0F, 2.5F, 0.0F, 0.0F, 0.7854F, 0.0F));
		// The bone8 copies span 10.5 - 4.5 to 10.5 + 0.5, which is y 6..11, the same as the base;
		// the four y turns (0, ±0.7854, 1.5708) are made about the cube centre at x 0, z 0.
		PartDefinition bone8 = bone9.m_171599_("bone8",
				CubeListBuilder.m_171558_()
						.m_171514_(6, 1)
						.m_171488_(-2.0F, 6.0F, -5.0F, 4.0F, 5.0F, 10.0F, new CubeDeformation(0.12F)),
				PartPose.m_171419_(0.0F, -12.5F, 0.0F));
		bone8.m_171599_("cube_r4",
				CubeListBuilder.m_171558_()
						.m_171514_(6, 1)
						.m_171488_(-2.0F, -4.5F, -5.0F, 4.0F, 5.0F, 10.0F, new CubeDeformation(0.12F)),
				PartPose.m_171423_(0.0F, 10.5F, 0.0F, 0.0F, -0.7854F, 0.0F));
		bone8.m_171599_("cube_r5",
				CubeListBuilder.m_171558_()
						.m_171514_(6, 1)
						.m_171488_(-2.0F, -4.5F, -5.0F, 4.0F, 5.0F, 10.0F, new CubeDeformation(0.12F)),
				PartPose.m_171423_(0.0F, 10.5F, 0.0F, 0.0F, 1.5708F, 0.0F));
		bone8.m_171599_("cube_r6",
				CubeListBuilder.m_171558_()
						.m_171514_(6, 1)
						.m_171488_(-2.0F, -4.5F, -5.0F, 4.0F, 5.0F, 10.0F, new CubeDeformation(0.12F)),
				PartPose.m_171423_(0.0F, 10.5F, 0.0F, 0.0F, 0.7854F, 0.0F));
		// bone7 is the widest section at 6×9×14 and is shrunk by a -0.17 deformation; its copies
		// span y 2..11 like the base and use texture offsets 0,38 and 8,16.
		PartDefinition bone7 = bone9.m_171599_("bone7",
				CubeListBuilder.m_171558_()
						.m_171514_(14, 16)
						.m_171488_(-3.0F, 2.0F, -7.0F, 6.0F, 9.0F, 14.0F, new CubeDeformation(-0.17F)),
				PartPose.m_171419_(0.0F, -3.6F, 0.0F));
		bone7.m_171599_("cube_r7",
				CubeListBuilder.m_171558_()
						.m_171514_(0, 38)
						.m_171488_(-3.0F, -8.5F, -7.0F, 6.0F, 9.0F, 14.0F, new CubeDeformation(-0.17F)),
				PartPose.m_171423_(0.0F, 10.5F, 0.0F, 0.0F, 0.7854F, 0.0F));
		bone7.m_171599_("cube_r8",
				CubeListBuilder.m_171558_()
						.m_171514_(8, 16)
						.m_171488_(-3.0F, -8.5F, -7.0F, 6.0F, 9.0F, 14.0F, new CubeDeformation(-0.17F)),
				PartPose.m_171423_(0.0F, 10.5F, 0.0F, 0.0F, -1.5708F, 0.0F));
		bone7.m_171599_("cube_r9",
				CubeListBuilder.m_171558_()
						.m_171514_(0, 38)
						.m_171488_(-3.0F, -8.5F, -7.0F, 6.0F, 9.0F, 14.0F, new CubeDeformation(-0.17F)),
				PartPose.m_171423_(0.0F, 10.5F, 0.0F, 0.0F, -0.7854F, 0.0F));
		// The texture offsets above, up to 42,16 and 0,38, are laid out against this 64×64 size.
		return LayerDefinition.m_171565_(mesh, 64, 64);
	}

}
