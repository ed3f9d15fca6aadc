/*
 * Describes a box-built car mesh on a 256 by 256 texture. It has a chassis, hood, cabin, two
 * bumpers and four wheels, all direct children of the root. The constructor keeps a root baked
 * from layer(). Animation is a no-op, and rendering draws the root tree with the given colour.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.entity.LegendaryCarEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

public final class LegendaryCarModel extends EntityModel<LegendaryCarEntity> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("voidscythe", "legendary_car"), "main");
    private final ModelPart root;

    public LegendaryCarModel(ModelPart root) { this.root = root; }

    public static LayerDefinition layer() {
        MeshDefinition md = new MeshDefinition();
        PartDefinition root = md.m_171576_();
        // The chassis is 30 wide and 54 long, centred on x and z, with its pivot at y 21. The hood
        // and cabin pivot 6 units higher, at 15.
        root.m_171599_("chassis", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-15, -6, -27, 30, 7, 54), PartPose.m_171419_(0, 21, 0));
        root.m_171599_("hood", CubeListBuilder.m_171558_()
                .m_171514_(0, 62).m_171481_(-13, -5, -21, 26, 6, 19), PartPose.m_171419_(0, 15, 0));
        root.m_171599_("cabin", CubeListBuilder.m_171558_()
                .m_171514_(92, 62).m_171481_(-12, -11, -5, 24, 11, 25), PartPose.m_171419_(0, 15, 0));
        // The bumpers pivot at z -27 and 27, the chassis ends. They are 32 wide, one unit past the
        // chassis on each side.
        root.m_171599_("front_bumper", CubeListBuilder.m_171558_()
                .m_171514_(0, 90).m_171481_(-16, -3, -2, 32, 4, 4), PartPose.m_171419_(0, 20, -27));
        root.m_171599_("rear_bumper", CubeListBuilder.m_171558_()
                .m_171514_(0, 100).m_171481_(-16, -3, -2, 32, 4, 4), PartPose.m_171419_(0, 20, 27));
        // The wheels sit on the chassis sides at x -15 and 15; the front pair is at z -17 and the
        // rear pair at 18.
        wheel(root, "wheel_fl", -15, 20, -17);
        wheel(root, "wheel_fr", 15, 20, -17);
        wheel(root, "wheel_rl", -15, 20, 18);
        wheel(root, "wheel_rr", 15, 20, 18);
        return LayerDefinition.m_171565_(md, 256, 256);
    }

    /**
     * All four wheels use the same 6 by 10 by 10 box and texture offset 128, 0, so they share one
     * texture region.
     */
    private static void wheel(PartDefinition root, String name, float x, float y, float z) {
        root.m_171599_(name, CubeListBuilder.m_171558_()
                .m_171514_(128, 0).m_171481_(-3, -5, -5, 6, 10, 10), PartPose.m_171419_(x, y, z));
    }

    /**
     * Left empty: no part is posed from entity state.
     */
    @Override
    public void m_6973_(LegendaryCarEntity entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {}

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer vertex,
                        int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        this.root.m_104306_(pose, vertex, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
