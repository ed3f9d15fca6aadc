/*
 * Builds and poses a humanoid model with two jointed, multi-bone wings and a chest piece.
 * createBodyLayer defines the part tree, and the constructor fetches the wing parts into fields
 * and two 14-slot bone arrays using the names given there. A caller can copy an owner's pose with
 * copyOwnerPose and set visibility and wing angles with setupShikigamiAnimation, which reveals
 * bones by index over the first 100 ticks and then swings the wings. m_7695_ passes the render
 * arguments to m_104306_ of each inherited part whose f_104207_ flag is set, and to f_102810_ in
 * every case.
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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public class ModelPaperWings<T extends LivingEntity> extends HumanoidModel<T> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("quavivel", "paper_wings"), "main");

	/**
	 * Field initializers run after super(modelPart) returns and before the constructor body; these
	 * names must match the children added under "body" in createBodyLayer.
	 */
	private final ModelPart rightWing = this.f_102810_.m_171324_("rightWing");
	private final ModelPart leftWing = this.f_102810_.m_171324_("leftWing");
	private final ModelPart chest = this.f_102810_.m_171324_("chest");
	/**
	 * setupShikigamiAnimation rewrites the angle fields of both second joints on every call, in
	 * both phases.
	 */
	private final ModelPart rightJoint2;
	private final ModelPart leftJoint2;
	/**
	 * Index i holds bone i: 0–4 hang from the first joint and 5–13 from the second, so revealing
	 * in index order shows the first-joint bones before the second-joint ones.
	 */
	private final ModelPart[] rightBone;
	private final ModelPart[] leftBone;

	public ModelPaperWings(final ModelPart modelPart) {
		super(modelPart);
		// The first joints serve only as lookup parents for their bones and second joint, so they
		// stay local.
		final var modelRightJoint1 = this.rightWing.m_171324_("rightJoint1");
		this.rightJoint2 = modelRightJoint1.m_171324_("rightJoint2");

		final var modelLeftJoint1 = this.leftWing.m_171324_("leftJoint1");
		this.leftJoint2 = modelLeftJoint1.m_171324_("leftJoint2");
		// The size 14 must equal the bone count per side in createBodyLayer;
		// setupShikigamiAnimation uses the array length as its reveal step count.
		this.rightBone = new ModelPart[14];
		this.leftBone = new ModelPart[14];
		// Each bone name must be looked up on the same parent it was added to in createBodyLayer:
		// bones 0–4 on the first joint, 5–13 on the second.
		for (int i = 0; i < 5; ++i) {
			this.rightBone[i] = modelRightJoint1.m_171324_("rightBone" + i);
			this.leftBone[i] = modelLeftJoint1.m_171324_("leftBone" + i);
		}
		for (int i = 5; i < 14; ++i) {
			this.rightBone[i] = this.rightJoint2.m_171324_("rightBone" + i);
			this.leftBone[i] = this.leftJoint2.m_171324_("leftBone" + i);
		}
	}

	/**
	 * Puts head, hat, arms and legs on the root, and a cube-less "body" part that holds both wings
	 * and the chest. Each wing is wing, then joint1 carrying bones 0–4 and joint2, which carries
	 * bones 5–13. The left side repeats the right with x positions negated, the joints' second and
	 * third pose angles sign-flipped, and mirror set: right bone0 spans x -4.4622 to 1.5378 (width
	 * 6), left bone0 spans -1.5378 to 4.4622.
	 */
	public static LayerDefinition createBodyLayer() {
		final var meshDefinition = new MeshDefinition();
		final var partDefinition = meshDefinition.m_171576_();

		CubeListBuilder cubeListBuilder;
		PartDefinition modelPart, body, leftJoint1, rightJoint1;

		/* head */
		cubeListBuilder = cubes(
				/* head */
				box(4, 0, -4.0f, -8.0f, -4.0f, 4.0f, 8.0f, 8.0f, 0.25f, false),
				/* mirrored half */
				box(100, 2, 0.0f, -8.0f, -4.0f, 4.0f, 8.0f, 8.0f, 0.25f, true));
		partDefinition.m_171599_("head", cubeListBuilder, PartPose.f_171404_);

		cubeListBuilder = cubes(
				/* hat */
				box(95, 0, -4.0f, -8.0f, -4.0f, 8.0f, 8.0f, 8.0f, 0.3f, false));
		partDefinition.m_171599_("hat", cubeListBuilder, PartPose.f_171404_);

		/* body */
		body = partDefinition.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);

		/* wings */
		modelPart = body.m_171599_(
				"rightWing", CubeListBuilder.m_171558_(),
				PartPose.m_171419_(-3.84f, 0.1435f, 1.6884f));
		rightJoint1 = modelPart.m_171599_(
				"rightJoint1", CubeListBuilder.m_171558_(),
				PartPose.m_171430_(0.0f, -1.0472f, 0.5236f));

		// Bones 0–4 share one origin and pose; their depth grows from 4 to 20 in steps of 4 while
		// the deformation value falls from 0 to -1.2, giving nested copies of increasing length
		// along z.
		cubeListBuilder = cubes(
				/* bone-0 */
				box(0, 20, -4.4622f, -7.6435f, -8.7273f, 6.0f, 12.0f, 4.0f, 0.0f, false));
		rightJoint1.m_171599_("rightBone0", cubeListBuilder, PartPose.m_171419_(4.5282f, 7.5f, 8.1154f));

		cubeListBuilder = cubes(
				/* bone-1 */
				box(3, 5, -4.4622f, -7.6435f, -8.7273f, 6.0f, 12.0f, 8.0f, -0.2f, false));
		rightJoint1.m_171599_("rightBone1", cubeListBuilder, PartPose.m_171419_(4.5282f, 7.5f, 8.1154f));

		cubeListBuilder = cubes(
				/* bone-2 */
				box(2, 19, -4.4622f, -7.6435f, -8.7273f, 6.0f, 12.0f, 12.0f, -0.4f, false));
		rightJoint1.m_171599_("rightBone2", cubeListBuilder, PartPose.m_171419_(4.5282f, 7.5f, 8.1154f));

		cubeListBuilder = cubes(
				/* bone-3 */
				box(13, 0, -4.4622f, -7.6435f, -8.7273f, 6.0f, 12.0f, 16.0f, -0.7f, false));
		rightJoint1.m_171599_("rightBone3", cubeListBuilder, PartPose.m_171419_(4.5282f, 7.5f, 8.1154f));

		cubeListBuilder = cubes(
				/* bone-4 */
				box(71, 0, -4.4622f, -7.6435f, -8.7273f, 6.0f, 12.0f, 20.0f, -1.2f, false));
		rightJoint1.m_171599_("rightBone4", cubeListBuilder, PartPose.m_171419_(4.5282f, 7.5f, 8.1154f));

		// rightJoint1 is reused to hold the second joint, so every bone added below attaches to
		// rightJoint2, not to the first joint.
		rightJoint1 = rightJoint1.m_171599_(
				"rightJoint2", CubeListBuilder.m_171558_(),
				PartPose.m_171423_(2.959f, 4.9778f, 14.9858f, -1.0472f, -0.7854f, 0.0f));

		cubeListBuilder = cubes(
				/* bone-5 */
				box(27, 25, -3.434f, -5.1998f, 0.2895f, 4.0f, 11.0f, 8.0f, 0.0f, false));
		rightJoint1.m_171599_("rightBone5", cubeListBuilder, PartPose.m_171419_(1.5897f, 0.6998f, 0.1128f));

		cubeListBuilder = cubes(
				/* bone-6 */
				box(63, 0, -3.434f, -5.1998f, 0.2895f, 4.0f, 11.0f, 12.0f, -0.15f, false));
		rightJoint1.m_171599_("rightBone6", cubeListBuilder, PartPose.m_171419_(1.5897f, 0.6998f, 0.1128f));

		cubeListBuilder = cubes(
				/* bone-7 */
				box(47, 6, -3.434f, -5.1998f, 0.2895f, 4.0f, 11.0f, 16.0f, -0.3f, false));
		rightJoint1.m_171599_("rightBone7", cubeListBuilder, PartPose.m_171419_(1.5897f, 0.6998f, 0.1128f));

		cubeListBuilder = cubes(
				/* bone-8 */
				box(7, 0, -3.434f, -5.1998f, 0.2895f, 4.0f, 11.0f, 20.0f, -0.45f, false));
		rightJoint1.m_171599_("rightBone8", cubeListBuilder, PartPose.m_171419_(1.5897f, 0.6998f, 0.1128f));

		cubeListBuilder = cubes(
				/* bone-9 */
				box(72, 7, -3.434f, -5.1998f, 0.2895f, 4.0f, 11.0f, 24.0f, -0.6f, false));
		// From bone 9 onward each bone also gets a first pose angle that grows more negative by
		// 0.0349 per bone, from -0.0349 at bone 9 to -0.1745 at bone 13.
		rightJoint1.m_171599_("rightBone9", cubeListBuilder, PartPose.m_171423_(1.5897f, 0.6998f, 0.1128f, -0.0349f, 0.0f, 0.0f));

		cubeListBuilder = cubes(
				/* bone-10 */
				box(1, 1, -2.434f, -4.1998f, 1.2895f, 3.0f, 9.0f, 27.0f, 0.0f, false));
		rightJoint1.m_171599_("rightBone10", cubeListBuilder, PartPose.m_171423_(1.0897f, 1.1998f, 0.1128f, -0.0698f, 0.0f, 0.0f));

		cubeListBuilder = cubes(
				/* bone-11 */
				box(64, 4, -0.434f, -2.1998f, 1.2895f, 2.0f, 7.0f, 30.0f, 0.0f, false));
		rightJoint1.m_171599_("rightBone11", cubeListBuilder, PartPose.m_171423_(-0.4103f, 0.6998f, 0.1128f, -0.1047f, 0.0f, 0.0f));

		cubeListBuilder = cubes(
				/* bone-12 */
				box(26, 3, -0.434f, -1.1998f, 1.2895f, 1.0f, 5.0f, 32.0f, 0.0f, false));
		rightJoint1.m_171599_("rightBone12", cubeListBuilder, PartPose.m_171423_(0.0897f, 1.1998f, 0.1128f, -0.1396f, 0.0f, 0.0f));

		cubeListBuilder = cubes(
				/* bone-13 */
				box(0, -34, -0.434f, 0.8002f, 1.2895f, 0.0f, 3.0f, 34.0f, 0.0f, false));
		rightJoint1.m_171599_("rightBone13", cubeListBuilder, PartPose.m_171423_(0.5897f, 0.6998f, 0.6128f, -0.1745f, 0.0f, 0.0f));

		// The left wing follows the same steps as the right; its bone boxes all pass mirror as
		// true.
		modelPart = body.m_171599_(
				"leftWing", CubeListBuilder.m_171558_(),
				PartPose.m_171419_(3.84f, 0.1435f, 1.6884f));
		leftJoint1 = modelPart.m_171599_(
				"leftJoint1", CubeListBuilder.m_171558_(),
				PartPose.m_171430_(0.0f, 1.0472f, -0.5236f));

		cubeListBuilder = cubes(
				/* bone-0 */
				box(0, 20, -1.5378f, -7.6435f, -8.7273f, 6.0f, 12.0f, 4.0f, 0.0f, true));
		leftJoint1.m_171599_("leftBone0", cubeListBuilder, PartPose.m_171419_(-4.5282f, 7.5f, 8.1154f));

		cubeListBuilder = cubes(
				/* bone-1 */
				box(3, 5, -1.5378f, -7.6435f, -8.7273f, 6.0f, 12.0f, 8.0f, -0.2f, true));
		leftJoint1.m_171599_("leftBone1", cubeListBuilder, PartPose.m_171419_(-4.5282f, 7.5f, 8.1154f));

		cubeListBuilder = cubes(
				/* bone-2 */
				box(2, 19, -1.5378f, -7.6435f, -8.7273f, 6.0f, 12.0f, 12.0f, -0.4f, true));
		leftJoint1.m_171599_("leftBone2", cubeListBuilder, PartPose.m_171419_(-4.5282f, 7.5f, 8.1154f));

		cubeListBuilder = cubes(
				/* bone-3 */
				box(13, 0, -1.5378f, -7.6435f, -8.7273f, 6.0f, 12.0f, 16.0f, -0.7f, true));
		leftJoint1.m_171599_("leftBone3", cubeListBuilder, PartPose.m_171419_(-4.5282f, 7.5f, 8.1154f));

		cubeListBuilder = cubes(
				/* bone-4 */
				box(71, 0, -1.5378f, -7.6435f, -8.7273f, 6.0f, 12.0f, 20.0f, -1.2f, true));
		leftJoint1.m_171599_("leftBone4", cubeListBuilder, PartPose.m_171419_(-4.5282f, 7.5f, 8.1154f));

		// Same reuse as on the right: the remaining left bones attach to leftJoint2.
		leftJoint1 = leftJoint1.m_171599_(
				"leftJoint2", CubeListBuilder.m_171558_(),
				PartPose.m_171423_(-2.959f, 4.9778f, 14.9858f, -1.0472f, 0.7854f, 0.0f));

		cubeListBuilder = cubes(
				/* bone-5 */
				box(27, 25, -0.566f, -5.1998f, 0.2895f, 4.0f, 11.0f, 8.0f, 0.0f, true));
		leftJoint1.m_171599_("leftBone5", cubeListBuilder, PartPose.m_171419_(-1.5897f, 0.6998f, 0.1128f));

		cubeListBuilder = cubes(
				/* bone-6 */
				box(63, 0, -0.566f, -5.1998f, 0.2895f, 4.0f, 11.0f, 12.0f, -0.15f, true));
		leftJoint1.m_171599_("leftBone6", cubeListBuilder, PartPose.m_171419_(-1.5897f, 0.6998f, 0.1128f));

		cubeListBuilder = cubes(
				/* bone-7 */
				box(47, 6, -0.566f, -5.1998f, 0.2895f, 4.0f, 11.0f, 16.0f, -0.3f, true));
		leftJoint1.m_171599_("leftBone7", cubeListBuilder, PartPose.m_171419_(-1.5897f, 0.6998f, 0.1128f));

		cubeListBuilder = cubes(
				/* bone-8 */
				box(7, 0, -0.566f, -5.1998f, 0.2895f, 4.0f, 11.0f, 20.0f, -0.45f, true));
		leftJoint1.m_171599_("leftBone8", cubeListBuilder, PartPose.m_171419_(-1.5897f, 0.6998f, 0.1128f));

		cubeListBuilder = cubes(
				/* bone-9 */
				box(72, 7, -0.566f, -5.1998f, 0.2895f, 4.0f, 11.0f, 24.0f, -0.6f, true));
		leftJoint1.m_171599_("leftBone9", cubeListBuilder, PartPose.m_171423_(-1.5897f, 0.6998f, 0.1128f, -0.0349f, 0.0f, 0.0f));

		cubeListBuilder = cubes(
				/* bone-10 */
				box(1, 1, -0.566f, -4.1998f, 1.2895f, 3.0f, 9.0f, 27.0f, 0.0f, true));
		leftJoint1.m_171599_("leftBone10", cubeListBuilder, PartPose.m_171423_(-1.0897f, 1.1998f, 0.1128f, -0.0698f, 0.0f, 0.0f));

		cubeListBuilder = cubes(
				/* bone-11 */
				box(64, 4, -1.566f, -2.1998f, 1.2895f, 2.0f, 7.0f, 30.0f, 0.0f, true));
		leftJoint1.m_171599_("leftBone11", cubeListBuilder, PartPose.m_171423_(0.4103f, 0.6998f, 0.1128f, -0.1047f, 0.0f, 0.0f));

		cubeListBuilder = cubes(
				/* bone-12 */
				box(26, 3, -0.566f, -1.1998f, 1.2895f, 1.0f, 5.0f, 32.0f, 0.0f, true));
		leftJoint1.m_171599_("leftBone12", cubeListBuilder, PartPose.m_171423_(-0.0897f, 1.1998f, 0.1128f, -0.1396f, 0.0f, 0.0f));

		cubeListBuilder = cubes(
				/* bone-13 */
				box(0, -34, 0.434f, 0.8002f, 1.2895f, 0.0f, 3.0f, 34.0f, 0.0f, true));
		leftJoint1.m_171599_("leftBone13", cubeListBuilder, PartPose.m_171423_(-0.5897f, 0.6998f, 0.6128f, -0.1745f, 0.0f, 0.0f));

		/* chest */
		cubeListBuilder = cubes(
				/* chest */
				box(52, 0, -4.0f, 0f, -2.0f, 4.0f, 12.0f, 4.0f, 0.25f, false),
				/* mirrored half */
				box(108, 13, 0f, 0f, -2.0f, 4.0f, 12.0f, 4.0f, 0.25f, true));
		// The chest sits under body beside the wings, which is why the constructor fetches it from
		// f_102810_; like the head it is a full box plus a mirrored half box.
		body.m_171599_("chest", cubeListBuilder, PartPose.f_171404_);

		/* right-arm */
		cubeListBuilder = cubes(
				/* right-arm */
				box(22, 9, -3.0f, -2.0f, -2.0f, 4.0f, 12.0f, 4.0f, 0.25f, false));
		partDefinition.m_171599_("right_arm", cubeListBuilder, PartPose.m_171419_(-5.0F, 2.0F, 0.0F));

		/* left-arm */
		cubeListBuilder = cubes(
				/* left-arm */
				box(31, 19, -1.0f, -2.0f, -2.0f, 4.0f, 12.0f, 4.0f, 0.25f, true));
		partDefinition.m_171599_("left_arm", cubeListBuilder, PartPose.m_171419_(5.0F, 2.0F, 0.0F));

		/* right-leg */
		cubeListBuilder = cubes(
				/* right-leg */
				box(71, 13, -2.1f, 0.0f, -2.0f, 4.0f, 12.0f, 4.0f, 0.25f, false));
		partDefinition.m_171599_("right_leg", cubeListBuilder, PartPose.m_171419_(-1.9F, 12.0F, 0.0F));

		/* left-leg */
		cubeListBuilder = cubes(
				/* left-leg */
				box(105, 13, -1.9f, 0.0f, -2.0f, 4.0f, 12.0f, 4.0f, 0.25f, true));
		partDefinition.m_171599_("left_leg", cubeListBuilder, PartPose.m_171419_(1.9F, 12.0F, 0.0F));

		// The u,v offsets passed to box refer to a texture of 128 by 64.
		return LayerDefinition.m_171565_(meshDefinition, 128, 64);
	}

	/**
	 * Copies state into each of the seven inherited parts from the matching field of modelOwner
	 * through m_104315_; the wing, joint, bone and chest parts are left as they are.
	 */
	public void copyOwnerPose(final HumanoidModel<?> modelOwner) {
		this.f_102808_.m_104315_(modelOwner.f_102808_);
		this.f_102809_.m_104315_(modelOwner.f_102809_);
		this.f_102810_.m_104315_(modelOwner.f_102810_);
		this.f_102811_.m_104315_(modelOwner.f_102811_);
		this.f_102812_.m_104315_(modelOwner.f_102812_);
		this.f_102813_.m_104315_(modelOwner.f_102813_);
		this.f_102814_.m_104315_(modelOwner.f_102814_);
	}

	/**
	 * ticks picks one of two phases split at 100. Up to 100 (ratio at most 1) the inherited limbs
	 * stay visible, the joints and wings return to their layer values and bones appear by index;
	 * above 100 those limbs are hidden, every bone shows and the wings swing with ticks. showChest
	 * matters only in the second phase.
	 */
	public void setupShikigamiAnimation(final float ticks, final boolean showChest) {
		final var ratio = ticks / 100.0f;
		// The ratio test gates the five parts below; f_102809_ is hidden and f_102810_ plus both
		// wings shown whatever ticks is.
		this.f_102808_.f_104207_ = ratio <= 1.0f;
		this.f_102809_.f_104207_ = false;
		this.f_102811_.f_104207_ = ratio <= 1.0f;
		this.f_102812_.f_104207_ = ratio <= 1.0f;
		this.f_102814_.f_104207_ = ratio <= 1.0f;
		this.f_102813_.f_104207_ = ratio <= 1.0f;
		this.f_102810_.f_104207_ = true;
		this.rightWing.f_104207_ = true;
		this.leftWing.f_104207_ = true;
		if (ratio <= 1.0f) {
			// Resets every value the second phase overwrites, so falling back to 100 ticks or
			// fewer zeroes the wing swing and restores the joint2 values from createBodyLayer.
			this.leftWing.f_104204_ = 0.0f;
			this.rightWing.f_104204_ = 0.0f;
			this.rightJoint2.f_104203_ = -1.0472f;
			this.rightJoint2.f_104204_ = -0.7854f;
			this.rightJoint2.f_104205_ = 0.0f;
			this.leftJoint2.f_104203_ = -1.0472f;
			this.leftJoint2.f_104204_ = 0.7854f;
			this.leftJoint2.f_104205_ = 0.0f;
			// Number of the last bone shown: ticks 50 gives ratio 0.5 and 14 × 0.5 = 7, so bones
			// 0–7 (eight) show; ticks 0 shows bone 0 only; ticks 100 gives 14, so all show; ticks
			// -10 gives (int) -1.4 = -1, so none show.
			final var smax = (int) (this.rightBone.length * Math.min(ratio, 1.0f));
			for (int i = 0; i < this.rightBone.length; ++i) {
				// Both wings use the same index limit, so they reveal in step.
				this.rightBone[i].f_104207_ = (i <= smax);
				this.leftBone[i].f_104207_ = (i <= smax);
			}
			this.chest.f_104207_ = true;
		} else {
			for (int i = 0; i < this.rightBone.length; ++i) {
				this.rightBone[i].f_104207_ = true;
				this.leftBone[i].f_104207_ = true;
			}
			// Both joint2 angle pairs follow m_14089_ of (ticks - 3) × 0.3, offset by 0.5236;
			// f_104204_ takes opposite signs left and right, while f_104203_ gets the same value
			// on both sides.
			var angle = Mth.m_14089_((ticks - 3.0f) * 0.3f) * 0.845f;
			this.leftJoint2.f_104204_ = -angle + 0.5236f;
			this.rightJoint2.f_104204_ = angle - 0.5236f;
			angle = Mth.m_14089_((ticks - 3.0f) * 0.3f) * 0.7854f;
			this.leftJoint2.f_104203_ = -0.5236f + angle;
			this.rightJoint2.f_104203_ = -0.5236f + angle;
			// The wing swing uses ticks × 0.3 without the 3-tick shift, so its input differs from
			// the joint input by a fixed 0.9; the wings take opposite signs.
			angle = Mth.m_14089_(ticks * 0.3f) * 0.65f;
			this.leftWing.f_104204_ = -angle;
			this.rightWing.f_104204_ = angle;
			// The first phase always shows the chest; only here does showChest decide.
			this.chest.f_104207_ = showChest;
		}
	}

	@Override
	public void m_7695_(final PoseStack poseStack, final VertexConsumer vertexConsumer, final int packedLight, final int packedOverlay, final float red, final float green, final float blue, final float alpha) {
		// Each inherited limb is drawn only when its f_104207_ flag is set; f_102810_ is drawn
		// without a check, and f_102809_ is never passed to m_104306_ here.
		if (this.f_102808_.f_104207_) {
			this.f_102808_.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		}
		if (this.f_102811_.f_104207_) {
			this.f_102811_.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		}
		if (this.f_102812_.f_104207_) {
			this.f_102812_.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		}
		if (this.f_102813_.f_104207_) {
			this.f_102813_.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		}
		if (this.f_102814_.f_104207_) {
			this.f_102814_.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		}
		this.f_102810_.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
	}

	/**
	 * Turns boxes into one CubeListBuilder, setting each box's u,v offset before adding its cube.
	 * For a mirrored box, m_171480_ is applied just before the cube and m_171555_(false) just
	 * after, keeping the mirror request to that one box. With no boxes the empty builder is
	 * returned.
	 */
	private static CubeListBuilder cubes(final Box... boxes) {
		var builder = CubeListBuilder.m_171558_();
		for (final var box : boxes) {
			builder = builder.m_171514_(box.u, box.v);
			if (box.mirror) {
				builder = builder.m_171480_();
			}
			// The box's inflate value becomes this cube's CubeDeformation.
			builder = builder.m_171488_(box.x, box.y, box.z, box.dx, box.dy, box.dz, new CubeDeformation(box.inflate));
			if (box.mirror) {
				builder = builder.m_171555_(false);
			}
		}
		return builder;
	}

	private static Box box(final int u, final int v, final float x, final float y, final float z, final float dx, final float dy, final float dz, final float inflate, final boolean mirror) {
		return new Box(u, v, x, y, z, dx, dy, dz, inflate, mirror);
	}

	/**
	 * Immutable holder for one cube: texture offset u,v, position x,y,z, size dx,dy,dz,
	 * deformation amount and mirror flag; only box builds it and only cubes reads it.
	 */
	private static final class Box {
		final int u, v;
		final float x, y, z, dx, dy, dz, inflate;
		final boolean mirror;

		Box(final int u, final int v, final float x, final float y, final float z, final float dx, final float dy, final float dz, final float inflate, final boolean mirror) {
			this.u = u;
			this.v = v;
			this.x = x;
			this.y = y;
			this.z = z;
			this.dx = dx;
			this.dy = dy;
			this.dz = dz;
			this.inflate = inflate;
			this.mirror = mirror;
		}
	}
}
