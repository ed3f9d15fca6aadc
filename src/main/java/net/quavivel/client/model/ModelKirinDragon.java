/*
 * Builds and animates a long serpent model. createBodyLayer lays out a head (with jaw, teeth, horn
 * chains and whisker chains), a chain of 100 spine segments each parented to the previous one, and
 * a separate eyes part. The constructor walks the whisker and spine chains by their build-time
 * names and stores them in arrays. Each frame m_6973_ sets the pitch of the head and jaw, moves
 * the outer whisker segments with age, and angles one spine segment per entry of getPartRot while
 * flagging the rest off. m_7695_ draws head, the first spine segment and eyes.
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
import net.quavivel.entity.EntityKirin;
import net.quavivel.procedure.ProcedureUtils;

public class ModelKirinDragon extends EntityModel<EntityKirin.EC> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "kirin"), "main");
    private final ModelPart head, jaw, teethUpper, teethLower, eyes;
    private final ModelPart[] whiskerLeft = new ModelPart[6];
    private final ModelPart[] whiskerRight = new ModelPart[6];
    /**
     * The length 100 must equal the number of segments built in createBodyLayer, because the
     * constructor walks the chain up to spine.length.
     */
    private final ModelPart[] spine = new ModelPart[100];

    public ModelKirinDragon(ModelPart part) {
        this.head = part.m_171324_("head");
        this.jaw = this.head.m_171324_("jaw");
        this.teethUpper = this.head.m_171324_("teethUpper");
        this.teethLower = this.jaw.m_171324_("teethLower");
        this.eyes = part.m_171324_("eyes");
        whiskerLeft[0] = this.head.m_171324_("whiskerLeft0");
        whiskerRight[0] = this.head.m_171324_("whiskerRight0");
        // Index 0 hangs off head, and each later whisker is a child of the one before it, so both
        // arrays are filled in chain order.
        for (int i = 1; i < 6; i++) {
            whiskerLeft[i] = whiskerLeft[i - 1].m_171324_("whiskerLeft" + i);
            whiskerRight[i] = whiskerRight[i - 1].m_171324_("whiskerRight" + i);
        }
        spine[0] = part.m_171324_("spine0");
        for (int i = 1; i < spine.length; i++) {
            spine[i] = spine[i - 1].m_171324_("spine" + i);
        }
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshDefinition = new MeshDefinition();
        PartDefinition part = meshDefinition.m_171576_();
        PartDefinition head = part.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(176, 44)
                .m_171488_(-6.0F, 6.0F, -26.0F, 12.0F, 5.0F, 16.0F, new CubeDeformation(1.0F))
                .m_171514_(112, 30).m_171488_(-8.0F, -1.0F, -11.0F, 16.0F, 16.0F, 16.0F, new CubeDeformation(1.0F))
                .m_171514_(112, 0).m_171488_(-5.0F, 5.0F, -26.0F, 2.0F, 2.0F, 4.0F, new CubeDeformation(1.0F))
                .m_171514_(112, 0).m_171480_().m_171488_(3.0F, 5.0F, -26.0F, 2.0F, 2.0F, 4.0F, new CubeDeformation(1.0F)).m_171555_(false), PartPose.f_171404_);

        // teethUpper sits at (0, 24, 0) in head space. teethLower lands at the same point while
        // the jaw is unrotated, because the jaw's (0, 11, -9) plus teethLower's (0, 13, 9) sums to
        // (0, 24, 0).
        head.m_171599_("teethUpper", CubeListBuilder.m_171558_().m_171514_(152, 146)
                .m_171488_(-6.0F, -12.0F, -26.0F, 12.0F, 2.0F, 16.0F, new CubeDeformation(0.5F)), PartPose.m_171419_(0.0F, 24.0F, 0.0F));

        head.m_171599_("bone", CubeListBuilder.m_171558_().m_171514_(0, 200)
                .m_171481_(0.0F, -16/2F, 0, 16/2F, 32/2F, 0), PartPose.m_171423_(18/2F, 14/2F, -22/2F, 0.0F, -0.7854F, 0.0F));
        head.m_171599_("bone2", CubeListBuilder.m_171558_().m_171514_(0, 200).m_171480_()
                .m_171481_(-16/2F, -16/2F, 0, 16/2F, 32/2F, 0).m_171555_(false), PartPose.m_171423_(-18/2F, 14/2F, -22/2F, 0.0F, 0.7854F, 0.0F));
        head.m_171599_("bone3", CubeListBuilder.m_171558_().m_171514_(0, 50)
                .m_171481_(-16/2F, -20/2F, 0, 32/2F, 20/2F, 0), PartPose.m_171423_(0.0F, -2.0F, -11.0F, -0.8727F, 0.0F, 0.0F));

        PartDefinition jaw = head.m_171599_("jaw", CubeListBuilder.m_171558_().m_171514_(176, 65)
                .m_171488_(-6.0F, 0.0F, -16.75F, 12.0F, 4.0F, 16.0F, new CubeDeformation(1.0F)), PartPose.m_171419_(0.0F, 11.0F, -9.0F));

        jaw.m_171599_("teethLower", CubeListBuilder.m_171558_().m_171514_(112, 144)
                .m_171488_(-6.0F, -16.0F, -25.75F, 12.0F, 2.0F, 16.0F, new CubeDeformation(0.5F)), PartPose.m_171419_(0.0F, 13.0F, 9.0F));

        addHornChain(head, "hornRight", -6.0F, -0.5236F, false);
        addHornChain(head, "hornLeft", 6.0F, 0.5236F, true);

        addWhiskerChain(head, "whiskerLeft", 6.0F, 1.0472F, -0.1745F, true);
        addWhiskerChain(head, "whiskerRight", -6.0F, -1.0472F, 0.1745F, false);

        // each spine segment is attached to the previous one
        PartDefinition temp = part;
        // Each segment is created under the one made in the previous pass. Segment 0 sits at (0,
        // 6.5, 7), and each later segment is 11 units further along z from its parent. With all
        // angles at zero, segment 3 sits at z 7 + 3 * 11 = 40.
        for (int i = 0; i < 100; i++) {
            temp = temp.m_171599_("spine" + i, CubeListBuilder.m_171558_()
                            .m_171514_(192, 104)
                            .m_171488_(-5.0F, -4.5F, 0, 10.0F, 10.0F, 10.0F, new CubeDeformation(2.0F))
                            .m_171514_(48, 0)
                            .m_171488_(-1.0F, -10.5F, 2.0F, 2.0F, 4.0F, 6.0F, new CubeDeformation(1.0F)),
                    i == 0 ? PartPose.m_171419_(0.0F, 6.5F, 7.0F) : PartPose.m_171419_(0.0F, 0, 11.0F));
        }
        // eyes is a root part, not nested under head, so setTeethAndEyesVisible and m_7695_ handle
        // it separately.
        part.m_171599_("eyes", CubeListBuilder.m_171558_().m_171514_(130, 50).m_171481_(-6.6F, 2.6F, -12.1F, 3.0F, 2.0F, 0.0F)
                .m_171514_(130, 50).m_171480_().m_171481_(3.6F, 2.6F, -12.1F, 3.0F, 2.0F, 0.0F).m_171555_(false), PartPose.f_171404_);
        return LayerDefinition.m_171565_(meshDefinition, 16 * 16, 16 * 16);
    }

    /**
     * Builds six horn segments: the base named prefix, then prefix + 0 to prefix + 4, each a child
     * of the last. Each segment is set 7 units ahead of a 6-deep box and tilted a further 0.0873
     * rad in pitch and by childRot, whose sign follows mirror. Deformation shrinks from 1.0 at the
     * base to 0.0 at the tip.
     */
    private static void addHornChain(PartDefinition head, String prefix, float x, float z, boolean mirror) {
        PartDefinition parent = head.m_171599_(prefix, hornBox(1.0F, mirror),
                PartPose.m_171423_(x, -2.0F, -13.0F, 0.0873F, z, 0.0F));
        float[] extra = new float[]{0.8F, 0.6F, 0.4F, 0.2F, 0.0F};
        float childRot = mirror ? -0.0873F : 0.0873F;
        for (int i = 0; i < extra.length; i++) {
            parent = parent.m_171599_(prefix + i, hornBox(extra[i], mirror),
                    PartPose.m_171423_(0.0F, 0.0F, 7.0F, 0.0873F, childRot, 0.0F));
        }
    }

    /**
     * When mirror is true, the box is wrapped in m_171480_ and m_171555_(false), the same pattern
     * the left-side parts in createBodyLayer use.
     */
    private static CubeListBuilder hornBox(float extra, boolean mirror) {
        CubeListBuilder box = CubeListBuilder.m_171558_().m_171514_(0, 0);
        if (mirror) {
            box = box.m_171480_();
        }
        box = box.m_171488_(-1.0F, -2.0F, 0.0F, 2.0F, 4.0F, 6.0F, new CubeDeformation(extra));
        return mirror ? box.m_171555_(false) : box;
    }

    /**
     * Builds whiskers prefix + 0 to prefix + 5, matching the six-slot arrays read by the
     * constructor. Segment 0 uses deformation 0.8, and segment i uses extra[i - 1], which runs
     * from 0.7 down to 0.2. Each segment sits 6 units ahead of its parent.
     */
    private static void addWhiskerChain(PartDefinition head, String prefix, float x, float z, float childRot, boolean mirror) {
        PartDefinition parent = head.m_171599_(prefix + "0", whiskerBox(0.8F, mirror),
                PartPose.m_171423_(x, 6.0F, -24.0F, 0.0F, z, 0.0F));
        float[] extra = new float[]{0.7F, 0.6F, 0.5F, 0.4F, 0.2F};
        for (int i = 1; i < 6; i++) {
            parent = parent.m_171599_(prefix + i, whiskerBox(extra[i - 1], mirror),
                    PartPose.m_171423_(0.0F, 0.0F, 6.0F, -0.0873F, childRot, 0.0F));
        }
    }

    private static CubeListBuilder whiskerBox(float extra, boolean mirror) {
        CubeListBuilder box = CubeListBuilder.m_171558_().m_171514_(0, 0);
        if (mirror) {
            box = box.m_171480_();
        }
        box = box.m_171488_(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 6.0F, new CubeDeformation(extra));
        return mirror ? box.m_171555_(false) : box;
    }

    /**
     * The teeth and eyes share the f_104207_ flag, the same flag m_6973_ sets on spine segments.
     */
    public void setTeethAndEyesVisible(boolean visible) {
        this.teethUpper.f_104207_ = visible;
        this.teethLower.f_104207_ = visible;
        this.eyes.f_104207_ = visible;
    }

    @Override
    public void m_6973_(EntityKirin.EC dragon, float limbSwing, float limbSwingAmount, float age, float netHeadYaw, float headPitch) {
        this.head.f_104203_ = headPitch * 0.017453292F;
        // The jaw has two poses: 0.5236 rad (30 degrees) once getTicksAlive exceeds 60, otherwise
        // 0.
        this.jaw.f_104203_ = dragon.getTicksAlive() > 60 ? 0.5236F : 0F;
        // Whisker segments 0 and 1 keep their built pose. Segments 2 to 5 get a value that grows
        // linearly with age, for example 2.618 at age 10, with opposite signs on the two sides.
        for (int i = 2; i < 6; ++i) {
            this.whiskerLeft[i].f_104205_ = 0.2618F * age;
            this.whiskerRight[i].f_104205_ = -0.2618F * age;
        }
        // Segments below getPartRot().size() get f_104207_ true and new angles, and the rest get
        // false. An empty list turns all 100 off, and entries beyond 100 are ignored.
        for (int i = 0; i < this.spine.length; ++i) {
            if (i < dragon.getPartRot().size()) {
                this.spine[i].f_104207_ = true;
                ProcedureUtils.Vec2f s = dragon.getPartRot().get(i);
                // Each entry's y feeds f_104203_ and its x feeds f_104204_, both negated and
                // converted from degrees; for example, x = 90 gives -1.5708.
                this.spine[i].f_104203_ = -s.y() * 0.017453292F;
                this.spine[i].f_104204_ = -s.x() * 0.017453292F;
            } else {
                this.spine[i].f_104207_ = false;
            }
        }
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        this.head.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        // Only the first spine segment is passed, because the other 99 are nested under it.
        this.spine[0].m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        this.eyes.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
