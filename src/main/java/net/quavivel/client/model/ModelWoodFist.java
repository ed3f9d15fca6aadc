/*
 * A single 4x8x4 box, turned 90 degrees about X and 180 degrees about Z, with no animation.
 * renderWithLength stretches it along its own Y axis to a requested length, and the plain render
 * pass draws it at its current scale.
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
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityBuddha1000;

public class ModelWoodFist extends EntityModel<EntityBuddha1000.EntityArm> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "wood_fist"), "main");

    private final ModelPart arm;

    /**
     * Only the "arm" part exists. createBodyLayer defines it with its pose.
     */
    public ModelWoodFist(ModelPart root) {
        this.arm = root.m_171324_("arm");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.m_171576_().m_171599_("arm",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-2.0F, -2.0F, -2.0F, 4.0F, 8.0F, 4.0F),
                PartPose.m_171430_(1.5708F, 0.0F, -3.1416F));
        return LayerDefinition.m_171565_(mesh, 16, 16);
    }

    /**
     * Left empty, so the pose always comes from the layer definition.
     */
    @Override
    public void m_6973_(EntityBuddha1000.EntityArm entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
    }

    // Temporarily stretches the arm along its Y axis to the given length, then restores the scale
    public void renderWithLength(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                                 float red, float green, float blue, float alpha, float length) {
        // Saving the scale and putting it back keeps the stretch from carrying over into later
        // draws, including the plain render pass. The restore only runs if rendering returns
        // normally.
        float oldYScale = this.arm.f_233554_;
        // The box spans 8 units of Y (-2 to 6), so dividing by 8 makes its length equal `length`.
        // For example, 16 gives a scale of 2 and a span of -4 to 12. Lengths below 1 are clamped,
        // giving a minimum scale of 0.125.
        this.arm.f_233554_ = Math.max(length, 1.0F) / 8.0F;
        this.arm.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        this.arm.f_233554_ = oldYScale;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        this.arm.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
