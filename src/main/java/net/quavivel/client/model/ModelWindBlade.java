/*
 * Draws four identical flat 8x8 squares centred on the origin and spins them together about Y as
 * the entity ages. Each square is tilted by 0.0436 rad (2.5 degrees) in a different direction,
 * about +Z, -Z, -X and +X. There is no other state.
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
import net.quavivel.entity.EntityWindBlade;

public class ModelWindBlade extends EntityModel<EntityWindBlade.EC> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "wind_blade"), "main");

    private final ModelPart bone2;
    private final ModelPart bone3;
    private final ModelPart bone4;
    private final ModelPart bone5;

    public ModelWindBlade(ModelPart root) {
        this.bone2 = root.m_171324_("bone2");
        this.bone3 = root.m_171324_("bone3");
        this.bone4 = root.m_171324_("bone4");
        this.bone5 = root.m_171324_("bone5");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        root.m_171599_("bone2", diskPlane(), PartPose.m_171430_(0.0F, 0.0F, 0.0436F));
        root.m_171599_("bone3", diskPlane(), PartPose.m_171430_(0.0F, 0.0F, -0.0436F));
        root.m_171599_("bone4", diskPlane(), PartPose.m_171430_(-0.0436F, 0.0F, 0.0F));
        root.m_171599_("bone5", diskPlane(), PartPose.m_171430_(0.0436F, 0.0F, 0.0F));

        return LayerDefinition.m_171565_(mesh, 16, 16);
    }

    /**
     * A zero-height box spanning -4 to 4 on X and Z, so it lies flat on the pivot's XZ plane.
     */
    private static CubeListBuilder diskPlane() {
        return CubeListBuilder.m_171558_().m_171514_(-8, 0).m_171481_(-4.0F, 0.0F, -4.0F, 8.0F, 0.0F, 8.0F);
    }

    @Override
    public void m_6973_(EntityWindBlade.EC entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // 1.5 rad per tick, one turn in about 4.2 ticks.
        float rotation = ageInTicks * 1.5F;
        // The part's X and Z tilts are applied outside its yaw, so each square spins within its
        // own fixed tilted plane.
        this.bone2.f_104204_ = rotation;
        this.bone3.f_104204_ = rotation;
        this.bone4.f_104204_ = rotation;
        this.bone5.f_104204_ = rotation;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        this.bone2.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        this.bone3.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        this.bone4.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        this.bone5.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
