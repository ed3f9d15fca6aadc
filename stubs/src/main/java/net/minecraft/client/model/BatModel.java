// Stand-in for net.minecraft.client.model.BatModel (Minecraft 1.20.1): the bat's parts and their vanilla mesh; wings flap in setupAnim, nothing is drawn.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.ambient.Bat;

public class BatModel extends EntityModel<Bat> {
    private final ModelPart root;
    private final ModelPart rightWing;
    private final ModelPart leftWing;

    public BatModel(ModelPart root) {
        this.root = root;
        ModelPart body = root.m_171324_("body");
        this.rightWing = body.m_171324_("right_wing");
        this.leftWing = body.m_171324_("left_wing");
    }

    /** createBodyLayer */
    public static LayerDefinition m_170428_() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-3.0F, -3.0F, -3.0F, 6.0F, 6.0F, 6.0F), PartPose.f_171404_);
        head.m_171599_("right_ear", CubeListBuilder.m_171558_().m_171514_(24, 0).m_171481_(-4.0F, -6.0F, -2.0F, 3.0F, 4.0F, 1.0F), PartPose.f_171404_);
        head.m_171599_("left_ear", CubeListBuilder.m_171558_().m_171514_(24, 0).m_171480_().m_171481_(1.0F, -6.0F, -2.0F, 3.0F, 4.0F, 1.0F), PartPose.f_171404_);
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171481_(-3.0F, 4.0F, -3.0F, 6.0F, 12.0F, 6.0F)
                .m_171514_(0, 34).m_171481_(-5.0F, 16.0F, 0.0F, 10.0F, 6.0F, 1.0F), PartPose.f_171404_);
        PartDefinition rightWing = body.m_171599_("right_wing", CubeListBuilder.m_171558_().m_171514_(42, 0).m_171481_(-12.0F, 1.0F, 1.5F, 10.0F, 16.0F, 1.0F), PartPose.f_171404_);
        rightWing.m_171599_("right_wing_tip", CubeListBuilder.m_171558_().m_171514_(24, 16).m_171481_(-8.0F, 1.0F, 0.0F, 8.0F, 12.0F, 1.0F), PartPose.m_171419_(-12.0F, 1.0F, 1.5F));
        PartDefinition leftWing = body.m_171599_("left_wing", CubeListBuilder.m_171558_().m_171514_(42, 0).m_171480_().m_171481_(2.0F, 1.0F, 1.5F, 10.0F, 16.0F, 1.0F), PartPose.f_171404_);
        leftWing.m_171599_("left_wing_tip", CubeListBuilder.m_171558_().m_171514_(24, 16).m_171480_().m_171481_(0.0F, 1.0F, 0.0F, 8.0F, 12.0F, 1.0F), PartPose.m_171419_(12.0F, 1.0F, 1.5F));
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /** setupAnim: the wings flap with age */
    @Override
    public void m_6973_(Bat entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        rightWing.f_104204_ = (float) Math.cos(ageInTicks * 74.48451F * ((float) Math.PI / 180.0F)) * (float) Math.PI * 0.25F;
        leftWing.f_104204_ = -rightWing.f_104204_;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) {
        root.m_104306_(poseStack, consumer, light, overlay, red, green, blue, alpha);
    }
}
