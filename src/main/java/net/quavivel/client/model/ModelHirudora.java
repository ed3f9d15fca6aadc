/*
 * Builds and animates a head trailed by twelve translucent neck segments for
 * EntityEightGates.EntityHirudora. createBodyLayer defines three top-level groups: the detailed
 * head, a flat eyes panel and neckSegment0 to neckSegment11. The constructor fetches each of these
 * by those exact names. Each frame, m_6973_ switches segments on by age. m_7695_ then draws the
 * head, each segment with its own fixed alpha, and finally the eyes at full alpha.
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
import net.quavivel.entity.EntityEightGates;

public class ModelHirudora extends EntityModel<EntityEightGates.EntityHirudora> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("quavivel", "hirudora"), "main");
    private final ModelPart head;
    private final ModelPart eyes;
    /**
     * The length must not exceed the 12 segments built in createBodyLayer, because the constructor
     * looks up one "neckSegment" name per slot.
     */
    private final ModelPart[] neckSegments = new ModelPart[12];

    public ModelHirudora(ModelPart root) {
        head = root.m_171324_("head");
        eyes = root.m_171324_("eyes");
        for (int i = 0; i < neckSegments.length; ++i) {
            neckSegments[i] = root.m_171324_("neckSegment" + i);
        }
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The head cube spans y 8..16 and z -8..-4; the face parts below are placed against its
        // front at z -8.
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(12, 12)
                .m_171481_(-4.0F, 8.0F, -8.0F, 8.0F, 8.0F, 4.0F), PartPose.f_171404_);
        // neck reuses the 8×9×6 cube and the 0,32 texture offset of the trailing segments, shrunk
        // by 0.2 and tilted -0.1309 about x.
        head.m_171599_("neck", CubeListBuilder.m_171558_()
                .m_171514_(0, 32)
                .m_171488_(-4.0F, -4.5F, -2.0F, 8.0F, 9.0F, 6.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, 11.75F, -3.5F, -0.1309F, 0.0F, 0.0F));
        PartDefinition forehead = head.m_171599_("forehead", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        forehead.m_171599_("bone14", CubeListBuilder.m_171558_()
                .m_171514_(32, 10)
                .m_171481_(-2.0F, 0.0F, 0.0F, 4.0F, 2.0F, 4.0F), PartPose.m_171423_(0.0F, 8.0F, -8.0F, 0.3927F, 0.0F, 0.0F));
        forehead.m_171599_("bone15", CubeListBuilder.m_171558_()
                .m_171514_(0, 18)
                .m_171481_(-2.0F, 0.0F, 0.0F, 2.0F, 2.0F, 4.0F), PartPose.m_171423_(-2.0F, 8.0F, -8.0F, 0.3491F, 0.2618F, -0.1745F));
        // bone16 mirrors bone15: same texture offset, with x position and y and z turns negated.
        // Its cube starts at x 0 rather than -2, so it extends outward on the other side.
        forehead.m_171599_("bone16", CubeListBuilder.m_171558_()
                .m_171514_(0, 18)
                .m_171480_()
                .m_171481_(0.0F, 0.0F, 0.0F, 2.0F, 2.0F, 4.0F)
                .m_171555_(false), PartPose.m_171423_(2.0F, 8.0F, -8.0F, 0.3491F, -0.2618F, 0.1745F));
        PartDefinition nose = head.m_171599_("nose", CubeListBuilder.m_171558_()
                .m_171514_(16, 24)
                .m_171481_(-1.0F, -1.5F, -4.5F, 2.0F, 1.0F, 1.0F), PartPose.m_171419_(0.0F, 12.25F, -7.75F));
        // bone3 and bone4, with their end pieces bone12 and bone13, follow the same pattern of
        // opposite x offsets and y and z turns of opposite sign.
        PartDefinition bone3 = nose.m_171599_("bone3", CubeListBuilder.m_171558_()
                .m_171514_(3, 24)
                .m_171481_(-1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 4.0F), PartPose.m_171423_(1.25F, 0.25F, -4.0F, 0.1452F, 0.2555F, 0.2256F));
        bone3.m_171599_("bone12", CubeListBuilder.m_171558_()
                .m_171514_(8, 4)
                .m_171481_(-1.5F, -1.5F, -0.5F, 3.0F, 3.0F, 1.0F), PartPose.m_171423_(0.0F, -0.25F, 4.75F, 0.3927F, 0.1745F, 0.0F));
        PartDefinition bone4 = nose.m_171599_("bone4", CubeListBuilder.m_171558_()
                .m_171514_(3, 24)
                .m_171480_()
                .m_171481_(-1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 4.0F)
                .m_171555_(false), PartPose.m_171423_(-1.25F, 0.25F, -4.0F, 0.1452F, -0.2555F, -0.2256F));
        bone4.m_171599_("bone13", CubeListBuilder.m_171558_()
                .m_171514_(8, 4)
                .m_171480_()
                .m_171481_(-1.5F, -1.5F, -0.5F, 3.0F, 3.0F, 1.0F)
                .m_171555_(false), PartPose.m_171423_(0.0F, -0.25F, 4.75F, 0.3927F, -0.1745F, 0.0F));
        nose.m_171599_("bone2", CubeListBuilder.m_171558_()
                .m_171514_(16, 0)
                .m_171481_(-1.5F, 0.0F, 0.0F, 3.0F, 2.0F, 5.0F), PartPose.m_171423_(0.0F, -1.25F, -4.5F, 0.5672F, 0.0F, 0.0F));
        // The cheek groups carry no cubes of their own; they only place their two bones at x
        // ±3.75.
        PartDefinition cheekRight = head.m_171599_("cheekRight", CubeListBuilder.m_171558_(), PartPose.m_171419_(-3.75F, 10.25F, -8.5F));
        cheekRight.m_171599_("bone5", CubeListBuilder.m_171558_()
                .m_171514_(0, 4)
                .m_171481_(0.0F, 0.0F, 0.0F, 1.0F, 4.0F, 3.0F), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.3927F, -0.4363F, 0.1309F));
        cheekRight.m_171599_("bone6", CubeListBuilder.m_171558_()
                .m_171514_(0, 11)
                .m_171481_(0.0F, -3.0F, 0.0F, 1.0F, 3.0F, 3.0F), PartPose.m_171423_(0.25F, 4.0F, -0.5F, -0.3927F, -0.5672F, 0.0F));
        PartDefinition cheekLeft = head.m_171599_("cheekLeft", CubeListBuilder.m_171558_(), PartPose.m_171419_(3.75F, 10.25F, -8.5F));
        cheekLeft.m_171599_("bone7", CubeListBuilder.m_171558_()
                .m_171514_(0, 4)
                .m_171480_()
                .m_171481_(-1.0F, 0.0F, 0.0F, 1.0F, 4.0F, 3.0F)
                .m_171555_(false), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.3927F, 0.4363F, -0.1309F));
        cheekLeft.m_171599_("bone8", CubeListBuilder.m_171558_()
                .m_171514_(0, 11)
                .m_171480_()
                .m_171481_(-1.0F, -3.0F, 0.0F, 1.0F, 3.0F, 3.0F)
                .m_171555_(false), PartPose.m_171423_(-0.25F, 4.0F, -0.5F, -0.3927F, 0.5672F, 0.0F));
        head.m_171599_("browLeft", CubeListBuilder.m_171558_()
                .m_171514_(0, 0)
                .m_171481_(-2.0F, -0.5F, 0.0F, 2.0F, 1.0F, 2.0F), PartPose.m_171423_(3.5F, 8.65F, -8.0F, 0.0873F, -0.1745F, -0.0873F));
        head.m_171599_("browRight", CubeListBuilder.m_171558_()
                .m_171514_(0, 0)
                .m_171480_()
                .m_171481_(0.0F, -0.5F, 0.0F, 2.0F, 1.0F, 2.0F)
                .m_171555_(false), PartPose.m_171423_(-3.5F, 8.65F, -8.0F, 0.0873F, 0.1745F, 0.0873F));
        head.m_171599_("jaw", CubeListBuilder.m_171558_()
                .m_171514_(20, 24)
                .m_171488_(-3.0F, 0.0F, -4.0F, 6.0F, 2.0F, 4.0F, new CubeDeformation(-0.2F))
                .m_171514_(36, 0)
                .m_171488_(-3.0F, 1.25F, -3.75F, 6.0F, 0.0F, 3.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, 13.5F, -7.75F, 0.5236F, 0.0F, 0.0F));
        head.m_171599_("leftEar", CubeListBuilder.m_171558_()
                .m_171514_(32, 0)
                .m_171488_(-1.0F, -2.0F, 0.0F, 1.0F, 4.0F, 4.0F, new CubeDeformation(-0.3F)), PartPose.m_171423_(3.25F, 9.75F, -6.75F, 0.9599F, 0.8727F, 0.2618F));
        head.m_171599_("rightEar", CubeListBuilder.m_171558_()
                .m_171514_(32, 0)
                .m_171480_()
                .m_171488_(0.0F, -2.0F, 0.0F, 1.0F, 4.0F, 4.0F, new CubeDeformation(-0.3F))
                .m_171555_(false), PartPose.m_171423_(-3.25F, 9.75F, -6.75F, 0.9599F, -0.8727F, -0.2618F));
        // eyes is a zero-depth panel at z -8.1, 0.1 in front of the head's front face. It sits
        // outside head, so m_7695_ can draw it on its own at alpha 1.0.
        root.m_171599_("eyes", CubeListBuilder.m_171558_()
                .m_171514_(32, 8)
                .m_171481_(-3.0F, 8.5F, -8.1F, 6.0F, 2.0F, 0.0F), PartPose.f_171404_);
        // Neck segments trail behind the head, each one larger than the last
        for (int i = 0; i < 12; ++i) {
            // Segment i sits at z 1.5 + 5i and is inflated by 0.2i: segment 0 is at z 1.5 with no
            // inflation, and segment 11 is at z 56.5 inflated by 2.2.
            root.m_171599_("neckSegment" + i, CubeListBuilder.m_171558_()
                    .m_171514_(0, 32)
                    .m_171488_(-4.0F, 7.7F, -2.0F, 8.0F, 9.0F, 6.0F, new CubeDeformation(0.2F * i)), PartPose.m_171419_(0.0F, 0.0F, 1.5F + 5.0F * i));
        }
         return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * Only ageInTicks is read; the other arguments do not affect the pose.
     */
    @Override
    public void m_6973_(EntityEightGates.EntityHirudora entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // After a 20-tick delay the neck segments appear one after another
        for (int i = 0; i < neckSegments.length; ++i) {
            // Segment i shows once ageInTicks - 20 exceeds i(4 - 0.4i) + 3. That threshold is 3
            // for i 0 and rises to 13 at i 5 (age 33). It falls back to 3 at i 10 and is -1.4 at i
            // 11, so segment 11 shows at any age past 20.
            neckSegments[i].f_104207_ = ageInTicks > 20.0F && ageInTicks - 20.0F > i * (4.0F - 0.4F * i) + 3.0F;
        }
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // The head and all its nested face parts use the caller's alpha.
        head.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        for (int i = 0; i < neckSegments.length; ++i) {
            // Alpha falls by 0.06 per segment from 0.64; the clamp only matters for i 11, where
            // 0.64 - 0.66 gives -0.02, which becomes 0.
            neckSegments[i].m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, Math.max(0.0F, 0.64F - 0.06F * i));
        }
        // The eyes ignore the passed alpha and draw at 1.0, after all segments.
        eyes.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, 1.0F);
    }
}
