/*
 * Builds and poses a block-based dragon model for EntityGedoStatue.EntityPurpleDragon.
 * createBodyLayer defines a mesh on a 256x256 texture: a head with jaw, teeth, horn and whisker
 * chains, a chain of twenty body segments each nested in the previous one, and a separate eyes
 * part. The constructor looks the same names back up in the baked root, so every name has to match
 * between the two. m_6973_ sets head pitch, jaw opening, whisker spin and per-segment rotations
 * from the entity's getPartRot list, and m_7695_ draws only the three root-level parts. The
 * f_104207_ flag on teeth and eyes is never touched by m_6973_ and is left to
 * setTeethAndEyesVisible.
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
import net.quavivel.entity.EntityGedoStatue;
import net.quavivel.procedure.ProcedureUtils;

public class ModelPurpleDragon extends EntityModel<EntityGedoStatue.EntityPurpleDragon> {

    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("quavivel", "purple_dragon"), "main");

    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart teethUpper;
    private final ModelPart teethLower;
    private final ModelPart eyes;
    /**
     * Array sizes match the chains built in createBodyLayer: each side has prefix0 plus the five
     * children added by addWhiskerChain, and the spine loop adds twenty segments.
     */
    private final ModelPart[] whiskerLeft = new ModelPart[6];
    private final ModelPart[] whiskerRight = new ModelPart[6];
    private final ModelPart[] spine = new ModelPart[20];

    public ModelPurpleDragon(ModelPart root) {
        this.head = root.m_171324_("head");
        this.jaw = this.head.m_171324_("jaw");
        this.teethUpper = this.head.m_171324_("teethUpper");
        // teethLower is fetched from jaw rather than head because createBodyLayer adds it under
        // jaw, so it follows the jaw's rotation.
        this.teethLower = this.jaw.m_171324_("teethLower");
        this.eyes = root.m_171324_("eyes");
        this.whiskerLeft[0] = this.head.m_171324_("whiskerLeft0");
        this.whiskerRight[0] = this.head.m_171324_("whiskerRight0");
        // Index i is looked up as a child of i-1, mirroring how addWhiskerChain nests prefix1 to
        // prefix5, so a lookup by any other path would fail.
        for (int i = 1; i < 6; i++) {
            this.whiskerLeft[i] = this.whiskerLeft[i - 1].m_171324_("whiskerLeft" + i);
            this.whiskerRight[i] = this.whiskerRight[i - 1].m_171324_("whiskerRight" + i);
        }
        // Only spine0 hangs off the root, so a rotation set on one segment carries into every
        // segment after it.
        this.spine[0] = root.m_171324_("spine0");
        for (int i = 1; i < this.spine.length; i++) {
            this.spine[i] = this.spine[i - 1].m_171324_("spine" + i);
        }
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(176, 44).m_171488_(-6.0F, 6.0F, -26.0F, 12.0F, 5.0F, 16.0F, new CubeDeformation(1.0F))
                .m_171514_(112, 30).m_171488_(-8.0F, -1.0F, -11.0F, 16.0F, 16.0F, 16.0F, new CubeDeformation(1.0F))
                .m_171514_(112, 0).m_171488_(-5.0F, 5.0F, -26.0F, 2.0F, 2.0F, 4.0F, new CubeDeformation(1.0F))
                .m_171514_(112, 0).m_171480_().m_171488_(3.0F, 5.0F, -26.0F, 2.0F, 2.0F, 4.0F, new CubeDeformation(1.0F)).m_171555_(false),
                PartPose.f_171404_);
        // The pose lowers the part by 24 while the box starts at y -12, so the upper teeth end up
        // at y 12 to 14 in head space, inside the jaw's 11 to 15 range.
        head.m_171599_("teethUpper", CubeListBuilder.m_171558_()
                .m_171514_(152, 146).m_171488_(-6.0F, -12.0F, -26.0F, 12.0F, 2.0F, 16.0F, new CubeDeformation(0.5F)),
                PartPose.m_171419_(0.0F, 24.0F, 0.0F));
        // bone and bone2 are flat planes of zero depth that share texture offset 0,200, placed at
        // x ±9 and turned ±0.7854 rad about Y, with bone2 mirrored.
        head.m_171599_("bone", CubeListBuilder.m_171558_().m_171514_(0, 200).m_171481_(0.0F, -8.0F, 0.0F, 8.0F, 16.0F, 0.0F),
                PartPose.m_171423_(9.0F, 7.0F, -11.0F, 0.0F, -0.7854F, 0.0F));
        head.m_171599_("bone2", CubeListBuilder.m_171558_().m_171514_(0, 200).m_171480_().m_171481_(-8.0F, -8.0F, 0.0F, 8.0F, 16.0F, 0.0F).m_171555_(false),
                PartPose.m_171423_(-9.0F, 7.0F, -11.0F, 0.0F, 0.7854F, 0.0F));
        head.m_171599_("bone3", CubeListBuilder.m_171558_().m_171514_(0, 50).m_171481_(-8.0F, -10.0F, 0.0F, 16.0F, 10.0F, 0.0F),
                PartPose.m_171423_(0.0F, -2.0F, -11.0F, -0.8727F, 0.0F, 0.0F));

        PartDefinition jaw = head.m_171599_("jaw", CubeListBuilder.m_171558_()
                .m_171514_(176, 65).m_171488_(-6.0F, 0.0F, -16.75F, 12.0F, 4.0F, 16.0F, new CubeDeformation(1.0F)),
                PartPose.m_171419_(0.0F, 11.0F, -9.0F));
        // The offset cancels the jaw's own pose of (0, 11, -9): the box's y range -16 to -14
        // becomes head-space 8 to 10, and its front face at z -25.75 + 9 = -16.75 lines up with
        // the front of the jaw box.
        jaw.m_171599_("teethLower", CubeListBuilder.m_171558_().m_171514_(112, 144).m_171488_(-6.0F, -16.0F, -25.75F, 12.0F, 2.0F, 16.0F, new CubeDeformation(0.5F)),
                PartPose.m_171419_(0.0F, 13.0F, 9.0F));

        // The horns are mirrored: the right horn sits at x -6 with yaw -0.5236 rad, and the left
        // at x 6 with yaw 0.5236 and a mirrored texture.
        addHornChain(head, "hornRight", -6.0F, -0.5236F, false);
        addHornChain(head, "hornLeft", 6.0F, 0.5236F, true);

        addWhiskerChain(head, "whiskerLeft", 6.0F, 1.0472F, -0.1745F, true);
        addWhiskerChain(head, "whiskerRight", -6.0F, -1.0472F, 0.1745F, false);

        // each spine segment is a child of the previous one
        PartDefinition part = root;
        // Spine0 sits at (0, 6.5, 7) and each later segment 11 units further along its parent's z.
        // A 10-deep box inflated by 2 spans z -2 to 12, so neighbouring segments overlap by 3
        // units.
        for (int i = 0; i < 20; i++) {
            part = part.m_171599_("spine" + i, CubeListBuilder.m_171558_()
                    .m_171514_(192, 104).m_171488_(-5.0F, -4.5F, 0.0F, 10.0F, 10.0F, 10.0F, new CubeDeformation(2.0F))
                    .m_171514_(48, 0).m_171488_(-1.0F, -10.5F, 2.0F, 2.0F, 4.0F, 6.0F, new CubeDeformation(1.0F)),
                    i == 0 ? PartPose.m_171419_(0.0F, 6.5F, 7.0F) : PartPose.m_171419_(0.0F, 0.0F, 11.0F));
        }

        // eyes is added to the root rather than to head, so the head pitch set in m_6973_ does not
        // move it.
        root.m_171599_("eyes", CubeListBuilder.m_171558_()
                .m_171514_(130, 50).m_171481_(-6.6F, 2.6F, -12.1F, 3.0F, 2.0F, 0.0F)
                .m_171514_(130, 50).m_171480_().m_171481_(3.6F, 2.6F, -12.1F, 3.0F, 2.0F, 0.0F).m_171555_(false),
                PartPose.f_171404_);

        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    /**
     * Adds a base horn named prefix and five children prefix0 to prefix4, each nested in the last.
     * Each child sits 7 units along its parent's z, just past the 6-long box, and adds 0.0873 rad
     * of pitch plus ±0.0873 yaw, so the horn curls. The inflation tapers 1.0, 0.8, 0.6, 0.4, 0.2,
     * 0.0 from base to tip.
     */
    private static void addHornChain(PartDefinition head, String prefix, float x, float yRot, boolean mirror) {
        float deformation = 1.0F;
        PartDefinition current = head.m_171599_(prefix, hornBox(deformation, mirror),
                PartPose.m_171423_(x, -2.0F, -13.0F, 0.0873F, yRot, 0.0F));
        float[] rest = new float[]{0.8F, 0.6F, 0.4F, 0.2F, 0.0F};
        for (int i = 0; i < rest.length; i++) {
            current = current.m_171599_(prefix + i, hornBox(rest[i], mirror),
                    PartPose.m_171423_(0.0F, 0.0F, 7.0F, 0.0873F, mirror ? -0.0873F : 0.0873F, 0.0F));
        }
    }

    /**
     * The mirror flag is switched on only around this one box and reset to false afterwards, so it
     * does not leak into later boxes on the builder.
     */
    private static CubeListBuilder hornBox(float deformation, boolean mirror) {
        CubeListBuilder builder = CubeListBuilder.m_171558_().m_171514_(0, 0);
        if (mirror) builder = builder.m_171480_();
        builder = builder.m_171488_(-1.0F, -2.0F, 0.0F, 2.0F, 4.0F, 6.0F, new CubeDeformation(deformation));
        if (mirror) builder = builder.m_171555_(false);
        return builder;
    }

    /**
     * The base segment sits near the snout at (x, 6, -24) with yaw yRot. Five children follow,
     * each 6 units along its parent's z to match the 6-long box, each pitched -0.0873 rad and
     * yawed by childYRot. The inflation shrinks from 0.8 to 0.2.
     */
    private static void addWhiskerChain(PartDefinition head, String prefix, float x, float yRot, float childYRot, boolean mirror) {
        PartDefinition root = head.m_171599_(prefix + "0", whiskerBox(0.8F, mirror),
                PartPose.m_171423_(x, 6.0F, -24.0F, 0.0F, yRot, 0.0F));
        PartDefinition current = root;
        float[] deform = new float[]{0.7F, 0.6F, 0.5F, 0.4F, 0.2F};
        // Counting from 1 gives the names prefix1 to prefix5 that the constructor expects, hence
        // the deform[i - 1] lookup.
        for (int i = 1; i <= deform.length; i++) {
            current = current.m_171599_(prefix + i, whiskerBox(deform[i - 1], mirror),
                    PartPose.m_171423_(0.0F, 0.0F, 6.0F, -0.0873F, childYRot, 0.0F));
        }
    }

    private static CubeListBuilder whiskerBox(float deformation, boolean mirror) {
        CubeListBuilder builder = CubeListBuilder.m_171558_().m_171514_(0, 0);
        if (mirror) builder = builder.m_171480_();
        builder = builder.m_171488_(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 6.0F, new CubeDeformation(deformation));
        if (mirror) builder = builder.m_171555_(false);
        return builder;
    }

    public void setTeethAndEyesVisible(boolean visible) {
        this.teethUpper.f_104207_ = visible;
        this.teethLower.f_104207_ = visible;
        this.eyes.f_104207_ = visible;
    }

    @Override
    public void m_6973_(EntityGedoStatue.EntityPurpleDragon entity, float limbSwing, float limbSwingAmount, float ageInTicks, float headY, float headX) {
        // headX arrives in degrees and is converted to radians, e.g. 30 becomes about 0.5236.
        this.head.f_104203_ = headX * ((float) Math.PI / 180.0F);
        // The jaw snaps open by 0.5236 rad once getTicksAlive passes 60, with no transition in
        // between.
        this.jaw.f_104203_ = entity.getTicksAlive() > 60 ? 0.5236F : 0.0F;

        // Starting at 2 leaves the first two whisker segments in their built pose. From the third
        // segment on, z rotation grows by 0.2618 rad per tick, in opposite directions per side,
        // and because segments are nested the twist adds up along the chain.
        for (int i = 2; i < 6; i++) {
            this.whiskerLeft[i].f_104205_ = 0.2618F * ageInTicks;
            this.whiskerRight[i].f_104205_ = -0.2618F * ageInTicks;
        }

        // only as many spine segments are shown as the entity has rotations for
        for (int i = 0; i < this.spine.length; i++) {
            // Entry i of getPartRot drives segment i. Its x (degrees) becomes negated yaw and its
            // y becomes negated pitch, each relative to the previous segment. With 12 entries,
            // segments 0 to 11 are shown and 12 to 19 are flagged hidden.
            if (i < entity.getPartRot().size()) {
                this.spine[i].f_104207_ = true;
                ProcedureUtils.Vec2f rot = entity.getPartRot().get(i);
                this.spine[i].f_104203_ = -rot.y() * ((float) Math.PI / 180.0F);
                this.spine[i].f_104204_ = -rot.x() * ((float) Math.PI / 180.0F);
            } else {
                this.spine[i].f_104207_ = false;
            }
        }
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float alpha) {
        // Only head, spine0 and eyes are drawn directly. Every other part is reached as a child of
        // head or spine0.
        this.head.m_104306_(poseStack, buffer, light, overlay, r, g, b, alpha);
        this.spine[0].m_104306_(poseStack, buffer, light, overlay, r, g, b, alpha);
        this.eyes.m_104306_(poseStack, buffer, light, overlay, r, g, b, alpha);
    }
}
