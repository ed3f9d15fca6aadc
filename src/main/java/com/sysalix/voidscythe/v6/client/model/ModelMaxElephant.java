/*
 * Builds and animates a cube-based model of one large body, one head carrying many nested
 * sub-parts, and four legs. createBodyLayer is static and describes the whole part tree on a 256
 * by 256 texture. The constructor receives a root built from that tree and looks up the six
 * top-level parts by the names createBodyLayer gives them, so the two must agree. m_6973_ writes
 * head and leg values from the limb and head inputs onto those six parts. Those values stay on the
 * parts, so whatever m_7695_ draws next shows them.
 */
package com.sysalix.voidscythe.v6.client.model;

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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * EntityModel is used here without a type argument, so m_6973_ receives a plain Entity. The pose
 * it writes depends only on limbSwing, limbSwingAmount, netHeadYaw and headPitch.
 */
public class ModelMaxElephant extends EntityModel {
	/**
	 * Key built from namespace voidscythe, path model_max_elephant and layer name main. As a
	 * public constant it gives other code one shared value to refer to this model's layer.
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
			new ResourceLocation("voidscythe", "model_max_elephant"), "main");
	/**
	 * Receives yaw- and pitch-derived values in m_6973_. Every part created under Head in
	 * createBodyLayer inherits its transform, so the sub-parts mimi2, mimi3, kiba, kiba2, hana,
	 * bone and bone7 all turn with it.
	 */
	public final ModelPart Head;
	/**
	 * m_6973_ never writes to Body, so it keeps the zero offset it is given in createBodyLayer.
	 * Its many child cubes therefore stay fixed relative to the model origin.
	 */
	public final ModelPart Body;
	/**
	 * RL_F, LL_F, RL_B and LL_B are the leg roots that m_6973_ swings. Each owns a fixed block and
	 * a nested chain of segments, so a write to the root moves the whole leg.
	 */
	public final ModelPart RL_F;
	public final ModelPart LL_F;
	public final ModelPart RL_B;
	public final ModelPart LL_B;

	/**
	 * The string keys must match the six top-level names registered in createBodyLayer exactly, or
	 * a part is not found. Only these six are kept in fields. Nested parts such as hana or kiba
	 * are reached only through their parent and get no per-frame values of their own.
	 */
	public ModelMaxElephant(ModelPart root) {
		this.Head = root.m_171324_("Head");
		this.Body = root.m_171324_("Body");
		this.RL_F = root.m_171324_("RL_F");
		this.LL_F = root.m_171324_("LL_F");
		this.RL_B = root.m_171324_("RL_B");
		this.LL_B = root.m_171324_("LL_B");
	}

	/**
	 * Every part is created from its parent's PartDefinition, so the order of statements follows
	 * the tree. A parent must exist before its children are added. Most left and right sub-parts
	 * come in mirror pairs that share a size and texture pair, and differ in the sign of the x
	 * offset and of the last two angles. Any change to one side needs the matching change on the
	 * other.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		// partdefinition is the root of the tree. Only the six parts created directly from it are
		// looked up by the constructor and drawn by m_7695_. Everything else must hang beneath one
		// of them.
		PartDefinition partdefinition = meshdefinition.m_171576_();

		// The head cube spans x from -15 to 15 (start -15 plus width 30), so it is centred on the
		// head's x origin. Along z it runs from -17.7 to 0.3. The head origin itself sits at (0,
		// -19, -13.8) in the model frame.
		PartDefinition Head = partdefinition.m_171599_("Head", CubeListBuilder.m_171558_().m_171514_(0, 77).m_171488_(-15.0F, -10.5F, -17.7F, 30.0F, 23.0F, 18.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, -19.0F, -13.8F));

		// Body_r1 is created from Head despite its name, so it turns with the head rather than
		// staying with Body.
		PartDefinition Body_r1 = Head.m_171599_("Body_r1", CubeListBuilder.m_171558_().m_171514_(63, 37).m_171488_(-16.0F, -1.0F, -9.0F, 30.0F, 17.0F, 20.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(1.0F, -8.7854F, 1.7354F, -0.4102F, 0.0F, 0.0F));

		// mimi2 carries no cubes and acts only as a pivot for its children. Its x offset of -15
		// puts it on the head cube's -x face. mimi3 below uses +15 for the opposite face.
		PartDefinition mimi2 = Head.m_171599_("mimi2", CubeListBuilder.m_171558_(), PartPose.m_171419_(-15.0F, 1.0F, -6.0F));

		// Body_r3 mirrors Body_r2 under mimi3. Here the offset is (-6.8224, -5.421, 1.4341) with
		// angles (0.0873, 0.1745, 0.2182). There it is (6.8224, -5.421, 1.4341) with (0.0873,
		// -0.1745, -0.2182): x and the last two angles change sign, the rest match. Its first cube
		// spans x from -7.6319 to 9.3681, the negated range of Body_r2's first cube.
		PartDefinition Body_r3 = mimi2.m_171599_("Body_r3", CubeListBuilder.m_171558_().m_171514_(172, 193).m_171480_().m_171488_(-7.6319F, -7.9293F, -6.4053F, 17.0F, 15.0F, 3.0F, new CubeDeformation(0.0F)).m_171555_(false).m_171514_(192, 39).m_171480_().m_171488_(-9.6319F, -4.9293F, -6.4053F, 19.0F, 12.0F, 3.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(-6.8224F, -5.421F, 1.4341F, 0.0873F, 0.1745F, 0.2182F));

		// Children of Body_r3 compound four transforms: Head, then mimi2, then Body_r3, then their
		// own. Each has a partner under Body_r2 with the x offset negated, here -17.9949 against
		// 17.9949. The last angle is also negated, -0.0873 against 0.0873.
		PartDefinition Body_r6_r1 = Body_r3.m_171599_("Body_r6_r1", CubeListBuilder.m_171558_().m_171514_(91, 166).m_171480_().m_171488_(3.4022F, -7.852F, -6.4053F, 6.0F, 5.0F, 3.0F, new CubeDeformation(0.02F)).m_171555_(false), PartPose.m_171423_(-17.9949F, -2.6538F, 0.0F, 0.0F, 0.0F, -0.0873F));

		PartDefinition Body_r5_r1 = Body_r3.m_171599_("Body_r5_r1", CubeListBuilder.m_171558_().m_171514_(30, 170).m_171480_().m_171488_(-3.5596F, -7.7313F, -6.4053F, 13.0F, 5.0F, 3.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(-4.8107F, -4.4184F, 0.0F, 0.0F, 0.0F, -0.2182F));

		PartDefinition Body_r4_r1 = Body_r3.m_171599_("Body_r4_r1", CubeListBuilder.m_171558_().m_171514_(208, 0).m_171480_().m_171488_(-0.15F, -8.403F, -6.4053F, 9.0F, 15.0F, 3.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(-2.8338F, -7.7129F, 0.0F, 0.0F, 0.0F, 0.7418F));

		// The 0.02 deformation grows this cube slightly past its stated 5 by 12 by 3 size.
		// Neighbouring cubes in the same group that touch it with 0.0 deformation stay inside its
		// faces.
		PartDefinition Body_r5_r2 = Body_r3.m_171599_("Body_r5_r2", CubeListBuilder.m_171558_().m_171514_(0, 23).m_171480_().m_171488_(-3.0978F, -7.852F, -6.4053F, 5.0F, 12.0F, 3.0F, new CubeDeformation(0.02F)).m_171555_(false), PartPose.m_171423_(-10.9045F, 2.892F, 0.0F, 0.0F, 0.0F, -0.0873F));

		PartDefinition Body_r5_r3 = Body_r3.m_171599_("Body_r5_r3", CubeListBuilder.m_171558_().m_171514_(118, 0).m_171480_().m_171488_(0.957F, -7.6484F, -6.4053F, 4.0F, 5.0F, 3.0F, new CubeDeformation(0.0F)).m_171555_(false).m_171514_(0, 91).m_171480_().m_171488_(-3.043F, -7.6484F, -6.4053F, 6.0F, 1.0F, 3.0F, new CubeDeformation(0.02F)).m_171555_(false), PartPose.m_171423_(-9.4728F, 1.7192F, 0.0F, 0.0F, 0.0F, -0.3054F));

		PartDefinition Body_r5_r4 = Body_r3.m_171599_("Body_r5_r4", CubeListBuilder.m_171558_().m_171514_(0, 91).m_171480_().m_171488_(-2.244F, 0.1053F, -6.4053F, 6.0F, 1.0F, 3.0F, new CubeDeformation(0.02F)).m_171555_(false), PartPose.m_171423_(-11.2424F, -2.551F, 0.0F, 0.0F, 0.0F, -1.1345F));

		// A second segment hangs under mimi2 and pairs with Body_r24 under mimi3. Both use offset
		// magnitudes (6.2145, 6.2962, 1.6589) and first angle -0.0873. The signs of x and of the
		// last two angles are flipped between them.
		PartDefinition Body_r4 = mimi2.m_171599_("Body_r4", CubeListBuilder.m_171558_().m_171514_(172, 193).m_171480_().m_171488_(-7.6319F, -8.2707F, -6.8053F, 17.0F, 15.0F, 3.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(-6.2145F, 6.2962F, 1.6589F, -0.0873F, 0.1745F, -0.2618F));

		PartDefinition Body_r6_r2 = Body_r4.m_171599_("Body_r6_r2", CubeListBuilder.m_171558_().m_171514_(36, 204).m_171480_().m_171488_(-3.2454F, -5.393F, -6.4053F, 5.0F, 19.0F, 3.0F, new CubeDeformation(0.02F)).m_171555_(false), PartPose.m_171423_(-8.7996F, -6.0747F, -0.4344F, 0.0F, 0.0F, -0.2182F));

		// mimi3 is the +x counterpart of mimi2, also cube-less and at the same y and z. Its
		// children use the same texture pairs as mimi2's subtree without the m_171480_ and
		// m_171555_(false) calls around each cube.
		PartDefinition mimi3 = Head.m_171599_("mimi3", CubeListBuilder.m_171558_(), PartPose.m_171419_(15.0F, 1.0F, -6.0F));

		// The first cube starts at x -9.3681 and is 17 wide, so it ends at 7.6319. That is exactly
		// Body_r3's range from -7.6319 to 9.3681 reflected through x 0. Changing one width without
		// shifting the other's start breaks the symmetry.
		PartDefinition Body_r2 = mimi3.m_171599_("Body_r2", CubeListBuilder.m_171558_().m_171514_(172, 193).m_171488_(-9.3681F, -7.9293F, -6.4053F, 17.0F, 15.0F, 3.0F, new CubeDeformation(0.0F)).m_171514_(192, 39).m_171488_(-9.3681F, -4.9293F, -6.4053F, 19.0F, 12.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(6.8224F, -5.421F, 1.4341F, 0.0873F, -0.1745F, -0.2182F));

		// The cube spans x from -9.4022 to -3.4022. This reflects Body_r6_r1's 3.4022 to 9.4022,
		// and the offset and last angle are negated as well.
		PartDefinition Body_r7_r1 = Body_r2.m_171599_("Body_r7_r1", CubeListBuilder.m_171558_().m_171514_(91, 166).m_171488_(-9.4022F, -7.852F, -6.4053F, 6.0F, 5.0F, 3.0F, new CubeDeformation(0.02F)), PartPose.m_171423_(17.9949F, -2.6538F, 0.0F, 0.0F, 0.0F, 0.0873F));

		PartDefinition Body_r6_r3 = Body_r2.m_171599_("Body_r6_r3", CubeListBuilder.m_171558_().m_171514_(30, 170).m_171488_(-9.4404F, -7.7313F, -6.4053F, 13.0F, 5.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(4.8107F, -4.4184F, 0.0F, 0.0F, 0.0F, 0.2182F));

		PartDefinition Body_r5_r5 = Body_r2.m_171599_("Body_r5_r5", CubeListBuilder.m_171558_().m_171514_(208, 0).m_171488_(-8.85F, -8.403F, -6.4053F, 9.0F, 15.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.8338F, -7.7129F, 0.0F, 0.0F, 0.0F, -0.7418F));

		PartDefinition Body_r6_r4 = Body_r2.m_171599_("Body_r6_r4", CubeListBuilder.m_171558_().m_171514_(0, 23).m_171488_(-1.9022F, -7.852F, -6.4053F, 5.0F, 12.0F, 3.0F, new CubeDeformation(0.02F)), PartPose.m_171423_(10.9045F, 2.892F, 0.0F, 0.0F, 0.0F, 0.0873F));

		PartDefinition Body_r6_r5 = Body_r2.m_171599_("Body_r6_r5", CubeListBuilder.m_171558_().m_171514_(118, 0).m_171488_(-4.957F, -7.6484F, -6.4053F, 4.0F, 5.0F, 3.0F, new CubeDeformation(0.0F)).m_171514_(0, 91).m_171488_(-2.957F, -7.6484F, -6.4053F, 6.0F, 1.0F, 3.0F, new CubeDeformation(0.02F)), PartPose.m_171423_(9.4728F, 1.7192F, 0.0F, 0.0F, 0.0F, 0.3054F));

		PartDefinition Body_r6_r6 = Body_r2.m_171599_("Body_r6_r6", CubeListBuilder.m_171558_().m_171514_(0, 91).m_171488_(-3.756F, 0.1053F, -6.4053F, 6.0F, 1.0F, 3.0F, new CubeDeformation(0.02F)), PartPose.m_171423_(11.2424F, -2.551F, 0.0F, 0.0F, 0.0F, 1.1345F));

		// Body_r24 is the mirror of Body_r4 under mimi2. It differs only in the signs of the x
		// offset and of the last two angles, and its cube spans x from -9.3681 to 7.6319.
		PartDefinition Body_r24 = mimi3.m_171599_("Body_r24", CubeListBuilder.m_171558_().m_171514_(172, 193).m_171488_(-9.3681F, -8.2707F, -6.8053F, 17.0F, 15.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(6.2145F, 6.2962F, 1.6589F, -0.0873F, -0.1745F, 0.2618F));

		PartDefinition Body_r7_r2 = Body_r24.m_171599_("Body_r7_r2", CubeListBuilder.m_171558_().m_171514_(36, 204).m_171488_(-1.7546F, -5.393F, -6.4053F, 5.0F, 19.0F, 3.0F, new CubeDeformation(0.02F)), PartPose.m_171423_(8.7996F, -6.0747F, -0.4344F, 0.0F, 0.0F, 0.2182F));

		// kiba and kiba2 are cube-less pivots at x 10 and -10 with identical y 9.5 and z -22.7.
		// The z value is 5 units past the head cube's most negative face at -17.7, so their
		// children sit outside the head cube in that direction.
		PartDefinition kiba = Head.m_171599_("kiba", CubeListBuilder.m_171558_(), PartPose.m_171419_(10.0F, 9.5F, -22.7F));

		// Body_r5 and Body_r8 share the first angle 0.5672 and differ only in offset, (0, 0, 1)
		// against (0, -1, 2). They tilt together, with Body_r8 shifted by one unit in y and z.
		PartDefinition Body_r5 = kiba.m_171599_("Body_r5", CubeListBuilder.m_171558_().m_171514_(192, 54).m_171488_(-2.0F, -1.6864F, -1.217F, 6.0F, 6.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 0.0F, 1.0F, 0.5672F, 0.0F, 0.0F));

		PartDefinition Body_r6 = kiba.m_171599_("Body_r6", CubeListBuilder.m_171558_().m_171514_(129, 153).m_171488_(-1.0F, -0.1862F, -6.8303F, 2.0F, 2.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(1.0F, 4.7668F, -6.1931F, -0.6981F, 0.0F, 0.0F));

		PartDefinition Body_r7 = kiba.m_171599_("Body_r7", CubeListBuilder.m_171558_().m_171514_(0, 118).m_171488_(-1.5F, -2.4359F, -4.981F, 3.0F, 3.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(1.0F, 5.1031F, -3.1522F, 0.0873F, 0.0F, 0.0F));

		PartDefinition Body_r8 = kiba.m_171599_("Body_r8", CubeListBuilder.m_171558_().m_171514_(165, 167).m_171488_(-1.0F, -0.6864F, -7.217F, 4.0F, 4.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -1.0F, 2.0F, 0.5672F, 0.0F, 0.0F));

		PartDefinition kiba2 = Head.m_171599_("kiba2", CubeListBuilder.m_171558_(), PartPose.m_171419_(-10.0F, 9.5F, -22.7F));

		// Body_r9 holds cubes for both sides. The first three span x from -4.6 to 2.4, which is
		// head x -14.6 to -7.6 after kiba2's -10 offset, before Body_r9's own tilt. The last two
		// span 17.6 to 24.6, which is head x 7.6 to 14.6: a mirror image about x 0. The 7 by 7 by
		// 1 cube at z 2.783 lies inside the 7 by 7 by 5 one from 1.783 to 6.783. Its 0.02 growth
		// puts its x and y faces just outside the larger cube's faces.
		PartDefinition Body_r9 = kiba2.m_171599_("Body_r9", CubeListBuilder.m_171558_().m_171514_(192, 54).m_171480_().m_171488_(-4.0F, -1.6864F, -1.217F, 6.0F, 6.0F, 8.0F, new CubeDeformation(0.0F)).m_171555_(false).m_171514_(64, 244).m_171480_().m_171488_(-4.6F, -2.0864F, 1.783F, 7.0F, 7.0F, 5.0F, new CubeDeformation(0.0F)).m_171555_(false).m_171514_(219, 248).m_171480_().m_171488_(-4.6F, -2.0864F, 2.783F, 7.0F, 7.0F, 1.0F, new CubeDeformation(0.02F)).m_171555_(false).m_171514_(219, 248).m_171488_(17.6F, -2.0864F, 2.783F, 7.0F, 7.0F, 1.0F, new CubeDeformation(0.02F)).m_171514_(64, 244).m_171488_(17.6F, -2.0864F, 1.783F, 7.0F, 7.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 0.0F, 1.0F, 0.5672F, 0.0F, 0.0F));

		// kiba2's remaining children mirror kiba's. Body_r10 sits at x -1 where Body_r6 sits at 1,
		// and its cube, spanning x -1 to 1, is already symmetric. Body_r12's cube runs from -3 to
		// 1, the reflection of Body_r8's -1 to 3.
		PartDefinition Body_r10 = kiba2.m_171599_("Body_r10", CubeListBuilder.m_171558_().m_171514_(129, 153).m_171480_().m_171488_(-1.0F, -0.1862F, -6.8303F, 2.0F, 2.0F, 6.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(-1.0F, 4.7668F, -6.1931F, -0.6981F, 0.0F, 0.0F));

		PartDefinition Body_r11 = kiba2.m_171599_("Body_r11", CubeListBuilder.m_171558_().m_171514_(0, 118).m_171480_().m_171488_(-1.5F, -2.4359F, -4.981F, 3.0F, 3.0F, 6.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(-1.0F, 5.1031F, -3.1522F, 0.0873F, 0.0F, 0.0F));

		PartDefinition Body_r12 = kiba2.m_171599_("Body_r12", CubeListBuilder.m_171558_().m_171514_(165, 167).m_171480_().m_171488_(-3.0F, -0.6864F, -7.217F, 4.0F, 4.0F, 6.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(0.0F, -1.0F, 2.0F, 0.5672F, 0.0F, 0.0F));

		// hana adds x 0.1667, and each of its direct children starts with x -0.1667. The sum is
		// zero, so the whole subtree is centred on the head's x 0.
		PartDefinition hana = Head.m_171599_("hana", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.1667F, 24.968F, -39.8917F));

		// The thin 4 by 5 by 1 cube lies within the z range -12.2704 to -6.2704 of the 4 by 5 by 6
		// cube and shares its x and y extents. The 0.02 growth lifts its side faces just clear of
		// the larger cube's.
		PartDefinition Body_r13 = hana.m_171599_("Body_r13", CubeListBuilder.m_171558_().m_171514_(182, 141).m_171488_(-2.0F, 2.5763F, -12.2704F, 4.0F, 5.0F, 6.0F, new CubeDeformation(0.0F)).m_171514_(246, 250).m_171488_(-2.0F, 2.5763F, -11.2704F, 4.0F, 5.0F, 1.0F, new CubeDeformation(0.02F)), PartPose.m_171423_(-0.1667F, -3.84F, 8.9671F, 0.2182F, 0.0F, 0.0F));

		// The 3 by 4 by 3 overlay runs along z from -5.8773 to -2.8773, and the 3 by 4 by 6 cube
		// from -8.8773 to -2.8773. Both end at the same face, so the slightly grown overlay covers
		// the rear half of the longer cube.
		PartDefinition Body_r15_r1 = Body_r13.m_171599_("Body_r15_r1", CubeListBuilder.m_171558_().m_171514_(244, 249).m_171488_(-1.4F, -1.5201F, -5.8773F, 3.0F, 4.0F, 3.0F, new CubeDeformation(0.02F)).m_171514_(182, 141).m_171488_(-1.4F, -1.5201F, -8.8773F, 3.0F, 4.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 5.4967F, -7.4069F, -0.2618F, 0.0F, 0.0F));

		// bone2 is a cube-less pivot at x 0.6612 inside Body_r13, whose own x cancels to 0 against
		// hana. Its children pair about bone2's x -0.6612. For example Body_r16_r1 at 1.114 and
		// Body_r16_r2 at -2.4364 average to -0.6612. Body_r13_r1 sits exactly at -0.6612 and so
		// has no partner.
		PartDefinition bone2 = Body_r13.m_171599_("bone2", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.6612F, 4.8508F, -10.1238F));

		PartDefinition Body_r16_r1 = bone2.m_171599_("Body_r16_r1", CubeListBuilder.m_171558_().m_171514_(147, 76).m_171480_().m_171488_(-1.4F, -2.6F, -1.0F, 3.0F, 6.0F, 2.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(1.114F, -0.3279F, -5.7353F, -0.1733F, -0.3542F, -1.1034F));

		PartDefinition Body_r16_r2 = bone2.m_171599_("Body_r16_r2", CubeListBuilder.m_171558_().m_171514_(147, 76).m_171488_(-1.6F, -2.6F, -1.0F, 3.0F, 6.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-2.4364F, -0.3279F, -5.7353F, -0.1733F, 0.3542F, 1.1034F));

		PartDefinition Body_r21_r1 = bone2.m_171599_("Body_r21_r1", CubeListBuilder.m_171558_().m_171514_(147, 76).m_171480_().m_171488_(-0.0352F, -2.9757F, -6.4241F, 2.0F, 5.0F, 2.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(0.832F, 2.271F, -0.9407F, 0.0361F, 0.3911F, 1.6652F));

		// Body_r21_r2 pairs with Body_r21_r1. The offsets 0.832 and -2.1544 average to -0.6612,
		// and the last two angles (0.3911, 1.6652) change sign between them.
		PartDefinition Body_r21_r2 = bone2.m_171599_("Body_r21_r2", CubeListBuilder.m_171558_().m_171514_(147, 76).m_171488_(-1.9648F, -2.9757F, -6.4241F, 2.0F, 5.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-2.1544F, 2.271F, -0.9407F, 0.0361F, -0.3911F, -1.6652F));

		PartDefinition Body_r19_r3 = bone2.m_171599_("Body_r19_r3", CubeListBuilder.m_171558_().m_171514_(250, 97).m_171488_(0.6111F, 0.3979F, -5.2495F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-1.8426F, 0.4732F, -1.4968F, -0.2333F, 0.3189F, 0.9223F));

		PartDefinition Body_r17_r3 = bone2.m_171599_("Body_r17_r3", CubeListBuilder.m_171558_().m_171514_(250, 97).m_171480_().m_171488_(-1.6111F, 0.3979F, -5.2495F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(0.5203F, 0.4732F, -1.4968F, -0.2333F, -0.3189F, -0.9223F));

		PartDefinition Body_r19_r4 = bone2.m_171599_("Body_r19_r4", CubeListBuilder.m_171558_().m_171514_(250, 97).m_171480_().m_171488_(-0.6358F, -0.0426F, -5.813F, 1.0F, 3.0F, 2.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(0.0875F, -0.6715F, -0.4127F, -0.3883F, -0.0599F, -0.1453F));

		PartDefinition Body_r18_r3 = bone2.m_171599_("Body_r18_r3", CubeListBuilder.m_171558_().m_171514_(250, 97).m_171488_(-0.3642F, -0.0426F, -5.813F, 1.0F, 3.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-1.4098F, -0.6715F, -0.4127F, -0.3883F, 0.0599F, 0.1453F));

		PartDefinition Body_r15_r3 = bone2.m_171599_("Body_r15_r3", CubeListBuilder.m_171558_().m_171514_(147, 76).m_171480_().m_171488_(-1.0164F, 0.1978F, -6.4241F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(-0.2657F, -3.0837F, 1.2773F, -0.3214F, -0.2296F, -0.5997F));

		PartDefinition Body_r16_r4 = bone2.m_171599_("Body_r16_r4", CubeListBuilder.m_171558_().m_171514_(147, 76).m_171480_().m_171488_(-0.8461F, 0.2961F, -6.4241F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(0.1745F, -2.3793F, 0.9855F, -0.363F, -0.1532F, -0.382F));

		PartDefinition Body_r17_r4 = bone2.m_171599_("Body_r17_r4", CubeListBuilder.m_171558_().m_171514_(147, 76).m_171480_().m_171488_(-1.6731F, -0.6494F, -6.4241F, 2.0F, 3.0F, 2.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(0.4421F, -1.5951F, 0.6607F, -0.3856F, -0.0764F, -0.1858F));

		PartDefinition Body_r16_r5 = bone2.m_171599_("Body_r16_r5", CubeListBuilder.m_171558_().m_171514_(147, 76).m_171488_(-0.3269F, -0.6494F, -6.4241F, 2.0F, 3.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-1.7645F, -1.5951F, 0.6607F, -0.3856F, 0.0764F, 0.1858F));

		PartDefinition Body_r15_r4 = bone2.m_171599_("Body_r15_r4", CubeListBuilder.m_171558_().m_171514_(147, 76).m_171488_(-0.1539F, 0.2961F, -6.4241F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-1.4968F, -2.3793F, 0.9855F, -0.363F, 0.1532F, 0.382F));

		PartDefinition Body_r14_r1 = bone2.m_171599_("Body_r14_r1", CubeListBuilder.m_171558_().m_171514_(147, 76).m_171488_(0.0164F, 0.1978F, -6.4241F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-1.0567F, -3.0837F, 1.2773F, -0.3214F, 0.2296F, 0.5997F));

		// As the one child on bone2's mirror axis, this cube is centred on it too: it starts at
		// -0.5 and is 1 wide. Any change must keep it symmetric, or the pairs around it lose their
		// balance.
		PartDefinition Body_r13_r1 = bone2.m_171599_("Body_r13_r1", CubeListBuilder.m_171558_().m_171514_(147, 76).m_171488_(-0.5F, -5.5699F, -4.4061F, 1.0F, 7.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.6612F, 1.4459F, -2.7831F, -0.3927F, 0.0F, 0.0F));

		// Body_r13 and Body_r14 share the offset (-0.1667, -3.84, 8.9671). Body_r15, Body_r16 and
		// Body_r17 share (-0.1667, -4.84, 8.9671). Within each group only the first angle differs,
		// so the segments spread around nearly the same pivot.
		PartDefinition Body_r14 = hana.m_171599_("Body_r14", CubeListBuilder.m_171558_().m_171514_(78, 77).m_171488_(-3.0F, -3.279F, -10.1704F, 6.0F, 6.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.1667F, -3.84F, 8.9671F, 0.829F, 0.0F, 0.0F));

		// Both 10 by 11 by 8 cubes share x and y. The first, with -1.0 deformation, is shrunk by
		// one unit on every side to an effective 8 by 9 by 6. It also overlaps the full-size
		// second cube along z from -2.9969 to -0.0969.
		PartDefinition Body_r15 = hana.m_171599_("Body_r15", CubeListBuilder.m_171558_().m_171514_(0, 204).m_171488_(-5.0F, -6.3477F, -8.0969F, 10.0F, 11.0F, 8.0F, new CubeDeformation(-1.0F)).m_171514_(0, 204).m_171488_(-5.0F, -6.3477F, -2.9969F, 10.0F, 11.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.1667F, -4.84F, 8.9671F, 1.1781F, 0.0F, 0.0F));

		// Body_r16 has no cubes and exists to hold Body_r16_r6. Both have only a first angle, so
		// the child's tilt relative to hana adds up: 0.9163 plus 0.1745 gives 1.0908.
		PartDefinition Body_r16 = hana.m_171599_("Body_r16", CubeListBuilder.m_171558_(), PartPose.m_171423_(-0.1667F, -4.84F, 8.9671F, 0.9163F, 0.0F, 0.0F));

		PartDefinition Body_r16_r6 = Body_r16.m_171599_("Body_r16_r6", CubeListBuilder.m_171558_().m_171514_(192, 18).m_171488_(-7.0F, -9.558F, -6.2409F, 14.0F, 13.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 0.7433F, 9.1159F, 0.1745F, 0.0F, 0.0F));

		PartDefinition Body_r17 = hana.m_171599_("Body_r17", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-8.0F, -12.7043F, 5.6405F, 16.0F, 14.0F, 9.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.1667F, -4.84F, 8.9671F, 0.5672F, 0.0F, 0.0F));

		// Body_r18 is another cube-less holder. Added to hana's offset, its position in the head
		// frame is (0.1667 - 0.1667, 24.968 - 23.168, -39.8917 + 17.1917) = (0, 1.8, -22.7). That
		// is the same z as kiba and kiba2.
		PartDefinition Body_r18 = hana.m_171599_("Body_r18", CubeListBuilder.m_171558_(), PartPose.m_171423_(-0.1667F, -23.168F, 17.1917F, 0.6545F, 0.0F, 0.0F));

		// The last cube, 20 by 16 by 12, spans z from -12.4315 to -0.4315. The six 0.02-grown
		// slabs before it lie against or inside that block: one full 20 by 16 face at z -10.6315,
		// and narrow strips on its ±x edges at z -8.1315.
		PartDefinition Body_r23_r1 = Body_r18.m_171599_("Body_r23_r1", CubeListBuilder.m_171558_().m_171514_(214, 239).m_171488_(7.0F, -10.1131F, -8.1315F, 1.0F, 14.0F, 2.0F, new CubeDeformation(0.02F)).m_171514_(214, 239).m_171480_().m_171488_(-8.0F, -10.1131F, -8.1315F, 1.0F, 14.0F, 2.0F, new CubeDeformation(0.02F)).m_171555_(false).m_171514_(214, 239).m_171480_().m_171488_(-10.0F, -4.1131F, -8.1315F, 17.0F, 10.0F, 1.0F, new CubeDeformation(0.02F)).m_171555_(false).m_171514_(214, 239).m_171480_().m_171488_(-10.0F, -10.1131F, -8.1315F, 3.0F, 16.0F, 1.0F, new CubeDeformation(0.02F)).m_171555_(false).m_171514_(214, 239).m_171488_(7.0F, -10.1131F, -8.1315F, 3.0F, 16.0F, 1.0F, new CubeDeformation(0.02F)).m_171514_(214, 239).m_171488_(-10.0F, -10.1131F, -10.6315F, 20.0F, 16.0F, 1.0F, new CubeDeformation(0.02F)).m_171514_(30, 91).m_171488_(-10.0F, -10.1131F, -12.4315F, 20.0F, 16.0F, 12.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 9.0F, 6.0F, -0.2182F, 0.0F, 0.0F));

		// bone is a cube-less pivot with a first angle of 0.3491. Its children Body_r25 and
		// Body_r27 mirror each other at x ±11.1066, with the last two angles negated. Body_r26
		// between them is centred at x 0: the 1.0 offset plus a 22-wide cube starting at -12 gives
		// a midpoint of 0.
		PartDefinition bone = Head.m_171599_("bone", CubeListBuilder.m_171558_(), PartPose.m_171423_(0.0F, -10.3178F, -1.0391F, 0.3491F, 0.0F, 0.0F));

		PartDefinition Body_r25 = bone.m_171599_("Body_r25", CubeListBuilder.m_171558_().m_171514_(113, 85).m_171480_().m_171488_(-1.3276F, 0.5753F, -6.3846F, 4.0F, 5.0F, 8.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(-11.1066F, -0.7078F, 0.889F, -0.9788F, -0.0287F, -0.4918F));

		PartDefinition Body_r26 = bone.m_171599_("Body_r26", CubeListBuilder.m_171558_().m_171514_(89, 101).m_171488_(-12.0F, 0.0438F, -9.9668F, 22.0F, 5.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(1.0F, 1.9712F, 2.3192F, -1.0036F, 0.0F, 0.0F));

		PartDefinition Body_r27 = bone.m_171599_("Body_r27", CubeListBuilder.m_171558_().m_171514_(113, 85).m_171488_(-2.6724F, 0.5753F, -6.3846F, 4.0F, 5.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(11.1066F, -0.7078F, 0.889F, -0.9788F, 0.0287F, 0.4918F));

		// bone7's offset x of -16.7187 is cancelled inside it. Its own cubes span 1.7187 to
		// 31.7187 and 5.7187 to 27.7187, both centred on 16.7187, so its mirror pairs reflect
		// about x 16.7187, which is the head's x 0. Body_r31 at 27.6684 and Body_r32 at 5.769
		// average to exactly 16.7187. Keep that sum of 33.4374 when moving either partner.
		PartDefinition bone7 = Head.m_171599_("bone7", CubeListBuilder.m_171558_().m_171514_(148, 133).m_171488_(1.7187F, -24.5697F, -37.0449F, 30.0F, 3.0F, 8.0F, new CubeDeformation(0.0F)).m_171514_(148, 133).m_171488_(5.7187F, -26.5697F, -37.0449F, 22.0F, 5.0F, 8.0F, new CubeDeformation(0.0F)).m_171514_(217, 233).m_171488_(9.8831F, -26.8962F, -37.1518F, 1.0F, 5.0F, 1.0F, new CubeDeformation(-0.3F)), PartPose.m_171419_(-16.7187F, 11.2784F, 22.9255F));

		// Body_r28 pairs with Body_r33. The offsets 18.4667 and 14.9707 sum to 33.4374, and the
		// cubes at x 7 to 10 and -10 to -7 reflect each other.
		PartDefinition Body_r28 = bone7.m_171599_("Body_r28", CubeListBuilder.m_171558_().m_171514_(0, 77).m_171480_().m_171488_(7.0F, -1.5F, -3.5F, 3.0F, 8.0F, 6.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(18.4667F, -15.8279F, -44.2087F, 1.62F, -0.0179F, 0.3486F));

		PartDefinition Body_r29 = bone7.m_171599_("Body_r29", CubeListBuilder.m_171558_().m_171514_(117, 166).m_171480_().m_171488_(-2.5F, -1.5F, -2.5F, 6.0F, 3.0F, 5.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(28.5426F, -15.9077F, -42.0158F, 0.852F, -0.9657F, 0.6238F));

		PartDefinition Body_r30 = bone7.m_171599_("Body_r30", CubeListBuilder.m_171558_().m_171514_(0, 127).m_171480_().m_171488_(-3.5F, -1.5F, -2.5F, 4.0F, 3.0F, 5.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(29.6593F, -17.9473F, -39.5358F, 0.444F, -0.5103F, 0.7987F));

		PartDefinition Body_r31 = bone7.m_171599_("Body_r31", CubeListBuilder.m_171558_().m_171514_(74, 166).m_171480_().m_171488_(-1.5F, -4.0F, -5.5F, 3.0F, 6.0F, 11.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(27.6684F, -9.4354F, -41.1905F, 1.6285F, 0.5486F, 0.3796F));

		PartDefinition Body_r32 = bone7.m_171599_("Body_r32", CubeListBuilder.m_171558_().m_171514_(74, 166).m_171488_(-1.5F, -4.0F, -5.5F, 3.0F, 6.0F, 11.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(5.769F, -9.4354F, -41.1905F, 1.6285F, -0.5486F, -0.3796F));

		PartDefinition Body_r33 = bone7.m_171599_("Body_r33", CubeListBuilder.m_171558_().m_171514_(0, 77).m_171488_(-10.0F, -1.5F, -3.5F, 3.0F, 8.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(14.9707F, -15.8279F, -44.2087F, 1.62F, 0.0179F, -0.3486F));

		// The 20-wide cube runs from -9 to 11 and is centred on 1; adding the 15.7187 offset lands
		// on the 16.7187 axis. The two 1-wide 0.02 strips at x 8 and -7 sit inside it, so their
		// grown faces show just outside its front and back.
		PartDefinition Body_r34 = bone7.m_171599_("Body_r34", CubeListBuilder.m_171558_().m_171514_(241, 248).m_171480_().m_171488_(8.0F, -1.0F, -2.5F, 1.0F, 3.0F, 5.0F, new CubeDeformation(0.02F)).m_171555_(false).m_171514_(241, 248).m_171488_(-7.0F, -1.0F, -2.5F, 1.0F, 3.0F, 5.0F, new CubeDeformation(0.02F)).m_171514_(162, 144).m_171488_(-9.0F, -1.0F, -2.5F, 20.0F, 3.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(15.7187F, -12.2356F, -44.5211F, 1.6232F, 0.0F, 0.0F));

		PartDefinition Body_r35 = bone7.m_171599_("Body_r35", CubeListBuilder.m_171558_().m_171514_(244, 248).m_171480_().m_171488_(-0.5F, -1.5F, -1.5F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.02F)).m_171555_(false), PartPose.m_171423_(24.2187F, -15.5387F, -43.6929F, 1.1868F, 0.0F, 0.0F));

		PartDefinition Body_r36 = bone7.m_171599_("Body_r36", CubeListBuilder.m_171558_().m_171514_(244, 248).m_171480_().m_171488_(-0.5F, -1.5F, -1.5F, 1.0F, 3.0F, 4.0F, new CubeDeformation(0.02F)).m_171555_(false), PartPose.m_171423_(24.7608F, -16.2112F, -43.4212F, 1.2135F, 0.1439F, 0.3667F));

		PartDefinition Body_r37 = bone7.m_171599_("Body_r37", CubeListBuilder.m_171558_().m_171514_(221, 248).m_171480_().m_171488_(-0.5F, -1.5F, -7.5715F, 1.0F, 3.0F, 8.0F, new CubeDeformation(0.02F)).m_171555_(false).m_171514_(221, 248).m_171480_().m_171488_(-0.5F, -1.5F, -5.1715F, 1.0F, 3.0F, 8.0F, new CubeDeformation(0.02F)).m_171555_(false), PartPose.m_171423_(19.2187F, -19.6729F, -40.884F, 1.1582F, -0.8338F, -1.0369F));

		PartDefinition Body_r38 = bone7.m_171599_("Body_r38", CubeListBuilder.m_171558_().m_171514_(117, 166).m_171488_(-3.5F, -1.5F, -2.5F, 6.0F, 3.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(4.8948F, -15.9077F, -42.0158F, 0.852F, 0.9657F, -0.6238F));

		PartDefinition Body_r39 = bone7.m_171599_("Body_r39", CubeListBuilder.m_171558_().m_171514_(244, 248).m_171488_(-0.5F, -1.5F, -1.5F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.02F)), PartPose.m_171423_(9.2187F, -15.5387F, -43.6929F, 1.1868F, 0.0F, 0.0F));

		PartDefinition Body_r40 = bone7.m_171599_("Body_r40", CubeListBuilder.m_171558_().m_171514_(244, 248).m_171488_(-0.5F, -1.5F, -1.5F, 1.0F, 3.0F, 4.0F, new CubeDeformation(0.02F)), PartPose.m_171423_(8.6766F, -16.2112F, -43.4212F, 1.2135F, -0.1439F, -0.3667F));

		// The 24-wide cube spans -13 to 11 with centre -1. Adding the 17.7187 offset again gives
		// the 16.7187 axis, so this cube has no partner.
		PartDefinition Body_r41 = bone7.m_171599_("Body_r41", CubeListBuilder.m_171558_().m_171514_(156, 114).m_171488_(-13.0F, -1.0F, -2.5F, 24.0F, 3.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(17.7187F, -16.6232F, -43.7869F, 1.1868F, 0.0F, 0.0F));

		PartDefinition Body_r42 = bone7.m_171599_("Body_r42", CubeListBuilder.m_171558_().m_171514_(0, 127).m_171488_(-0.5F, -1.5F, -2.5F, 4.0F, 3.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(3.7781F, -17.9473F, -39.5358F, 0.444F, 0.5103F, -0.7987F));

		PartDefinition Body_r43 = bone7.m_171599_("Body_r43", CubeListBuilder.m_171558_().m_171514_(221, 248).m_171480_().m_171488_(-0.5F, -1.5F, -5.1715F, 1.0F, 3.0F, 8.0F, new CubeDeformation(0.02F)).m_171555_(false), PartPose.m_171423_(23.0818F, -22.0077F, -37.8957F, 0.6674F, -0.103F, -0.0809F));

		PartDefinition Body_r44 = bone7.m_171599_("Body_r44", CubeListBuilder.m_171558_().m_171514_(221, 248).m_171488_(-0.5F, -1.5F, -5.1715F, 1.0F, 3.0F, 8.0F, new CubeDeformation(0.02F)), PartPose.m_171423_(10.3556F, -22.0077F, -37.8957F, 0.6674F, 0.103F, 0.0809F));

		PartDefinition Body_r45 = bone7.m_171599_("Body_r45", CubeListBuilder.m_171558_().m_171514_(221, 248).m_171488_(-0.5F, -1.5F, -7.5715F, 1.0F, 3.0F, 8.0F, new CubeDeformation(0.02F)).m_171514_(221, 248).m_171488_(-0.5F, -1.5F, -6.0715F, 1.0F, 3.0F, 8.0F, new CubeDeformation(0.02F)).m_171514_(221, 248).m_171488_(-0.5F, -1.5F, -5.1715F, 1.0F, 3.0F, 8.0F, new CubeDeformation(0.02F)), PartPose.m_171423_(14.2187F, -19.6729F, -40.884F, 1.1582F, 0.8338F, 1.0369F));

		PartDefinition Body_r46 = bone7.m_171599_("Body_r46", CubeListBuilder.m_171558_().m_171514_(0, 248).m_171488_(-13.0F, -1.0F, -2.5F, 24.0F, 3.0F, 4.0F, new CubeDeformation(0.0F)).m_171514_(156, 107).m_171488_(-16.0F, -1.0F, 1.5F, 30.0F, 3.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(17.7187F, -20.0669F, -41.1919F, 0.6632F, 0.0F, 0.0F));

		PartDefinition Body_r47 = bone7.m_171599_("Body_r47", CubeListBuilder.m_171558_().m_171514_(156, 107).m_171488_(-16.0F, -1.0F, 2.0F, 30.0F, 3.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(17.7187F, -20.0877F, -41.1573F, 0.6632F, 0.0F, 0.0F));

		// Body_r48 and Body_r49 pair at x 36.7649 and -3.3276, which average to about 16.7187.
		// Both lie outside bone7's own cubes, whose x range ends at 1.7187 and 31.7187. Their last
		// angles are ±0.48.
		PartDefinition Body_r48 = bone7.m_171599_("Body_r48", CubeListBuilder.m_171558_().m_171514_(125, 59).m_171480_().m_171488_(-11.5F, -2.5F, -4.0F, 4.0F, 5.0F, 8.0F, new CubeDeformation(0.0F)).m_171555_(false).m_171514_(125, 59).m_171480_().m_171488_(-11.0F, -2.5F, -4.0F, 4.0F, 5.0F, 8.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(36.7649F, -19.042F, -33.0449F, 0.0F, 0.0F, 0.48F));

		PartDefinition Body_r49 = bone7.m_171599_("Body_r49", CubeListBuilder.m_171558_().m_171514_(125, 59).m_171488_(7.0F, -2.5F, -4.0F, 4.0F, 5.0F, 8.0F, new CubeDeformation(0.0F)).m_171514_(125, 59).m_171488_(7.5F, -2.5F, -4.0F, 4.0F, 5.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-3.3276F, -19.042F, -33.0449F, 0.0F, 0.0F, -0.48F));

		PartDefinition Body_r50 = bone7.m_171599_("Body_r50", CubeListBuilder.m_171558_().m_171514_(113, 85).m_171480_().m_171488_(-2.0F, -2.5F, -5.5F, 4.0F, 5.0F, 8.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(5.6121F, -22.5764F, -36.3084F, 0.9788F, 0.0287F, -0.4918F));

		PartDefinition Body_r51 = bone7.m_171599_("Body_r51", CubeListBuilder.m_171558_().m_171514_(113, 85).m_171488_(-2.0F, -2.5F, -5.5F, 4.0F, 5.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(27.8253F, -22.5764F, -36.3084F, 0.9788F, -0.0287F, 0.4918F));

		PartDefinition Body_r52 = bone7.m_171599_("Body_r52", CubeListBuilder.m_171558_().m_171514_(235, 247).m_171488_(-0.9F, -2.5F, -0.5F, 2.0F, 5.0F, 1.0F, new CubeDeformation(0.02F)).m_171514_(235, 247).m_171488_(-1.5F, -2.5F, -0.5F, 2.0F, 5.0F, 1.0F, new CubeDeformation(0.02F)), PartPose.m_171423_(8.7068F, -24.4006F, -35.4625F, 1.1821F, -0.4242F, -0.7879F));

		PartDefinition Body_r53 = bone7.m_171599_("Body_r53", CubeListBuilder.m_171558_().m_171514_(235, 247).m_171480_().m_171488_(7.0F, -3.0F, -2.0F, 1.0F, 5.0F, 4.0F, new CubeDeformation(0.02F)).m_171555_(false).m_171514_(235, 247).m_171488_(-6.0F, -3.0F, -2.0F, 1.0F, 5.0F, 4.0F, new CubeDeformation(0.02F)).m_171514_(113, 85).m_171488_(-10.0F, -3.0F, -2.0F, 22.0F, 5.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(15.7187F, -19.8974F, -37.7385F, 1.0036F, 0.0F, 0.0F));

		PartDefinition Body_r54 = bone7.m_171599_("Body_r54", CubeListBuilder.m_171558_().m_171514_(235, 247).m_171480_().m_171488_(-0.5F, -2.5F, 1.0F, 1.0F, 5.0F, 4.0F, new CubeDeformation(0.02F)).m_171555_(false), PartPose.m_171423_(22.1516F, -21.0558F, -37.5935F, 1.241F, 0.4703F, 0.9239F));

		PartDefinition Body_r55 = bone7.m_171599_("Body_r55", CubeListBuilder.m_171558_().m_171514_(235, 247).m_171480_().m_171488_(-1.1F, -2.5F, -0.5F, 2.0F, 5.0F, 1.0F, new CubeDeformation(0.02F)).m_171555_(false).m_171514_(235, 247).m_171480_().m_171488_(-0.5F, -2.5F, -0.5F, 2.0F, 5.0F, 1.0F, new CubeDeformation(0.02F)).m_171555_(false), PartPose.m_171423_(24.7306F, -24.4006F, -35.4625F, 1.1821F, 0.4242F, 0.7879F));

		// Body_r56 and Body_r58 pair at 19.8794 and 13.558, which sum to 33.4374. They differ in
		// the sign of their only non-zero angle, ±0.7854, and their cubes span 0.2 to 1.2 and -1.2
		// to -0.2.
		PartDefinition Body_r56 = bone7.m_171599_("Body_r56", CubeListBuilder.m_171558_().m_171514_(219, 229).m_171480_().m_171488_(0.2F, -2.5F, -5.3F, 1.0F, 5.0F, 11.0F, new CubeDeformation(0.02F)).m_171555_(false), PartPose.m_171423_(19.8794F, -24.0762F, -33.8415F, 0.0F, -0.7854F, 0.0F));

		PartDefinition Body_r57 = bone7.m_171599_("Body_r57", CubeListBuilder.m_171558_().m_171514_(235, 247).m_171488_(-0.5F, -2.5F, 1.0F, 1.0F, 5.0F, 4.0F, new CubeDeformation(0.02F)), PartPose.m_171423_(11.2858F, -21.0558F, -37.5935F, 1.241F, -0.4703F, -0.9239F));

		PartDefinition Body_r58 = bone7.m_171599_("Body_r58", CubeListBuilder.m_171558_().m_171514_(219, 229).m_171488_(-1.2F, -2.5F, -5.3F, 1.0F, 5.0F, 11.0F, new CubeDeformation(0.02F)), PartPose.m_171423_(13.558F, -24.0762F, -33.8415F, 0.0F, 0.7854F, 0.0F));

		// Body_r19 is the last direct child of Head. Its 32-wide cube from -16 to 16 is centred on
		// the head axis and is the widest cube under Head.
		PartDefinition Body_r19 = Head.m_171599_("Body_r19", CubeListBuilder.m_171558_().m_171514_(96, 77).m_171488_(-16.0F, 0.0138F, -10.3303F, 32.0F, 15.0F, 15.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 7.5699F, 4.189F, -0.6981F, 0.0F, 0.0F));

		// Body's zero offset makes its frame the root frame. Its largest cube spans x from -17 to
		// 17, y from -24 to 3 and z from -16 to 34, and the other four cubes extend it along its
		// top and sides.
		PartDefinition Body = partdefinition.m_171599_("Body", CubeListBuilder.m_171558_().m_171514_(118, 18).m_171488_(-14.0F, -23.5429F, 28.7094F, 28.0F, 23.0F, 9.0F, new CubeDeformation(0.0F)).m_171514_(78, 133).m_171488_(-14.0F, -27.9F, 17.0F, 28.0F, 6.0F, 14.0F, new CubeDeformation(0.0F)).m_171514_(57, 219).m_171488_(-14.0F, -26.9F, -15.8F, 28.0F, 6.0F, 31.0F, new CubeDeformation(0.0F)).m_171514_(79, 107).m_171488_(-15.0F, -1.1557F, 0.6255F, 30.0F, 9.0F, 17.0F, new CubeDeformation(0.0F)).m_171514_(0, 0).m_171488_(-17.0F, -24.0F, -16.0F, 34.0F, 27.0F, 50.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

		// Body_r59 and Body_r70 mirror each other at x ±13.1418 with last angles ±0.9163. Their
		// cube sets differ in start x, -2.5 against -0.5, so only the 5-wide cube lines up
		// exactly.
		PartDefinition Body_r59 = Body.m_171599_("Body_r59", CubeListBuilder.m_171558_().m_171514_(23, 181).m_171480_().m_171488_(-2.5F, -3.0F, -7.0F, 3.0F, 6.0F, 17.0F, new CubeDeformation(0.0F)).m_171555_(false).m_171514_(121, 195).m_171480_().m_171488_(-2.5F, -3.0F, -7.0F, 5.0F, 6.0F, 14.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(-13.1418F, -24.0903F, 24.0F, 0.0F, 0.0F, -0.9163F));

		PartDefinition Body_r60 = Body.m_171599_("Body_r60", CubeListBuilder.m_171558_().m_171514_(27, 23).m_171488_(-1.5F, -3.0F, -4.0F, 3.0F, 6.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(13.0791F, -23.0166F, 32.5981F, -0.4465F, 0.3768F, 0.6552F));

		PartDefinition Body_r61 = Body.m_171599_("Body_r61", CubeListBuilder.m_171558_().m_171514_(27, 23).m_171480_().m_171488_(-1.5F, -3.0F, -4.0F, 3.0F, 6.0F, 8.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(-13.0791F, -23.0166F, 32.5981F, -0.4465F, -0.3768F, -0.6552F));

		PartDefinition Body_r62 = Body.m_171599_("Body_r62", CubeListBuilder.m_171558_().m_171514_(138, 153).m_171488_(-14.0F, -3.0F, -9.0F, 28.0F, 6.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -20.4822F, 36.9141F, -0.576F, 0.0F, 0.0F));

		// Body_r63 and Body_r64 sit at x ±16.7187 with last angles ∓1.1694. The same magnitudes
		// recur in the children of Body_r20 and Body_r21 below.
		PartDefinition Body_r63 = Body.m_171599_("Body_r63", CubeListBuilder.m_171558_().m_171514_(0, 23).m_171488_(-15.0F, -4.5F, -8.5F, 5.0F, 9.0F, 17.0F, new CubeDeformation(0.0F)).m_171514_(47, 166).m_171488_(-14.8F, -4.5F, -8.5F, 5.0F, 9.0F, 17.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(16.7187F, -7.7216F, 9.1255F, 0.0F, 0.0F, -1.1694F));

		PartDefinition Body_r64 = Body.m_171599_("Body_r64", CubeListBuilder.m_171558_().m_171514_(47, 166).m_171480_().m_171488_(10.0F, -4.5F, -8.5F, 5.0F, 9.0F, 17.0F, new CubeDeformation(0.0F)).m_171555_(false).m_171514_(0, 23).m_171480_().m_171488_(9.8F, -4.5F, -8.5F, 5.0F, 9.0F, 17.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(-16.7187F, -7.7216F, 9.1255F, 0.0F, 0.0F, 1.1694F));

		PartDefinition Body_r65 = Body.m_171599_("Body_r65", CubeListBuilder.m_171558_().m_171514_(91, 166).m_171480_().m_171488_(-2.5F, -3.0F, -9.0F, 4.0F, 6.0F, 18.0F, new CubeDeformation(0.0F)).m_171555_(false).m_171514_(91, 166).m_171480_().m_171488_(-3.0F, -3.0F, -9.0F, 4.0F, 6.0F, 18.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(-12.666F, -22.4611F, 9.1969F, 0.1823F, 0.2128F, -0.8531F));

		PartDefinition Body_r66 = Body.m_171599_("Body_r66", CubeListBuilder.m_171558_().m_171514_(0, 118).m_171488_(-14.0F, -3.0F, -9.0F, 28.0F, 6.0F, 18.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -22.5355F, 9.1756F, 0.2793F, 0.0F, 0.0F));

		PartDefinition Body_r67 = Body.m_171599_("Body_r67", CubeListBuilder.m_171558_().m_171514_(91, 166).m_171488_(-1.5F, -3.0F, -9.0F, 4.0F, 6.0F, 18.0F, new CubeDeformation(0.0F)).m_171514_(91, 166).m_171488_(-1.0F, -3.0F, -9.0F, 4.0F, 6.0F, 18.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(12.666F, -22.4611F, 9.1969F, 0.1823F, -0.2128F, 0.8531F));

		// Body_r68 and Body_r69 each carry two 34-long cubes offset by 0.2 in x, so each pair
		// overlaps almost fully. They sit at x ±13.8164 with last angles ∓0.7418.
		PartDefinition Body_r68 = Body.m_171599_("Body_r68", CubeListBuilder.m_171558_().m_171514_(53, 15).m_171480_().m_171488_(-1.5F, -3.0F, -38.4F, 4.0F, 6.0F, 34.0F, new CubeDeformation(0.0F)).m_171555_(false).m_171514_(53, 15).m_171480_().m_171488_(-1.7F, -3.0F, -38.4F, 4.0F, 6.0F, 34.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(-13.8164F, -22.9992F, 22.4F, 0.0F, 0.0F, -0.7418F));

		PartDefinition Body_r69 = Body.m_171599_("Body_r69", CubeListBuilder.m_171558_().m_171514_(62, 0).m_171488_(-2.3F, -3.0F, -38.4F, 4.0F, 6.0F, 34.0F, new CubeDeformation(0.0F)).m_171514_(62, 0).m_171488_(-2.5F, -3.0F, -38.4F, 4.0F, 6.0F, 34.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(13.8164F, -22.9992F, 22.4F, 0.0F, 0.0F, 0.7418F));

		PartDefinition Body_r70 = Body.m_171599_("Body_r70", CubeListBuilder.m_171558_().m_171514_(23, 181).m_171488_(-0.5F, -3.0F, -7.0F, 3.0F, 6.0F, 17.0F, new CubeDeformation(0.0F)).m_171514_(121, 195).m_171488_(-2.5F, -3.0F, -7.0F, 5.0F, 6.0F, 14.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(13.1418F, -24.0903F, 24.0F, 0.0F, 0.0F, 0.9163F));

		// The two 28 by 4 by 9 slabs start at y -10.1 and -11.5, so they overlap along y from
		// -10.1 to -7.5 and together cover -11.5 to -6.1.
		PartDefinition Body_r71 = Body.m_171599_("Body_r71", CubeListBuilder.m_171558_().m_171514_(64, 153).m_171488_(-15.0F, -10.1F, -4.5F, 28.0F, 4.0F, 9.0F, new CubeDeformation(0.0F)).m_171514_(64, 153).m_171488_(-15.0F, -11.5F, -4.5F, 28.0F, 4.0F, 9.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(1.0F, 4.9922F, 26.6702F, -0.733F, 0.0F, 0.0F));

		PartDefinition Body_r72 = Body.m_171599_("Body_r72", CubeListBuilder.m_171558_().m_171514_(145, 195).m_171480_().m_171488_(-2.0F, -2.0F, -4.5F, 4.0F, 4.0F, 9.0F, new CubeDeformation(0.0F)).m_171555_(false).m_171514_(145, 195).m_171480_().m_171488_(-2.0F, -0.5F, -4.5F, 4.0F, 4.0F, 9.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(-12.4344F, -2.1807F, 32.9014F, -0.8847F, -0.526F, 0.55F));

		PartDefinition Body_r73 = Body.m_171599_("Body_r73", CubeListBuilder.m_171558_().m_171514_(145, 195).m_171488_(-2.0F, -0.5F, -4.5F, 4.0F, 4.0F, 9.0F, new CubeDeformation(0.0F)).m_171514_(145, 195).m_171488_(-2.0F, -2.0F, -4.5F, 4.0F, 4.0F, 9.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(12.4344F, -2.1807F, 32.9014F, -0.8847F, 0.526F, -0.55F));

		PartDefinition Body_r74 = Body.m_171599_("Body_r74", CubeListBuilder.m_171558_().m_171514_(54, 195).m_171480_().m_171488_(-1.5F, -11.5F, 6.5F, 3.0F, 23.0F, 9.0F, new CubeDeformation(0.0F)).m_171555_(false).m_171514_(54, 195).m_171480_().m_171488_(0.3F, -11.5F, 6.5F, 3.0F, 23.0F, 9.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(2.8982F, -12.0429F, 26.7892F, 0.0F, 0.8901F, 0.0F));

		PartDefinition Body_r75 = Body.m_171599_("Body_r75", CubeListBuilder.m_171558_().m_171514_(54, 195).m_171488_(-3.3F, -11.5F, -4.5F, 3.0F, 23.0F, 9.0F, new CubeDeformation(0.0F)).m_171514_(54, 195).m_171488_(-1.5F, -11.5F, -4.5F, 3.0F, 23.0F, 9.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-11.4468F, -12.0429F, 33.7117F, 0.0F, -0.8901F, 0.0F));

		// Body_r20 and Body_r21 are the same 30 by 9 by 17 cube with opposite first angles,
		// ±0.2618. Each owns a mirrored pair at x ±16.7187 that copies Body_r63 and Body_r64's
		// last angles, so the side blocks follow each tilted slab.
		PartDefinition Body_r20 = Body.m_171599_("Body_r20", CubeListBuilder.m_171558_().m_171514_(79, 107).m_171488_(-15.0F, -7.7941F, -29.8296F, 30.0F, 9.0F, 17.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -1.041F, 46.1266F, 0.2618F, 0.0F, 0.0F));

		PartDefinition Body_r24_r1 = Body_r20.m_171599_("Body_r24_r1", CubeListBuilder.m_171558_().m_171514_(0, 23).m_171480_().m_171488_(8.8088F, -5.0056F, -13.3296F, 5.0F, 9.0F, 17.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(-16.7187F, -13.0659F, -16.5F, 0.0F, 0.0F, 1.1694F));

		PartDefinition Body_r23_r2 = Body_r20.m_171599_("Body_r23_r2", CubeListBuilder.m_171558_().m_171514_(0, 23).m_171488_(-13.8088F, -5.0056F, -13.3296F, 5.0F, 9.0F, 17.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(16.7187F, -13.0659F, -16.5F, 0.0F, 0.0F, -1.1694F));

		PartDefinition Body_r21 = Body.m_171599_("Body_r21", CubeListBuilder.m_171558_().m_171514_(79, 107).m_171488_(-15.0F, -5.2059F, -29.8296F, 30.0F, 9.0F, 17.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 7.5F, 14.0F, -0.2618F, 0.0F, 0.0F));

		PartDefinition Body_r23_r3 = Body_r21.m_171599_("Body_r23_r3", CubeListBuilder.m_171558_().m_171514_(0, 23).m_171480_().m_171488_(11.1912F, -3.9944F, -13.3296F, 5.0F, 9.0F, 17.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(-16.7187F, -13.0658F, -16.5F, 0.0F, 0.0F, 1.1694F));

		PartDefinition Body_r22_r1 = Body_r21.m_171599_("Body_r22_r1", CubeListBuilder.m_171558_().m_171514_(0, 23).m_171488_(-16.1912F, -3.9944F, -13.3296F, 5.0F, 9.0F, 17.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(16.7187F, -13.0658F, -16.5F, 0.0F, 0.0F, -1.1694F));

		// Body_r22 and Body_r23 share the offset (0, -10.5, 44) and differ in first angle, 0.1309
		// against 0.2618. Body_r22's cube is grown by 0.2 on every side.
		PartDefinition Body_r22 = Body.m_171599_("Body_r22", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-1.0F, 5.3474F, -6.6572F, 2.0F, 6.0F, 2.0F, new CubeDeformation(0.2F)), PartPose.m_171423_(0.0F, -10.5F, 44.0F, 0.1309F, 0.0F, 0.0F));

		PartDefinition Body_r23 = Body.m_171599_("Body_r23", CubeListBuilder.m_171558_().m_171514_(168, 50).m_171488_(-1.0F, -8.7941F, -7.3296F, 2.0F, 14.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -10.5F, 44.0F, 0.2618F, 0.0F, 0.0F));

		// RL_F's pivot is at (-12.9, -2, -4). Its children start with the opposite offset, 12.9
		// and 4, so their cube coordinates read like model-frame values. The 10-wide block from
		// -18.1 to -8.1 has a midpoint of -13.1, next to the pivot's -12.9. The child's first
		// angle of 0.1309 undoes the parent's -0.1309, so at rest these cubes have no net tilt on
		// that axis.
		PartDefinition RL_F = partdefinition.m_171599_("RL_F", CubeListBuilder.m_171558_(), PartPose.m_171423_(-12.9F, -2.0F, -4.0F, -0.1309F, 0.0F, 0.0F));

		// Besides the 10 by 16 by 10 block, three 3 by 3 by 3 cubes sit at x -18.6, -14.6 and
		// -10.6, 4 units apart, at z -17.7. A 10 by 5 by 2 strip sits at z -15.7, directly in
		// front of the block's -13.7 face.
		PartDefinition RL_F_r1 = RL_F.m_171599_("RL_F_r1", CubeListBuilder.m_171558_().m_171514_(81, 190).m_171480_().m_171488_(-18.1F, -16.0F, -13.7F, 10.0F, 16.0F, 10.0F, new CubeDeformation(0.0F)).m_171555_(false).m_171514_(98, 77).m_171488_(-14.6F, -2.98F, -17.7F, 3.0F, 3.0F, 3.0F, new CubeDeformation(0.0F)).m_171514_(98, 77).m_171488_(-10.6F, -2.98F, -17.7F, 3.0F, 3.0F, 3.0F, new CubeDeformation(0.0F)).m_171514_(98, 77).m_171488_(-18.6F, -2.98F, -17.7F, 3.0F, 3.0F, 3.0F, new CubeDeformation(0.0F)).m_171514_(52, 142).m_171488_(-18.1F, -5.0F, -15.7F, 10.0F, 5.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(12.9F, 26.0F, 4.0F, 0.1309F, 0.0F, 0.0F));

		// bone3 is a cube-less pivot for two segments. Every angle along this chain is a first
		// angle, so tilts add up. LeftLeg_r5 ends at -0.1309 - 0.3927 + 0.3491 = -0.1745, and
		// LeftLeg_r6 at -0.1309 - 0.3927 - 0.3054 = -0.829.
		PartDefinition bone3 = RL_F.m_171599_("bone3", CubeListBuilder.m_171558_(), PartPose.m_171423_(12.9F, 26.2F, -4.0F, -0.3927F, 0.0F, 0.0F));

		// Each segment is a grown block with thin 1-tall plates around it. The plates use 0.17
		// deformation against the block's 0.15 in LeftLeg_r5, and 0.12 against 0.1 in LeftLeg_r6,
		// so the plates stay just outside the block they wrap.
		PartDefinition LeftLeg_r5 = bone3.m_171599_("LeftLeg_r5", CubeListBuilder.m_171558_().m_171514_(175, 167).m_171480_().m_171488_(-18.0F, -7.1319F, -9.9241F, 10.0F, 16.0F, 10.0F, new CubeDeformation(0.15F)).m_171555_(false).m_171514_(206, 230).m_171480_().m_171488_(-18.0F, 0.8681F, -9.9241F, 10.0F, 1.0F, 10.0F, new CubeDeformation(0.17F)).m_171555_(false).m_171514_(206, 230).m_171480_().m_171488_(-18.0F, 7.1681F, -9.9241F, 10.0F, 1.0F, 10.0F, new CubeDeformation(0.17F)).m_171555_(false).m_171514_(206, 230).m_171480_().m_171488_(-13.45F, 7.9681F, -9.9241F, 1.0F, 1.0F, 10.0F, new CubeDeformation(0.17F)).m_171555_(false), PartPose.m_171423_(-0.1F, -22.1102F, -6.1868F, 0.3491F, 0.0F, 0.0F));

		PartDefinition LeftLeg_r6 = bone3.m_171599_("LeftLeg_r6", CubeListBuilder.m_171558_().m_171514_(0, 170).m_171488_(-18.0F, -6.3137F, -8.3781F, 10.0F, 18.0F, 10.0F, new CubeDeformation(0.1F)).m_171514_(216, 245).m_171488_(-18.0F, 1.8863F, -8.3781F, 10.0F, 1.0F, 10.0F, new CubeDeformation(0.12F)).m_171514_(216, 245).m_171488_(-18.0F, 6.8863F, -8.3781F, 10.0F, 1.0F, 10.0F, new CubeDeformation(0.12F)), PartPose.m_171423_(-0.1F, -22.1102F, -1.6868F, -0.3054F, 0.0F, 0.0F));

		// LL_F mirrors RL_F at x 12.9, and its children use -12.9 to cancel it. Its toe and strip
		// cubes span x 7.6 to 18.6, the reflection of RL_F's -18.6 to -7.6.
		PartDefinition LL_F = partdefinition.m_171599_("LL_F", CubeListBuilder.m_171558_(), PartPose.m_171423_(12.9F, -2.0F, -4.0F, -0.1309F, 0.0F, 0.0F));

		PartDefinition RL_F_r2 = LL_F.m_171599_("RL_F_r2", CubeListBuilder.m_171558_().m_171514_(81, 190).m_171488_(8.1F, -16.0F, -13.7F, 10.0F, 16.0F, 10.0F, new CubeDeformation(0.0F)).m_171514_(98, 77).m_171480_().m_171488_(11.6F, -2.98F, -17.7F, 3.0F, 3.0F, 3.0F, new CubeDeformation(0.0F)).m_171555_(false).m_171514_(98, 77).m_171480_().m_171488_(7.6F, -2.98F, -17.7F, 3.0F, 3.0F, 3.0F, new CubeDeformation(0.0F)).m_171555_(false).m_171514_(98, 77).m_171480_().m_171488_(15.6F, -2.98F, -17.7F, 3.0F, 3.0F, 3.0F, new CubeDeformation(0.0F)).m_171555_(false).m_171514_(52, 142).m_171480_().m_171488_(8.1F, -5.0F, -15.7F, 10.0F, 5.0F, 2.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(-12.9F, 26.0F, 4.0F, 0.1309F, 0.0F, 0.0F));

		PartDefinition bone4 = LL_F.m_171599_("bone4", CubeListBuilder.m_171558_(), PartPose.m_171423_(-12.9F, 26.2F, -4.0F, -0.3927F, 0.0F, 0.0F));

		PartDefinition LeftLeg_r7 = bone4.m_171599_("LeftLeg_r7", CubeListBuilder.m_171558_().m_171514_(175, 167).m_171488_(8.0F, -7.1319F, -9.9241F, 10.0F, 16.0F, 10.0F, new CubeDeformation(0.15F)).m_171514_(206, 230).m_171488_(8.0F, 0.8681F, -9.9241F, 10.0F, 1.0F, 10.0F, new CubeDeformation(0.17F)).m_171514_(206, 230).m_171488_(8.0F, 7.1681F, -9.9241F, 10.0F, 1.0F, 10.0F, new CubeDeformation(0.17F)), PartPose.m_171423_(0.1F, -22.1102F, -6.1868F, 0.3491F, 0.0F, 0.0F));

		PartDefinition LeftLeg_r8 = bone4.m_171599_("LeftLeg_r8", CubeListBuilder.m_171558_().m_171514_(0, 170).m_171480_().m_171488_(8.0F, -6.3137F, -8.3781F, 10.0F, 18.0F, 10.0F, new CubeDeformation(0.1F)).m_171555_(false).m_171514_(216, 245).m_171480_().m_171488_(8.0F, 1.8863F, -8.3781F, 10.0F, 1.0F, 10.0F, new CubeDeformation(0.12F)).m_171555_(false).m_171514_(216, 245).m_171480_().m_171488_(8.0F, 6.8863F, -8.3781F, 10.0F, 1.0F, 10.0F, new CubeDeformation(0.12F)).m_171555_(false), PartPose.m_171423_(0.1F, -22.1102F, -1.6868F, -0.3054F, 0.0F, 0.0F));

		// RL_B sits on the +x side at 14.6, the same side as LL_F. Its child offsets use -12.9, so
		// unlike the front legs the pivot is not cancelled: 14.6 - 12.9 leaves 1.7 in x. Its y and
		// z offsets also differ from the front legs', 26.0513 and 11.2168.
		PartDefinition RL_B = partdefinition.m_171599_("RL_B", CubeListBuilder.m_171558_(), PartPose.m_171423_(14.6F, -2.0F, 22.8F, -0.1309F, 0.0F, 0.0F));

		PartDefinition RL_F_r3 = RL_B.m_171599_("RL_F_r3", CubeListBuilder.m_171558_().m_171514_(81, 190).m_171488_(8.1F, -16.0F, -15.8F, 10.0F, 16.0F, 10.0F, new CubeDeformation(0.0F)).m_171514_(98, 77).m_171480_().m_171488_(11.6F, -2.98F, -19.8F, 3.0F, 3.0F, 3.0F, new CubeDeformation(0.0F)).m_171555_(false).m_171514_(98, 77).m_171480_().m_171488_(7.6F, -2.98F, -19.8F, 3.0F, 3.0F, 3.0F, new CubeDeformation(0.0F)).m_171555_(false).m_171514_(98, 77).m_171480_().m_171488_(15.6F, -2.98F, -19.8F, 3.0F, 3.0F, 3.0F, new CubeDeformation(0.0F)).m_171555_(false).m_171514_(52, 142).m_171480_().m_171488_(8.1F, -5.0F, -17.8F, 10.0F, 5.0F, 2.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(-12.9F, 26.0513F, 11.2168F, 0.1309F, 0.0F, 0.0F));

		PartDefinition bone6 = RL_B.m_171599_("bone6", CubeListBuilder.m_171558_(), PartPose.m_171423_(-12.9F, 26.2513F, 3.2168F, -0.3054F, 0.0F, 0.0F));

		PartDefinition LeftLeg_r4 = bone6.m_171599_("LeftLeg_r4", CubeListBuilder.m_171558_().m_171514_(175, 167).m_171488_(8.0F, -13.4947F, -10.7779F, 10.0F, 22.0F, 10.0F, new CubeDeformation(0.15F)).m_171514_(196, 230).m_171488_(8.0F, 7.5053F, -10.7779F, 10.0F, 1.0F, 10.0F, new CubeDeformation(0.17F)).m_171514_(196, 230).m_171488_(8.0F, 2.6053F, -10.7779F, 10.0F, 1.0F, 10.0F, new CubeDeformation(0.17F)), PartPose.m_171423_(0.1F, -22.1102F, -6.1868F, 0.3491F, 0.0F, 0.0F));

		// The back-leg segments are longer than the front ones: 22 and 21 tall instead of 16 and
		// 18. LeftLeg_r9 adds a fourth 10 by 14 by 10 block at z -13.4763 that overlaps the
		// 21-tall one.
		PartDefinition LeftLeg_r9 = bone6.m_171599_("LeftLeg_r9", CubeListBuilder.m_171558_().m_171514_(24, 91).m_171480_().m_171488_(8.0F, -9.0817F, -9.2763F, 10.0F, 21.0F, 10.0F, new CubeDeformation(0.1F)).m_171555_(false).m_171514_(197, 245).m_171480_().m_171488_(8.0F, 7.6183F, -9.2763F, 10.0F, 1.0F, 10.0F, new CubeDeformation(0.12F)).m_171555_(false).m_171514_(197, 245).m_171480_().m_171488_(8.0F, 3.7183F, -9.2763F, 10.0F, 1.0F, 10.0F, new CubeDeformation(0.12F)).m_171555_(false).m_171514_(0, 170).m_171480_().m_171488_(8.0F, -9.0817F, -13.4763F, 10.0F, 14.0F, 10.0F, new CubeDeformation(0.1F)).m_171555_(false), PartPose.m_171423_(0.1F, -22.1102F, -1.6868F, -0.3054F, 0.0F, 0.0F));

		// LL_B at x -14.6 mirrors RL_B. Its children use +12.9, which likewise leaves a net x of
		// -1.7.
		PartDefinition LL_B = partdefinition.m_171599_("LL_B", CubeListBuilder.m_171558_(), PartPose.m_171423_(-14.6F, -2.0F, 22.8F, -0.1309F, 0.0F, 0.0F));

		PartDefinition RL_F_r4 = LL_B.m_171599_("RL_F_r4", CubeListBuilder.m_171558_().m_171514_(81, 190).m_171480_().m_171488_(-18.1F, -16.0F, -15.8F, 10.0F, 16.0F, 10.0F, new CubeDeformation(0.0F)).m_171555_(false).m_171514_(98, 77).m_171488_(-14.6F, -2.98F, -19.8F, 3.0F, 3.0F, 3.0F, new CubeDeformation(0.0F)).m_171514_(98, 77).m_171488_(-10.6F, -2.98F, -19.8F, 3.0F, 3.0F, 3.0F, new CubeDeformation(0.0F)).m_171514_(98, 77).m_171488_(-18.6F, -2.98F, -19.8F, 3.0F, 3.0F, 3.0F, new CubeDeformation(0.0F)).m_171514_(52, 142).m_171488_(-18.1F, -5.0F, -17.8F, 10.0F, 5.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(12.9F, 24.9045F, 12.7147F, 0.1309F, 0.0F, 0.0F));

		PartDefinition bone5 = LL_B.m_171599_("bone5", CubeListBuilder.m_171558_(), PartPose.m_171423_(12.9F, 25.1045F, 4.7147F, -0.3054F, 0.0F, 0.0F));

		PartDefinition LeftLeg_r2 = bone5.m_171599_("LeftLeg_r2", CubeListBuilder.m_171558_().m_171514_(175, 167).m_171480_().m_171488_(-18.0F, -13.4947F, -10.7779F, 10.0F, 22.0F, 10.0F, new CubeDeformation(0.15F)).m_171555_(false).m_171514_(196, 230).m_171480_().m_171488_(-18.0F, 7.5053F, -10.7779F, 10.0F, 1.0F, 10.0F, new CubeDeformation(0.17F)).m_171555_(false).m_171514_(196, 230).m_171480_().m_171488_(-18.0F, 2.6053F, -10.7779F, 10.0F, 1.0F, 10.0F, new CubeDeformation(0.17F)).m_171555_(false), PartPose.m_171423_(-0.1F, -22.1102F, -6.1868F, 0.3491F, 0.0F, 0.0F));

		PartDefinition LeftLeg_r3 = bone5.m_171599_("LeftLeg_r3", CubeListBuilder.m_171558_().m_171514_(24, 91).m_171488_(-18.0F, -9.0817F, -9.2763F, 10.0F, 21.0F, 10.0F, new CubeDeformation(0.1F)).m_171514_(197, 245).m_171488_(-18.0F, 7.6183F, -9.2763F, 10.0F, 1.0F, 10.0F, new CubeDeformation(0.12F)).m_171514_(197, 245).m_171488_(-18.0F, 3.7183F, -9.2763F, 10.0F, 1.0F, 10.0F, new CubeDeformation(0.12F)).m_171514_(0, 170).m_171488_(-18.0F, -9.0817F, -13.4763F, 10.0F, 14.0F, 10.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-0.1F, -22.1102F, -1.6868F, -0.3054F, 0.0F, 0.0F));
		// The 256 by 256 size applies to every integer pair passed to m_171514_ above, and those
		// values reach 250. Changing these two numbers means checking those pairs against the new
		// bounds.
		return LayerDefinition.m_171565_(meshdefinition, 256, 256);
	}

	/**
	 * Forwards the same pose stack, consumer, light, overlay and colour to each of the six roots
	 * in turn. Since every other part hangs beneath one of them, these six calls cover the whole
	 * tree. A top-level part added in createBodyLayer also needs a field, a lookup and a call
	 * here.
	 */
	@Override
	public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		Head.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		Body.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		RL_F.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		LL_F.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		RL_B.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
		LL_B.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
	}

	/**
	 * Writes head and leg values on every call from the current inputs alone. Nothing from the
	 * previous call is blended in, so the pose jumps straight to whatever the inputs give. When
	 * limbSwingAmount is 0, all four legs get 0 whatever limbSwing is.
	 */
	@Override
	public void m_6973_(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		// Diagonally opposite legs share a sign: LL_B at x -14.6 at the back and LL_F at 12.9 at
		// the front both take the negated value. RL_F and RL_B take the positive one. If
		// Mth.m_14089_(limbSwing) returned 0.8 with limbSwingAmount 0.5, LL_B and LL_F would get
		// -0.4 while RL_F and RL_B would get 0.4.
		this.LL_B.f_104203_ = Mth.m_14089_(limbSwing * 1.0F) * -1.0F * limbSwingAmount;
		// Dividing by 180/π turns the degree input into radians. For example, a netHeadYaw of 90
		// gives about 1.5708 and 45 gives about 0.7854. The head and its whole subtree turn by
		// that amount.
		this.Head.f_104204_ = netHeadYaw / (180F / (float) Math.PI);
		// headPitch uses the same degree-to-radian division. A headPitch of -30 becomes about
		// -0.5236.
		this.Head.f_104203_ = headPitch / (180F / (float) Math.PI);
		this.LL_F.f_104203_ = Mth.m_14089_(limbSwing * 1.0F) * -1.0F * limbSwingAmount;
		// The multiplier 1.0 here, against -1.0 for LL_B and LL_F, keeps RL_F in the opposite
		// phase to the LL pair. Changing only one of these signs would put a leg in step with the
		// wrong pair.
		this.RL_F.f_104203_ = Mth.m_14089_(limbSwing * 1.0F) * 1.0F * limbSwingAmount;
		this.RL_B.f_104203_ = Mth.m_14089_(limbSwing * 1.0F) * 1.0F * limbSwingAmount;
	}
}
