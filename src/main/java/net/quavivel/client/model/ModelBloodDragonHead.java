/*
 * Builds and poses a segmented dragon-head model. createBodyLayer declares a head with jaw, teeth,
 * a flair of flat cubes, two seven-link horn chains and two six-link whisker chains, plus a
 * separate spine cube and eye plates, on a 128 by 128 texture. The constructor walks that part
 * tree by the same name strings and keeps each chain as an array indexed outward from the head.
 * m_6973_ sets the jaw from the entity's tick count and sets spine and outer-chain fields from
 * ageInTicks, and the render methods draw everything, only the eyes, or the spine at a shifted
 * spot.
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
import net.quavivel.entity.EntityBloodDragon;

/**
 * Client-side model for the Blood Dragon head.
 */
public class ModelBloodDragonHead extends EntityModel<EntityBloodDragon.EC> {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("quavivel", "blood_dragon"), "main");
	private final ModelPart head;
	private final ModelPart jaw;
	private final ModelPart teethUpper;
	private final ModelPart teethLower;
	private final ModelPart eyes;
	private final ModelPart spine;
	/**
	 * Array lengths of 7 and 6 must match the link counts built by addHornChain and
	 * addWhiskerChain and walked in the constructor, or lookups past the last link will fail.
	 */
	private final ModelPart[] hornRight = new ModelPart[7];
	private final ModelPart[] hornLeft = new ModelPart[7];
	private final ModelPart[] whiskerLeft = new ModelPart[6];
	private final ModelPart[] whiskerRight = new ModelPart[6];

	/**
	 * Each chain link is resolved from its predecessor rather than from head, because the chain
	 * builders nest every link inside the previous one.
	 */
	public ModelBloodDragonHead(ModelPart root) {
		this.head = root.m_171324_("head");
		this.jaw = this.head.m_171324_("jaw");
		this.teethUpper = this.head.m_171324_("teethUpper");
		this.teethLower = this.jaw.m_171324_("teethLower");
		this.eyes = root.m_171324_("eyes");
		this.spine = root.m_171324_("spine");
		this.hornRight[0] = this.head.m_171324_("hornRight0");
		this.hornLeft[0] = this.head.m_171324_("hornLeft0");

		for (int i = 1; i < 7; i++) {
			this.hornRight[i] = this.hornRight[i - 1].m_171324_("hornRight" + i);
			this.hornLeft[i] = this.hornLeft[i - 1].m_171324_("hornLeft" + i);
		}

		this.whiskerLeft[0] = this.head.m_171324_("whiskerLeft0");
		this.whiskerRight[0] = this.head.m_171324_("whiskerRight0");

		for (int i = 1; i < 6; i++) {
			this.whiskerLeft[i] = this.whiskerLeft[i - 1].m_171324_("whiskerLeft" + i);
			this.whiskerRight[i] = this.whiskerRight[i - 1].m_171324_("whiskerRight" + i);
		}
	}

	public static LayerDefinition createBodyLayer() {
		final MeshDefinition mesh = new MeshDefinition();
		final PartDefinition root = mesh.m_171576_();

		// The two 4 by 4 by 6 cubes start at x 2 and x -6, so being 4 wide they sit symmetrically
		// at 2..6 and -6..-2.
		final PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_()
			.m_171514_(64, 0).m_171488_(-6F, -1F, -26F, 12, 5, 16, new CubeDeformation(1F))
			.m_171514_(0, 0).m_171488_(-8F, -8F, -11F, 16, 16, 16, new CubeDeformation(1F))
			.m_171514_(32, 32).m_171480_().m_171481_(2F, -3F, -28F, 4, 4, 6).m_171555_(false)
			.m_171514_(32, 32).m_171481_(-6F, -3F, -28F, 4, 4, 6),
			PartPose.f_171404_);

		head.m_171599_("teethUpper", CubeListBuilder.m_171558_()
			.m_171514_(0, 52).m_171488_(-6F, 5.5F, -26F, 12, 3, 16, new CubeDeformation(0.5F)),
			PartPose.m_171419_(0F, -0.5F, 0F));

		// flair carries no cubes itself; it is a pivot at (0, -9, -12) for three zero-thickness
		// plates, two of them mirrored at x 9 and -9 with opposite 0.7854 y angles.
		final PartDefinition flair = head.m_171599_("flair", CubeListBuilder.m_171558_(), PartPose.m_171419_(0F, -9F, -12F));
		flair.m_171599_("bone", CubeListBuilder.m_171558_()
			.m_171514_(0, 52).m_171481_(0F, -8F, 0F, 10, 16, 0)
			.m_171514_(0, 52).m_171481_(-2F, -12F, 2F, 10, 16, 0),
			PartPose.m_171423_(9F, 9F, 0F, 0F, -0.7854F, 0F));
		flair.m_171599_("bone2", CubeListBuilder.m_171558_()
			.m_171514_(0, 52).m_171480_().m_171481_(-10F, -8F, 0F, 10, 16, 0)
			.m_171514_(0, 52).m_171480_().m_171481_(-8F, -12F, 2F, 10, 16, 0).m_171555_(false),
			PartPose.m_171423_(-9F, 9F, 0F, 0F, 0.7854F, 0F));
		flair.m_171599_("bone3", CubeListBuilder.m_171558_()
			.m_171514_(84, 42).m_171481_(-8F, -10F, 0F, 16, 10, 0),
			PartPose.m_171430_(-0.8727F, 0F, 0F));

		// m_6973_ overwrites the jaw's f_104203_ on every call with either 0.7854, the value set
		// here, or 0.5236.
		final PartDefinition jaw = head.m_171599_("jaw", CubeListBuilder.m_171558_()
			.m_171514_(64, 22).m_171488_(-6F, 0F, -16.75F, 12, 4, 16, new CubeDeformation(1F)),
			PartPose.m_171423_(0F, 4F, -9F, 0.7854F, 0F, 0F));
		jaw.m_171599_("teethLower", CubeListBuilder.m_171558_()
			.m_171514_(42, 42).m_171488_(-6F, -3F, -16.75F, 12, 2, 16, new CubeDeformation(0.5F)),
			PartPose.f_171404_);

		// Horns start at x -6 and 6 with opposite base angles of 0.5236; the flip flag is set for
		// the positive-x side of both horns and whiskers.
		addHornChain(head, "hornRight", -6F, -9F, -0.5236F, false);
		addHornChain(head, "hornLeft", 6F, -8.5F, 0.5236F, true);
		addWhiskerChain(head, "whiskerLeft", 6F, 1.0472F, -0.1745F, true);
		addWhiskerChain(head, "whiskerRight", -6F, -1.0472F, 0.1745F, false);

		// spine and eyes hang from root, not head, so they draw separately and the head's pose
		// does not carry them.
		root.m_171599_("spine", CubeListBuilder.m_171558_()
			.m_171514_(0, 32).m_171488_(-5F, -5F, 0F, 10, 10, 10, new CubeDeformation(3F)),
			PartPose.m_171419_(0F, 0F, 7F));

		root.m_171599_("eyes", CubeListBuilder.m_171558_()
			.m_171514_(18, 20).m_171481_(-6.6F, -4.4F, -12.15F, 3, 2, 0)
			.m_171514_(18, 20).m_171480_().m_171481_(3.6F, -4.4F, -12.15F, 3, 2, 0).m_171555_(false),
			PartPose.f_171404_);

		return LayerDefinition.m_171565_(mesh, 128, 128);
	}

	private static void addHornChain(PartDefinition head, String name, float x, float y, float bone0Y, boolean flip) {
		// wid holds per-link CubeDeformation amounts falling from 1 to -0.8, so each link is drawn
		// smaller than the last; off[0] is unused because link 0 is placed explicitly at z -13.
		final float[] wid = new float[] { 1F, 0.7F, 0.4F, 0.1F, -0.2F, -0.5F, -0.8F };
		final float[] off = new float[] { 0F, 7F, 7F, 6.5F, 6F, 5.5F, 5F };
		final float xAng = 0.0873F;
		PartDefinition cube = head.m_171599_(name + 0, hornBox(wid[0], flip), PartPose.m_171423_(x, y, -13F, xAng, bone0Y, 0F));
		// yAng never changes, so every link after the first bends by the same 0.0873, negated when
		// flip is set so the two horns curve mirror-wise.
		float yAng = 0.0873F;
		for (int i = 1; i < 7; i++) {
			// Each link is nested in the previous one at off[i] along z, for example link 3 sits
			// 6.5 from link 2's pivot.
			cube = cube.m_171599_(name + i, hornBox(wid[i], flip), PartPose.m_171423_(0F, 0F, off[i], xAng, flip ? -yAng : yAng, 0F));
		}
	}

	private static CubeListBuilder hornBox(float deformation, boolean flip) {
		// When flip is set the box is bracketed by the same pair of extra calls used on several
		// cubes in createBodyLayer.
		CubeListBuilder builder = CubeListBuilder.m_171558_().m_171514_(0, 0);
		if (flip) builder = builder.m_171480_();
		builder = builder.m_171488_(-1F, -2F, 0F, 2, 4, 6, new CubeDeformation(deformation));
		return flip ? builder.m_171555_(false) : builder;
	}

	private static void addWhiskerChain(PartDefinition head, String name, float x, float bone0Y, float chainY, boolean flip) {
		final float[] wid = new float[] { 0.8F, 0.6F, 0.4F, 0.2F, 0F, -0.2F };
		final float xAng = -0.0873F;
		// Whisker link 0 sits at (x, -1, -24), and each later link is placed 6 along z, equal to
		// the 6-deep box, so unbent links meet end to end.
		PartDefinition cube = head.m_171599_(name + 0, whiskerBox(wid[0], flip), PartPose.m_171423_(x, -1F, -24F, 0F, bone0Y, 0F));
		for (int i = 1; i < 6; i++) {
			cube = cube.m_171599_(name + i, whiskerBox(wid[i], flip), PartPose.m_171423_(0F, 0F, 6F, xAng, chainY, 0F));
		}
	}

	private static CubeListBuilder whiskerBox(float deformation, boolean flip) {
		CubeListBuilder builder = CubeListBuilder.m_171558_().m_171514_(0, 0);
		if (flip) builder = builder.m_171480_();
		builder = builder.m_171488_(-1F, -1F, 0F, 2, 2, 6, new CubeDeformation(deformation));
		return flip ? builder.m_171555_(false) : builder;
	}

	/**
	 * Visibility fields live on the part objects held by this model, so a value set here stays
	 * until set again.
	 */
	public void setTeethAndEyesVisible(boolean visible) {
		this.setTeethVisible(visible);
		this.setEyesVisible(visible);
	}

	public void setTeethVisible(boolean visible) {
		this.teethUpper.f_104207_ = visible;
		this.teethLower.f_104207_ = visible;
	}

	public void setEyesVisible(boolean visible) {
		this.eyes.f_104207_ = visible;
	}

	@Override
	public void m_6973_(EntityBloodDragon.EC entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		// The head fields are zeroed on every call so no value from an earlier call carries over.
		this.head.f_104203_ = 0F;
		this.head.f_104204_ = 0F;
		this.head.f_104205_ = 0F;
		// Worked example: getTicksAlive() of 10 or less gives 0.7854, 11 or more gives 0.5236.
		this.jaw.f_104203_ = entity.getTicksAlive() > 10 ? 0.5236F : 0.7854F;
		this.spine.f_104205_ = ageInTicks * 1.5708F;

		// Links 0 and 1 keep their built pose; from index 2 the value grows with ageInTicks, e.g.
		// ageInTicks 10 and i 2 gives 0.3141 * 11 = 3.4551 on the left and -0.2618 * 12 = -3.1416
		// on the right.
		for (int i = 2; i < this.hornLeft.length; i++) {
			this.hornLeft[i].f_104205_ = 0.3141F * (ageInTicks + i - 1);
			this.hornRight[i].f_104205_ = -0.2618F * (ageInTicks + i);
		}

		// Same scheme as the horns with the two factors swapped between sides.
		for (int i = 2; i < this.whiskerLeft.length; i++) {
			this.whiskerLeft[i].f_104205_ = 0.2618F * (ageInTicks + i - 1);
			this.whiskerRight[i].f_104205_ = -0.3141F * (ageInTicks + i);
		}
	}

	@Override
	public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		// eyes are drawn after head and spine as their own root part, with the same colour and
		// light as the rest.
		this.head.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
		this.spine.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
		this.eyes.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
	}

	public void renderEyesOnly(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		this.eyes.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
	}

	public void renderSpineSegment(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		// The spine's f_104202_ is saved, set to -7 for this draw and put back afterwards so later
		// full renders use the built value.
		final float origZ = this.spine.f_104202_;
		this.spine.f_104202_ = -7F;
		this.spine.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
		this.spine.f_104202_ = origZ;
	}
}
