/*
 * Draws the beam entity as a static model: createBodyLayer builds a pair of upright strips under a
 * part named bone, the constructor fetches that part by name, and rendering draws it with the
 * colour and light it is given.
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
import net.quavivel.entity.EntityBeamBase;

public class ModelBeam extends EntityModel<EntityBeamBase.Base> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("quavivel", "beam"), "main");
    private final ModelPart bone;

    public ModelBeam(ModelPart root) {
        // The name must match the one created in createBodyLayer.
        this.bone = root.m_171324_("bone");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        PartDefinition bone = root.m_171599_("bone", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // Two parallel 1×16×1 strips; base at Y=0, top at Y=16.
        bone.m_171599_("left", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-3.0F, 0.0F, -0.5F, 1.0F, 16.0F, 1.0F), PartPose.f_171404_);
        bone.m_171599_("right", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(2.0F, 0.0F, -0.5F, 1.0F, 16.0F, 1.0F), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 16, 16);
    }

    @Override
    public void m_6973_(EntityBeamBase.Base entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // No animations — beam is static.
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // All geometry hangs off bone, so drawing it draws both strips; nothing is transformed
        // here beyond the incoming pose.
        bone.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
