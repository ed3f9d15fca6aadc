/*
 * Builds and drives an armor model for a robe with a wide hat. createBodyLayer lays out the part
 * tree and prepareForSlot sets flags for the slot being drawn. The hat hangs off head as a ring of
 * sixteen tilted panels plus two bell pieces. The robe hangs off body as front and back panels
 * with two nested collar shells. The root part names have to match the ones HumanoidModel's
 * constructor reads, because the model built from this layer is passed straight to super.
 */
package com.sysalix.voidscythe.v6.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

public final class AkatsukiRobeModel<T extends LivingEntity> extends HumanoidModel<T> {

    public AkatsukiRobeModel(ModelPart root) {
        super(root);
    }

    /**
     * Calls m_8009_(false) first and then sets f_104207_ to true on the fields for one slot. HEAD
     * sets it on f_102808_ and f_102809_. CHEST sets it on f_102810_ and f_102812_, and on
     * f_102811_ only when halfOff is false, so CHEST with halfOff true leaves f_102811_ false. Any
     * other slot sets no flag after that first call.
     */
    public void prepareForSlot(EquipmentSlot slot, boolean halfOff) {
        this.m_8009_(false);
        if (slot == EquipmentSlot.HEAD) {
            this.f_102808_.f_104207_ = true;
            this.f_102809_.f_104207_ = true;
        } else if (slot == EquipmentSlot.CHEST) {
            this.f_102810_.f_104207_ = true;
            this.f_102811_.f_104207_ = !halfOff;
            this.f_102812_.f_104207_ = true;
        }
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // The head part has no cubes of its own; it only anchors the hat tree, so the hat children
        // move with whatever pose head is given.
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_(),
                PartPose.f_171404_);
        // The hat pivot sits 5.5 units above the head pivot and has a slight pitch of -0.0436.
        PartDefinition hat = head.m_171599_("akatsuki_hat", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0.0F, -5.5F, 0.0F, -0.0436F, 0.0F, 0.0F));
        // Both bell pieces share the pivot (-3.825, 0, -9) but use different rotations, so they
        // hang from one point at different angles.
        hat.m_171599_("bell_1",
                CubeListBuilder.m_171558_()
                        .m_171514_(52, 16)
                        .m_171481_(0.0F, 0.35F, -1.0F, 0.0F, 7.0F, 2.0F),
                PartPose.m_171423_(-3.825F, 0.0F, -9.0F, 0.0F, 2.0071F, 0.0F));
        hat.m_171599_("bell_2",
                CubeListBuilder.m_171558_()
                        .m_171514_(52, 24)
                        .m_171481_(0.0F, -0.225F, -1.175F, 0.0F, 2.0F, 2.0F),
                PartPose.m_171423_(-3.825F, 0.0F, -9.0F, 0.2182F, 0.3927F, 0.0F));
        // Each of these sixteen yaws is a multiple of 0.3927 (about 22.5 degrees), running from
        // -2.7489 to 3.1416 plus 0, so together they fill a full circle; dropping one call leaves
        // a gap in the ring.
        addHatPanel(hat, "panel_1", 0.3927F);
        addHatPanel(hat, "panel_2", 0.7854F);
        addHatPanel(hat, "panel_3", 1.1781F);
        addHatPanel(hat, "panel_4", 1.5708F);
        addHatPanel(hat, "panel_5", 1.9635F);
        addHatPanel(hat, "panel_6", 2.3562F);
        addHatPanel(hat, "panel_7", 2.7489F);
        addHatPanel(hat, "panel_8", 3.1416F);
        addHatPanel(hat, "panel_9", -2.7489F);
        addHatPanel(hat, "panel_10", -2.3562F);
        addHatPanel(hat, "panel_11", -1.9635F);
        addHatPanel(hat, "panel_12", -1.5708F);
        addHatPanel(hat, "panel_13", -1.1781F);
        addHatPanel(hat, "panel_14", -0.7854F);
        addHatPanel(hat, "panel_15", -0.3927F);
        addHatPanel(hat, "panel_16", 0.0F);

        // This is the root-level part named hat, separate from the akatsuki_hat child above: an
        // 8x8x8 cube inflated by 2.0, which HumanoidModel looks up by that name.
        root.m_171599_("hat", CubeListBuilder.m_171558_().m_171514_(32, 0)
                .m_171488_(-4.0F, -8.6F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(2.0F)),
                PartPose.f_171404_);

        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_(),
                PartPose.f_171404_);
        // The front and back panels use the same 8x20x4 cube inflated by 0.6 and differ only in
        // texture offset and in pitch, which is 0.1222 on one and -0.1222 on the other.
        body.m_171599_("robe_front",
                CubeListBuilder.m_171558_().m_171514_(40, 32)
                        .m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 20.0F, 4.0F, new CubeDeformation(0.6F)),
                PartPose.m_171430_(0.1222F, 0.0F, 0.0F));
        body.m_171599_("robe_back",
                CubeListBuilder.m_171558_().m_171514_(16, 32)
                        .m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 20.0F, 4.0F, new CubeDeformation(0.6F)),
                PartPose.m_171430_(-0.1222F, 0.0F, 0.0F));

        // The two collar shells share geometry and pose but differ in inflation (1.5 and 1.4) and
        // texture offset. Each has a back piece pivoted 3.25 behind it and pitched -0.6109.
        PartDefinition collar = body.m_171599_("collar",
                CubeListBuilder.m_171558_().m_171514_(40, 56)
                        .m_171488_(-4.0F, -4.0F, 0.0F, 8.0F, 4.0F, 4.0F, new CubeDeformation(1.5F)),
                PartPose.m_171423_(0.0F, 0.0F, -1.8F, -0.2182F, 0.0F, 0.0F));
        collar.m_171599_("collar_back",
                CubeListBuilder.m_171558_().m_171514_(20, 57)
                        .m_171488_(-4.0F, -6.0F, -1.0F, 8.0F, 5.0F, 2.0F, new CubeDeformation(1.5F)),
                PartPose.m_171423_(0.0F, 0.35F, 3.25F, -0.6109F, 0.0F, 0.0F));

        PartDefinition collar2 = body.m_171599_("collar_2",
                CubeListBuilder.m_171558_().m_171514_(0, 24)
                        .m_171488_(-4.0F, -4.0F, 0.0F, 8.0F, 4.0F, 4.0F, new CubeDeformation(1.4F)),
                PartPose.m_171423_(0.0F, 0.0F, -1.8F, -0.2182F, 0.0F, 0.0F));
        collar2.m_171599_("collar_back_2",
                CubeListBuilder.m_171558_().m_171514_(0, 57)
                        .m_171488_(-4.0F, -6.0F, -1.0F, 8.0F, 5.0F, 2.0F, new CubeDeformation(1.4F)),
                PartPose.m_171423_(0.0F, 0.35F, 3.25F, -0.6109F, 0.0F, 0.0F));

        // The arm cubes are inflated by 0.5 and pivot at x -5 and x 5, y 2; the left arm reuses
        // the right arm's texture offset (0, 32).
        root.m_171599_("right_arm",
                CubeListBuilder.m_171558_().m_171514_(0, 32)
                        .m_171488_(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.5F)),
                PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm",
                CubeListBuilder.m_171558_().m_171514_(0, 32).m_171480_()
                        .m_171488_(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.5F))
                        .m_171555_(false),
                PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        // The legs carry no cubes, but they must exist because HumanoidModel's constructor looks
        // up right_leg and left_leg by name.
        root.m_171599_("right_leg", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(1.9F, 12.0F, 0.0F));

        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * Adds one flat panel, 4 by 12 with zero depth, pivoted 6.5 above the hat origin and pitched
     * 0.9599; only the yaw differs between calls, and that is what spreads the panels around the
     * ring.
     */
    private static void addHatPanel(PartDefinition hat, String name, float yaw) {
        hat.m_171599_(name,
                CubeListBuilder.m_171558_()
                        .m_171514_(56, 16)
                        .m_171481_(-2.0F, 0.5F, 0.0F, 4.0F, 12.0F, 0.0F),
                PartPose.m_171423_(0.0F, -6.5F, 0.0F, 0.9599F, yaw, 0.0F));
    }
}
