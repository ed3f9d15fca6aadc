/*
 * Builds and animates a dragon made of a head, a hinged jaw, teeth, horn and whisker chains, and
 * an eight-segment body in which each segment hangs from the one before it. createBodyLayer
 * defines the whole tree, and the constructor fetches the parts it animates back out of it under
 * the same names. Each frame, m_6973_ resets the jaw angle, turns the outer whisker segments with
 * age, and sways each body segment around its rest yaw from SPINE_BASE_Y_ROT. m_7695_ draws only
 * three top-level parts, and the rest follow as their children. The two visibility setters let a
 * renderer hide the teeth and eyes between draws.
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
import net.minecraft.util.Mth;
import net.quavivel.entity.EntityEightGates;

public class ModelNightGuyDragon extends EntityModel<EntityEightGates.EntityNGDragon> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "night_guy_dragon"), "main");
    /**
     * Rest yaw in radians for each body segment, indexed the same way as spine. The build step
     * uses it for the poses and the animation adds sway on top of it, so with zero sway the
     * animated pose equals the built one. Because each segment is a child of the previous one, the
     * yaws add up along the chain.
     */
    private static final float[] SPINE_BASE_Y_ROT = {
            -0.7854f, 0.7854f, 0.7854f, 0.3927f, -0.7854f, -0.7854f, -0.7854f, 0.7854f
    };

    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart teethUpper;
    private final ModelPart teethLower;
    private final ModelPart eyes;
    /**
     * Six segments per side. Index 0 hangs from head and each later index is a child of the one
     * before it.
     */
    private final ModelPart[] whiskerLeft = new ModelPart[6];
    private final ModelPart[] whiskerRight = new ModelPart[6];
    private final ModelPart[] spine = new ModelPart[8];

    /**
     * The lookups must follow the parent structure that createBodyLayer builds. teethLower is
     * fetched from jaw, not from head, and whisker and spine entry i is fetched from entry i - 1,
     * so the loops depend on each chain being nested exactly that way.
     */
    public ModelNightGuyDragon(ModelPart root) {
        this.head = root.m_171324_("head");
        this.jaw = head.m_171324_("jaw");
        this.teethUpper = head.m_171324_("teethUpper");
        this.teethLower = jaw.m_171324_("teethLower");
        this.eyes = root.m_171324_("eyes");
        this.whiskerLeft[0] = head.m_171324_("whiskerLeft0");
        this.whiskerRight[0] = head.m_171324_("whiskerRight0");
        for (int i = 1; i < 6; i++) {
            this.whiskerLeft[i] = whiskerLeft[i - 1].m_171324_("whiskerLeft" + i);
            this.whiskerRight[i] = whiskerRight[i - 1].m_171324_("whiskerRight" + i);
        }
        this.spine[0] = root.m_171324_("spine0");
        for (int i = 1; i < spine.length; i++) {
            this.spine[i] = spine[i - 1].m_171324_("spine" + i);
        }
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(176, 44).m_171488_(-6.0F, 6.0F, -26.0F, 12.0F, 5.0F, 16.0F, new CubeDeformation(1.0F))
                .m_171514_(112, 30).m_171488_(-8.0F, -1.0F, -11.0F, 16.0F, 16.0F, 16.0F, new CubeDeformation(1.0F))
                .m_171514_(112, 0).m_171480_().m_171481_(2.0F, 4.0F, -28.0F, 4.0F, 4.0F, 6.0F).m_171555_(false)
                .m_171514_(112, 0).m_171481_(-6.0F, 4.0F, -28.0F, 4.0F, 4.0F, 6.0F),
                PartPose.f_171404_);
        // The offset of 24 and the box top at -12 place the upper teeth at y 12 to 14 in head
        // space, just under the snout box, which ends at y 11.
        head.m_171599_("teethUpper", CubeListBuilder.m_171558_()
                .m_171514_(152, 146).m_171488_(-6.0F, -12.0F, -26.0F, 12.0F, 2.0F, 16.0F, new CubeDeformation(0.5F)),
                PartPose.m_171419_(0.0F, 24.0F, 0.0F));
        // bone, bone2 and bone3 are flat boxes with zero depth. The constructor never fetches
        // them, so they only follow the head and are never posed on their own. bone and bone2
        // mirror each other in x and yaw.
        head.m_171599_("bone", CubeListBuilder.m_171558_()
                .m_171514_(0, 200).m_171481_(0.0F, -8.0F, 0.0F, 10.0F, 16.0F, 0.0F),
                PartPose.m_171423_(9.0F, 7.0F, -11.0F, 0.0F, -0.7854F, 0.0F));
        head.m_171599_("bone2", CubeListBuilder.m_171558_()
                .m_171514_(0, 200).m_171480_().m_171481_(-10.0F, -8.0F, 0.0F, 10.0F, 16.0F, 0.0F).m_171555_(false),
                PartPose.m_171423_(-9.0F, 7.0F, -11.0F, 0.0F, 0.7854F, 0.0F));
        head.m_171599_("bone3", CubeListBuilder.m_171558_()
                .m_171514_(0, 50).m_171481_(-8.0F, -10.0F, 0.0F, 16.0F, 10.0F, 0.0F),
                PartPose.m_171423_(0.0F, -2.0F, -11.0F, -0.8727F, 0.0F, 0.0F));

        // The jaw pivots at y 11, z -9 and starts opened by 0.5236 rad. m_6973_ writes the same
        // angle again on every frame.
        PartDefinition jaw = head.m_171599_("jaw", CubeListBuilder.m_171558_()
                .m_171514_(176, 65).m_171488_(-6.0F, 0.0F, -16.75F, 12.0F, 4.0F, 16.0F, new CubeDeformation(1.0F)),
                PartPose.m_171423_(0.0F, 11.0F, -9.0F, 0.5236F, 0.0F, 0.0F));
        // In jaw space the offset (0, 13, 9) moves the box to y -3 to -1 and z -16.75 to -0.75.
        // That is the same z span as the jaw box and sits just above the jaw's top, so the lower
        // teeth swing with the jaw.
        jaw.m_171599_("teethLower", CubeListBuilder.m_171558_()
                .m_171514_(112, 144).m_171488_(-6.0F, -16.0F, -25.75F, 12.0F, 2.0F, 16.0F, new CubeDeformation(0.5F)),
                PartPose.m_171419_(0.0F, 13.0F, 9.0F));

        // The left and right chains are mirror pairs: x, base yaw and child yaw all flip sign
        // between them, and only the left side gets the mirror flag.
        addHornChain(head, "hornRight", -6.0F, -0.5236F, 0.0873F, false);
        addHornChain(head, "hornLeft", 6.0F, 0.5236F, -0.0873F, true);
        addWhiskerChain(head, "whiskerLeft", 6.0F, 1.0472F, -0.1745F, true);
        addWhiskerChain(head, "whiskerRight", -6.0F, -1.0472F, 0.1745F, false);

        // previous moves down the chain, so each new segment becomes the child of the last one.
        PartDefinition previous = root;
        // Both arrays need one entry per loop pass (eight). Lowering the inflation toward the tail
        // thins the last segments.
        float[] bodyDeform = {2.0F, 2.0F, 2.0F, 2.0F, 2.0F, 1.0F, 0.5F, 0.0F};
        float[] finDeform = {1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.5F, 0.25F, 0.0F};
        // Segment 0 sits at (0, 6.5, 7) on the root. Each later segment sits 11 units along its
        // parent's z, so the body trails behind the head and bends by the combined yaws.
        for (int i = 0; i < 8; i++) {
            previous = previous.m_171599_("spine" + i, CubeListBuilder.m_171558_()
                    .m_171514_(192, 104).m_171488_(-5.0F, -4.5F, 0.0F, 10.0F, 10.0F, 10.0F, new CubeDeformation(bodyDeform[i]))
                    .m_171514_(48, 0).m_171488_(-1.0F, -10.5F, 2.0F, 2.0F, 4.0F, 6.0F, new CubeDeformation(finDeform[i])),
                    i == 0 ? PartPose.m_171423_(0.0F, 6.5F, 7.0F, 0.0F, SPINE_BASE_Y_ROT[i], 0.0F)
                            : PartPose.m_171423_(0.0F, 0.0F, 11.0F, 0.0F, SPINE_BASE_Y_ROT[i], 0.0F));
        }

        // The eyes hang from the root instead of the head, so they are drawn and hidden
        // separately. At z -12.1 they sit just in front of the skull box, whose face is at -11
        // minus its inflation of 1.
        root.m_171599_("eyes", CubeListBuilder.m_171558_()
                .m_171514_(130, 50).m_171481_(-6.6F, 2.6F, -12.1F, 3.0F, 2.0F, 0.0F)
                .m_171514_(130, 50).m_171480_().m_171481_(3.6F, 2.6F, -12.1F, 3.0F, 2.0F, 0.0F).m_171555_(false),
                PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    /**
     * Adds a base horn on the head at (x, -2, -13) and then five children named name0 to name4.
     * Each child sits 7 units along its parent's z, and its inflation drops from 0.8 to 0.0, which
     * tapers the horn. The constructor never fetches these parts, so they stay in the built pose.
     */
    private static void addHornChain(PartDefinition head, String name, float x, float yRot, float childYRot, boolean mirror) {
        PartDefinition current = head.m_171599_(name, hornBox(1.0F, mirror),
                PartPose.m_171423_(x, -2.0F, -13.0F, 0.0873F, yRot, 0.0F));
        float[] deform = {0.8F, 0.6F, 0.4F, 0.2F, 0.0F};
        for (int i = 0; i < deform.length; i++) {
            current = current.m_171599_(name + i, hornBox(deform[i], mirror),
                    PartPose.m_171423_(0.0F, 0.0F, 7.0F, 0.0873F, childYRot, 0.0F));
        }
    }

    /**
     * When mirror is set, the box is placed between m_171480_ and m_171555_(false), the same
     * pattern the head uses for its mirrored boxes.
     */
    private static CubeListBuilder hornBox(float deformation, boolean mirror) {
        CubeListBuilder builder = CubeListBuilder.m_171558_().m_171514_(0, 0);
        if (mirror) {
            builder = builder.m_171480_();
        }
        builder = builder.m_171488_(-1.0F, -2.0F, 0.0F, 2.0F, 4.0F, 6.0F, new CubeDeformation(deformation));
        return mirror ? builder.m_171555_(false) : builder;
    }

    /**
     * Unlike the horns, the base is named name + "0" and the children are numbered 1 to 5. This
     * matches the names the constructor looks up. deform[i - 1] maps loop index 1 to the first
     * inflation value. Each child sits 6 units further along z with a slight pitch of -0.0873.
     */
    private static void addWhiskerChain(PartDefinition head, String name, float x, float yRot, float childYRot, boolean mirror) {
        PartDefinition current = head.m_171599_(name + "0", whiskerBox(0.8F, mirror),
                PartPose.m_171423_(x, 6.0F, -24.0F, 0.0F, yRot, 0.0F));
        float[] deform = {0.7F, 0.6F, 0.5F, 0.4F, 0.2F};
        for (int i = 1; i < 6; i++) {
            current = current.m_171599_(name + i, whiskerBox(deform[i - 1], mirror),
                    PartPose.m_171423_(0.0F, 0.0F, 6.0F, -0.0873F, childYRot, 0.0F));
        }
    }

    private static CubeListBuilder whiskerBox(float deformation, boolean mirror) {
        CubeListBuilder builder = CubeListBuilder.m_171558_().m_171514_(0, 0);
        if (mirror) {
            builder = builder.m_171480_();
        }
        builder = builder.m_171488_(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 6.0F, new CubeDeformation(deformation));
        return mirror ? builder.m_171555_(false) : builder;
    }

    /**
     * The flags stay set across frames, so a caller that hides parts for one draw has to set them
     * back itself.
     */
    public void setTeethAndEyesVisible(boolean visible) {
        teethUpper.f_104207_ = visible;
        teethLower.f_104207_ = visible;
        eyes.f_104207_ = visible;
    }

    public void setEyesVisible(boolean visible) {
        eyes.f_104207_ = visible;
    }

    /**
     * Whisker segments 2 to 5 get a z-rotation that grows linearly and without limit as ageInTicks
     * rises, in opposite directions on the two sides. At ageInTicks 72 the value is about 6.29
     * rad. Segments 0 and 1 keep their built pose.
     */
    @Override
    public void m_6973_(EntityEightGates.EntityNGDragon entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        jaw.f_104203_ = 0.5236F;
        for (int i = 2; i < 6; i++) {
            whiskerLeft[i].f_104205_ = 0.0873F * ageInTicks;
            whiskerRight[i].f_104205_ = -0.0873F * ageInTicks;
        }

        // Both values come from limbSwing * 0.6662. Segments 0, 1, 4 and 5 use dragonSpeed and the
        // others use dragonFB, which puts the two groups out of phase. For example, with value 1
        // and limbSwingAmount 1, segment 3 gets a yaw of 0.3927 + 0.1 = 0.4927.
        float dragonSpeed = Mth.m_14089_(limbSwing * 0.6662F);
        float dragonFB = Mth.m_14031_(limbSwing * 0.6662F);
        for (int i = 0; i < spine.length; i++) {
            float value = 0.0F;
            // During the first 20 ticks of life value stays 0, so every segment holds its rest
            // yaw.
            if (entity.getTicksAlive() > 20) {
                value = i != 0 && i != 1 && i != 4 && i != 5 ? dragonFB : dragonSpeed;
            }
            spine[i].f_104204_ = SPINE_BASE_Y_ROT[i] + value * 0.1F * limbSwingAmount;
        }
    }

    /**
     * Only the three top-level parts are drawn directly. The jaw, teeth, horns, whiskers and later
     * body segments are drawn through their parents.
     */
    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int light, int overlay,
                        float red, float green, float blue, float alpha) {
        head.m_104306_(poseStack, buffer, light, overlay, red, green, blue, alpha);
        spine[0].m_104306_(poseStack, buffer, light, overlay, red, green, blue, alpha);
        eyes.m_104306_(poseStack, buffer, light, overlay, red, green, blue, alpha);
    }
}
