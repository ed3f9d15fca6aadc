/*
 * Defines and animates a dragon head followed by a long chain of body segments, on a 256x256
 * texture. createBodyLayer builds the part tree, and the constructor looks parts up by the same
 * names, so the two must stay in step. The head owns the jaw, teeth, horn chains and whisker
 * chains, so turning the head carries all of them. Each of the 100 spine segments is a child of
 * the one before it, so a segment's rotation carries every later segment. Each frame the animation
 * pass sets the rotations and spine visibility, and the render pass draws the three root parts.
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
import net.quavivel.entity.EntityWaterDragon;
import net.quavivel.procedure.ProcedureUtils;

public class ModelWaterDragonHead extends EntityModel<EntityWaterDragon.EC> {
    /**
     * Layer key pairing the "water_dragon" resource location with the "main" layer name.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "water_dragon"), "main");

    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart teethUpper;
    private final ModelPart teethLower;
    private final ModelPart eyes;
    /**
     * Six slots per side, matching whisker segments 0 to 5 created by addWhiskerChain.
     */
    private final ModelPart[] whiskerLeft = new ModelPart[6];
    private final ModelPart[] whiskerRight = new ModelPart[6];
    /**
     * The length must equal the 100 segments built in createBodyLayer, because the constructor
     * looks up one segment per slot.
     */
    private final ModelPart[] spine = new ModelPart[100];

    public ModelWaterDragonHead(ModelPart root) {
        this.head = root.m_171324_("head");
        this.jaw = this.head.m_171324_("jaw");
        this.teethUpper = this.head.m_171324_("teethUpper");
        // Looked up under the jaw rather than the head, because that is where createBodyLayer
        // attaches it.
        this.teethLower = this.jaw.m_171324_("teethLower");
        this.eyes = root.m_171324_("eyes");
        this.whiskerLeft[0] = this.head.m_171324_("whiskerLeft0");
        this.whiskerRight[0] = this.head.m_171324_("whiskerRight0");
        // Segment i is a child of segment i-1, so each lookup has to start from the previous
        // segment and not from the head.
        for (int i = 1; i < 6; i++) {
            this.whiskerLeft[i] = this.whiskerLeft[i - 1].m_171324_("whiskerLeft" + i);
            this.whiskerRight[i] = this.whiskerRight[i - 1].m_171324_("whiskerRight" + i);
        }
        this.spine[0] = root.m_171324_("spine0");
        for (int i = 1; i < this.spine.length; i++) {
            this.spine[i] = this.spine[i - 1].m_171324_("spine" + i);
        }
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        PartDefinition head = root.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(176, 44)
                        .m_171488_(-6.0F, 6.0F, -26.0F, 12.0F, 5.0F, 16.0F, new CubeDeformation(1.0F))
                        .m_171514_(112, 30)
                        .m_171488_(-8.0F, -1.0F, -11.0F, 16.0F, 16.0F, 16.0F, new CubeDeformation(1.0F))
                        .m_171514_(112, 0)
                        .m_171488_(-5.0F, 5.0F, -26.0F, 2.0F, 2.0F, 4.0F, new CubeDeformation(1.0F))
                        .m_171514_(112, 0).m_171480_().m_171488_(3.0F, 5.0F, -26.0F, 2.0F, 2.0F, 4.0F, new CubeDeformation(1.0F)).m_171555_(false),
                PartPose.f_171404_);
        // The offset of 24 plus the box top of -12 places the upper teeth at head-space y 12 to
        // 14.
        head.m_171599_("teethUpper",
                CubeListBuilder.m_171558_()
                        .m_171514_(152, 146).m_171488_(-6.0F, -12.0F, -26.0F, 12.0F, 2.0F, 16.0F, new CubeDeformation(0.5F)),
                PartPose.m_171419_(0.0F, 24.0F, 0.0F));
        // A flat plane (zero depth) at x = 9, turned -0.7854 rad (45 degrees) about Y. bone2
        // mirrors it at x = -9 with mirrored texture.
        head.m_171599_("bone",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 200).m_171481_(0.0F, -8.0F, 0.0F, 8.0F, 16.0F, 0.0F),
                PartPose.m_171423_(9.0F, 7.0F, -11.0F, 0.0F, -0.7854F, 0.0F));
        head.m_171599_("bone2",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 200).m_171480_().m_171481_(-8.0F, -8.0F, 0.0F, 8.0F, 16.0F, 0.0F).m_171555_(false),
                PartPose.m_171423_(-9.0F, 7.0F, -11.0F, 0.0F, 0.7854F, 0.0F));
        head.m_171599_("bone3",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 50).m_171481_(-8.0F, -10.0F, 0.0F, 16.0F, 10.0F, 0.0F),
                PartPose.m_171423_(0.0F, -2.0F, -11.0F, -0.8727F, 0.0F, 0.0F));

        // The pivot at (0, 11, -9) acts as the hinge, so the X rotation set in the animation pass
        // swings the jaw about this point.
        PartDefinition jaw = head.m_171599_("jaw",
                CubeListBuilder.m_171558_()
                        .m_171514_(176, 65)
                        .m_171488_(-6.0F, 0.0F, -16.75F, 12.0F, 4.0F, 16.0F, new CubeDeformation(1.0F)),
                PartPose.m_171419_(0.0F, 11.0F, -9.0F));
        // Relative to the jaw pivot this offset gives head-space (0, 11+13, -9+9) = (0, 24, 0)
        // while the jaw is closed, the same pivot as teethUpper. As a jaw child, the lower teeth
        // turn with the jaw.
        jaw.m_171599_("teethLower",
                CubeListBuilder.m_171558_()
                        .m_171514_(112, 144).m_171488_(-6.0F, -16.0F, -25.75F, 12.0F, 2.0F, 16.0F, new CubeDeformation(0.5F)),
                PartPose.m_171419_(0.0F, 13.0F, 9.0F));

        addHornChain(head, "hornRight", -6.0F, -0.5236F, false);
        addHornChain(head, "hornLeft", 6.0F, 0.5236F, true);
        addWhiskerChain(head, "whiskerLeft", 6.0F, 1.0472F, -0.1745F, true);
        addWhiskerChain(head, "whiskerRight", -6.0F, -1.0472F, 0.1745F, false);

        // Each spine segment is nested in the previous one, forming a single chain
        PartDefinition previous = root;
        // Segment 0 hangs from the root at (0, 6.5, 7). Every later segment sits 11 units along
        // its parent's Z, so the angles add up along the chain.
        for (int i = 0; i < 100; i++) {
            previous = previous.m_171599_("spine" + i,
                    CubeListBuilder.m_171558_()
                            .m_171514_(192, 104).m_171488_(-5.0F, -4.5F, 0.0F, 10.0F, 10.0F, 10.0F, new CubeDeformation(2.0F))
                            .m_171514_(48, 0).m_171488_(-1.0F, -10.5F, 2.0F, 2.0F, 4.0F, 6.0F, new CubeDeformation(1.0F)),
                    i == 0 ? PartPose.m_171419_(0.0F, 6.5F, 7.0F) : PartPose.m_171419_(0.0F, 0.0F, 11.0F));
        }

        // Attached to the root with a zero pose rather than to the head, so the animation pass
        // copies the head's pitch onto the eyes. At z = -12.1 the planes sit just in front of the
        // skull face, which the 1.0 inflation moves from -11 to -12.
        root.m_171599_("eyes",
                CubeListBuilder.m_171558_()
                        .m_171514_(130, 50).m_171481_(-6.6F, 2.6F, -12.1F, 3.0F, 2.0F, 0.0F)
                        .m_171514_(130, 50).m_171480_().m_171481_(3.6F, 2.6F, -12.1F, 3.0F, 2.0F, 0.0F).m_171555_(false),
                PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    /**
     * Builds a horn from a base segment named `name` plus five children named name+"0" to
     * name+"4". Each child is 7 units along its parent's Z and adds 0.0873 rad (5 degrees) of
     * pitch and 5 degrees of yaw, so the curve builds up along the horn.
     */
    private static void addHornChain(PartDefinition head, String name, float x, float yRot, boolean mirror) {
        PartDefinition current = head.m_171599_(name, hornBox(1.0F, mirror),
                PartPose.m_171423_(x, -2.0F, -13.0F, 0.0873F, yRot, 0.0F));
        // Each inflation is smaller than the one before, from 1.0 on the base down to 0.0, so the
        // horn tapers toward its tip.
        float[] deform = {0.8F, 0.6F, 0.4F, 0.2F, 0.0F};
        for (int i = 0; i < deform.length; i++) {
            current = current.m_171599_(name + i, hornBox(deform[i], mirror),
                    PartPose.m_171423_(0.0F, 0.0F, 7.0F, 0.0873F, mirror ? -0.0873F : 0.0873F, 0.0F));
        }
    }

    private static CubeListBuilder hornBox(float deformation, boolean mirror) {
        CubeListBuilder builder = CubeListBuilder.m_171558_().m_171514_(0, 0);
        // Mirroring is switched on only for this box and reset to false after it.
        if (mirror) {
            builder = builder.m_171480_();
        }
        builder = builder.m_171488_(-1.0F, -2.0F, 0.0F, 2.0F, 4.0F, 6.0F, new CubeDeformation(deformation));
        return mirror ? builder.m_171555_(false) : builder;
    }

    /**
     * Unlike the horns, the base segment here is named name+"0", at (x, 6, -24) near the snout tip
     * and turned `yRot` (plus or minus 60 degrees). Five children follow, each 6 units along the
     * parent's Z, pitched -5 degrees and turned by `childYRot`.
     */
    private static void addWhiskerChain(PartDefinition head, String name, float x, float yRot, float childYRot, boolean mirror) {
        PartDefinition current = head.m_171599_(name + "0", whiskerBox(0.8F, mirror),
                PartPose.m_171423_(x, 6.0F, -24.0F, 0.0F, yRot, 0.0F));
        float[] deform = {0.7F, 0.6F, 0.5F, 0.4F, 0.2F};
        // Starts at 1 so the names whiskerLeft1 to whiskerLeft5 match the constructor's lookups.
        // deform[i - 1] gives child 1 an inflation of 0.7.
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
     * The flags stay as set across frames until this is called again. The animation pass does not
     * reset them.
     */
    public void setTeethAndEyesVisible(boolean visible) {
        this.teethUpper.f_104207_ = visible;
        this.teethLower.f_104207_ = visible;
        this.eyes.f_104207_ = visible;
    }

    @Override
    public void m_6973_(EntityWaterDragon.EC entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Converts the pitch from degrees to radians, for example 30 becomes 0.5236.
        this.head.f_104203_ = headPitch * ((float)Math.PI / 180F);
        this.eyes.f_104203_ = this.head.f_104203_;
        // The jaw snaps open to 0.5236 rad (30 degrees) with no easing once the entity has been
        // alive for more than 60 ticks.
        this.jaw.f_104203_ = entity.getTicksAlive() > 60 ? 0.5236F : 0.0F;
        // Only whisker segments 2 to 5 spin, at 0.2618 rad (15 degrees) per tick, so 24 ticks make
        // one full turn. The two sides spin in opposite directions. Because each spun segment is a
        // child of the one before, the spins compound toward the tip.
        for (int i = 2; i < 6; i++) {
            this.whiskerLeft[i].f_104205_ = 0.2618F * ageInTicks;
            this.whiskerRight[i].f_104205_ = -0.2618F * ageInTicks;
        }
        // Segments without a tracked rotation are hidden
        for (int i = 0; i < this.spine.length; i++) {
            // The entity's rotation list decides how many segments show. Hiding a segment also
            // skips its children during rendering, so every segment after the first hidden one
            // disappears too.
            if (i < entity.getPartRot().size()) {
                this.spine[i].f_104207_ = true;
                ProcedureUtils.Vec2f vec = entity.getPartRot().get(i);
                // The entry's y becomes pitch and its x becomes yaw. Both are negated and
                // converted from degrees, so y = 90 gives an X rotation of -1.5708. Each angle
                // applies in the previous segment's frame.
                this.spine[i].f_104203_ = -vec.y() * ((float)Math.PI / 180F);
                this.spine[i].f_104204_ = -vec.x() * ((float)Math.PI / 180F);
            } else {
                this.spine[i].f_104207_ = false;
            }
        }
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        this.head.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        // Rendering segment 0 draws the whole spine chain through its descendants.
        this.spine[0].m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        this.eyes.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
