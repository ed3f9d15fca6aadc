/*
 * Builds a sphere of small square plates and spins it. Eight ring parts hang under one empty bone,
 * each ring turned about Z by a further 0.3927 rad (22.5 degrees). Within each ring, plates turned
 * about X step around a 16-point circle of radius 2.5. Ring 0 supplies both poles, with its own
 * plate and its 8-step child, and the other rings leave them out. The animation only changes the
 * bone's yaw.
 */
package net.quavivel.client.model;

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
import net.quavivel.entity.EntityWaterPrison;

public class ModelWaterPrisonSphere extends EntityModel<EntityWaterPrison.EC> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "water_prison_sphere"), "main");

    private static final float PI = 3.1416F;
    /**
     * STEP is 22.5 degrees. 1.1781, 1.9635, 2.3562 and 2.7489 are 3, 5, 6 and 7 steps.
     */
    private static final float STEP = 0.3927F;
    /**
     * Steps 1 to 8 and then back down to 1, 15 entries in all. The second half pairs with a Z turn
     * of plus or minus PI, which flips those plates to the opposite side of the circle. Together
     * with ring 0's own plate at angle 0, this covers all 16 points.
     */
    private static final float[] FIRST_CHILD_X_ROTATIONS = {
            STEP, STEP * 2.0F, 1.1781F, PI / 2.0F, 1.9635F, 2.3562F, 2.7489F, PI,
            2.7489F, 2.3562F, 1.9635F, PI / 2.0F, 1.1781F, STEP * 2.0F, STEP
    };
    private static final float[] FIRST_CHILD_Z_ROTATIONS = {
            0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, PI, -PI, PI, PI, -PI, PI, -PI
    };
    /**
     * Leaves out the 8-step (PI) entry, so there are 14 entries. The pole points lie on the Z
     * axis, which the ring's Z rotation does not move, and ring 0 already covers them.
     */
    private static final float[] CHILD_X_ROTATIONS = {
            STEP, STEP * 2.0F, 1.1781F, PI / 2.0F, 1.9635F, 2.3562F, 2.7489F,
            2.7489F, 2.3562F, 1.9635F, PI / 2.0F, 1.1781F, STEP * 2.0F, STEP
    };
    /**
     * One row for each of rings 1 to 7. PI and -PI give the same orientation.
     */
    private static final float[][] CHILD_Z_ROTATIONS = {
            {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, PI, PI, -PI, -PI, PI, -PI, -PI},
            {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, PI, PI, -PI, -PI, PI, PI, -PI},
            {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, PI, PI, PI, -PI, -PI, -PI, -PI},
            {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, PI, -PI, PI, PI, PI, PI, -PI},
            {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -PI, -PI, -PI, PI, PI, -PI, -PI},
            {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, PI, PI, -PI, -PI, -PI, -PI, -PI},
            {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, PI, -PI, PI, -PI, -PI, PI, -PI}
    };
    private static final String[] RING_NAMES = {
            "hexadecagon", "hexadecagon8", "hexadecagon7", "hexadecagon6",
            "hexadecagon5", "hexadecagon4", "hexadecagon3", "hexadecagon2"
    };
    /**
     * Zero, steps 1 to 4, then -3 to -1 steps: eight rings 22.5 degrees apart, spanning half a
     * turn.
     */
    private static final float[] RING_Z_ROTATIONS = {
            0.0F, STEP, STEP * 2.0F, 1.1781F, PI / 2.0F, -1.1781F, -STEP * 2.0F, -STEP
    };

    private final ModelPart bone;

    public ModelWaterPrisonSphere(ModelPart root) {
        this.bone = root.m_171324_("bone");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // An empty part at the origin that carries every ring, so its yaw spins the whole sphere.
        PartDefinition bone = root.m_171599_("bone", CubeListBuilder.m_171558_(), PartPose.f_171404_);

        // Child part names are numbered continuously across all rings
        int childIndex = 1;
        for (int ring = 0; ring < RING_NAMES.length; ring++) {
            PartDefinition ringPart = bone.m_171599_(
                    RING_NAMES[ring],
                    ring == 0 ? cube() : CubeListBuilder.m_171558_(),
                    PartPose.m_171430_(0.0F, 0.0F, RING_Z_ROTATIONS[ring])
            );
            float[] xRotations = ring == 0 ? FIRST_CHILD_X_ROTATIONS : CHILD_X_ROTATIONS;
            // Rings 1 to 7 use row ring-1, since ring 0 has its own arrays.
            float[] zRotations = ring == 0 ? FIRST_CHILD_Z_ROTATIONS : CHILD_Z_ROTATIONS[ring - 1];
            for (int i = 0; i < xRotations.length; i++) {
                ringPart.m_171599_(
                        "hexadecagon_r" + childIndex++,
                        cube(),
                        PartPose.m_171430_(xRotations[i], 0.0F, zRotations[i])
                );
            }
        }

        // All plates use texture offset (0, 0), so a 2x2 texture is enough.
        return LayerDefinition.m_171565_(mesh, 2, 2);
    }

    private static CubeListBuilder cube() {
        // A 1x1 plate with zero depth, placed 2.5 units from the pivot so that each rotation puts
        // it on the sphere's surface.
        return CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-0.5F, -0.5F, -2.5F, 1.0F, 1.0F, 0.0F);
    }

    @Override
    public void m_6973_(EntityWaterPrison.EC entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // 0.035 rad per tick gives one turn about every 180 ticks.
        this.bone.f_104204_ = ageInTicks * 0.035F;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        this.bone.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
